package com.jalvivia.base.services.mq.consumer;

/**
 * 接受MQ消息的调用者管理器 接口
 *
 */
public interface CallerManager {

	/**
	 * 异步触发调用者根据业务类型做相应的处理
	 * 
	 * @param mqMessageJson message body
	 */
	public void nodifyCallers(String mqMessageJson);
	
}

package com.jalvivia.base.services.mq.producer;

import com.jalvivia.base.services.mq.BaseMqMessage;

/**
 * 发送MQ消息的 发送类 接口
 *
 */
public interface MessageManager {

	/**
	 * 发送MQ 消息
	 * 
	 * @param message 消息内容
	 * @return 消息在服务端的ID
	 */
	public String send(BaseMqMessage message);

}

/*
 * Receives ONS messages, serializes the whole Message object to JSON with fastjson, logs it and
 * hands the string to the injected CallerManager. The returned Action tells the broker whether the
 * message is done or must come back.
 */
package com.jalvivia.base.services.mq.consumer;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.jalvivia.log.factory.LogFactory;
import com.jalvivia.log.interfaces.Log;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 消息Listener
 *
 */
public class OpenApiMessageListener implements MessageListener {
	
    private static Log logger = LogFactory.getLog(OpenApiMessageListener.class);
    
    @Autowired
    private  CallerManager callerManager;
    
    @Override
    public Action consume(Message message, ConsumeContext context) {
        // Any exception from serializing or from nodifyCallers returns ReconsumeLater so the
        // broker redelivers the message; only a normal return commits it.
        try {
        	String messageJson = JSONObject.toJSONString(message);
        	logger.info("Receive Mq 消息:{}", new Object[]{messageJson});
        	callerManager.nodifyCallers(messageJson);
            return Action.CommitMessage;
        } catch (Exception e) {
            logger.error("mq消息消费异常", e);
            //消费失败，稍候重试消费
            return Action.ReconsumeLater;
        }
    }
  
    
}

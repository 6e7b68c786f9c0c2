/*
 * Sends a BaseMqMessage through the injected ONS producer: the whole message object is
 * Java-serialized as the body, addressed to the topic and tag read from the shared Apollo config,
 * and the broker's message id is returned.
 */
package com.jalvivia.base.services.mq.producer;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.Producer;
import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.spring.annotation.ApolloConfig;
import com.jalvivia.base.services.mq.BaseMqMessage;

import org.apache.commons.lang3.SerializationUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 发送MQ消息的 发送类 实现，使用应用声明的ONS Producer(ProducerBean)
 *
 */
public class MessageManagerImpl implements MessageManager {

	@Autowired
	private Producer producer;

	/**公共apollo环境配置*/
	@ApolloConfig("001.FQGJ_PUBLIC")
	private Config publicConfig;

	@Override
	public String send(BaseMqMessage message) {
		// Topic and tag are looked up again on every send and fall back to empty strings when
		// their keys are absent.
		Message onsMessage = new Message(publicConfig.getProperty("mq.topic", ""), publicConfig.getProperty("mq.tag", ""),
				SerializationUtils.serialize(message));
		return producer.send(onsMessage).getMessageId();
	}

}

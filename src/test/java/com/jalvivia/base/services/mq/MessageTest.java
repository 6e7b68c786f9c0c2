/*
 * Tests the MQ path end to end and the listener's answer to a failure. The first test sends a
 * TextMessage through MessageManager. It polls the ReceivingCallerManager queue until a JSON
 * holding the returned id arrives, then checks the msgID and that the body becomes the sent text
 * again. The second test builds a listener by hand with a CallerManager that throws, and expects
 * ReconsumeLater.
 */
package com.jalvivia.base.services.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.Message;
import com.jalvivia.base.services.Example;
import com.jalvivia.base.services.ExampleConfig;
import com.jalvivia.base.services.mq.consumer.CallerManager;
import com.jalvivia.base.services.mq.consumer.OpenApiMessageListener;
import com.jalvivia.base.services.mq.producer.MessageManager;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.util.ReflectionTestUtils;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class MessageTest {

    @Autowired
    private MessageManager messageManager;

    @Autowired
    private ExampleConfig.ReceivingCallerManager callerManager;

    @Test
    public void sentMessageReachesTheCallerManager() throws Exception {
        String id = messageManager.send(new Example.TextMessage("hello"));
        assertNotNull(id);
        String json;
        // The loop is needed because the queue belongs to the whole shared context and can hold
        // other messages first. Each poll waits up to 90 seconds, and a null fails the test
        // instead of looping forever.
        do {
            json = callerManager.received.poll(90, TimeUnit.SECONDS);
            assertNotNull("message " + id + " not received", json);
        } while (!json.contains(id));
        JSONObject received = JSONObject.parseObject(json);
        // The JSON handed to the CallerManager carries msgID and the body bytes. The body holds
        // the Java-serialized message, so SerializationUtils turns it back into the TextMessage
        // that was sent.
        assertEquals(id, received.getString("msgID"));
        assertEquals("hello", ((Example.TextMessage) SerializationUtils.deserialize(received.getBytes("body"))).text);
    }

    @Test
    public void failingCallerManagerAsksToReconsumeLater() {
        OpenApiMessageListener listener = new OpenApiMessageListener();
        // This listener is built with new and gets no injection, so its callerManager field is set
        // directly to one that always throws.
        ReflectionTestUtils.setField(listener, "callerManager", (CallerManager) json -> {
            throw new IllegalStateException("caller down");
        });
        // An empty body and a null context are enough here, since only the CallerManager's
        // exception matters. The test expects consume to turn that exception into ReconsumeLater
        // rather than let it escape.
        assertEquals(Action.ReconsumeLater, listener.consume(new Message("T", "tag", new byte[0]), null));
    }
}

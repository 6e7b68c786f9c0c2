/*
 * Builds every bean the tests and Example use, in one shared context. The memcached client and
 * both Redis clients are started through their start method. The cache aspect acts on
 * CachedService through aspect proxies enabled on this class. For MQ, the producer and consumer
 * are each built from onsProperties, which point at LocalBroker's name server. The consumer
 * subscribes OpenApiMessageListener to the mq.topic and mq.tag values from the Apollo config
 * enabled here, and the listener passes each message on to the ReceivingCallerManager bean.
 */
package com.jalvivia.base.services;

import com.aliyun.openservices.ons.api.MessageListener;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.bean.ConsumerBean;
import com.aliyun.openservices.ons.api.bean.ProducerBean;
import com.aliyun.openservices.ons.api.bean.Subscription;
import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;
import com.jalvivia.base.services.memcached.SpyOcsClient;
import com.jalvivia.base.services.mq.consumer.CallerManager;
import com.jalvivia.base.services.mq.consumer.OpenApiMessageListener;
import com.jalvivia.base.services.mq.producer.MessageManager;
import com.jalvivia.base.services.mq.producer.MessageManagerImpl;
import com.jalvivia.base.services.redis.ActivityRedisClient;
import com.jalvivia.base.services.redis.CacheAOP;
import com.jalvivia.base.services.redis.RedisClient;

import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * The library's classes declared as a calling application declares them; the tests and the example share it.
 * The ONS client talks to the in-process RocketMQ broker of {@link LocalBroker}.
 */
@Configuration
@EnableApolloConfig("001.FQGJ_PUBLIC")
@EnableAspectJAutoProxy
public class ExampleConfig {

    /** the caller's CallerManager: prints each message it gets and keeps it for whoever waits for it */
    public static class ReceivingCallerManager implements CallerManager {
        /**
         * The queue has no capacity limit, so nodifyCallers never blocks. Readers poll it with a
         * timeout, and they may meet other messages first, which MessageTest allows for.
         */
        public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        @Override
        public void nodifyCallers(String mqMessageJson) {
            System.out.println("CallerManager got: " + mqMessageJson);
            // add cannot fail for lack of room on a LinkedBlockingQueue built without a capacity.
            received.add(mqMessageJson);
        }
    }

    /**
     * Spring calls start once the bean is built, so the client is started before any test or
     * Example uses it; the same holds for both Redis clients below.
     */
    @Bean(initMethod = "start")
    public SpyOcsClient spyOcsClient() {
        return new SpyOcsClient();
    }

    @Bean(initMethod = "start")
    public ActivityRedisClient activityRedisClient() {
        return new ActivityRedisClient();
    }

    @Bean(initMethod = "start")
    public RedisClient redisClient() {
        return new RedisClient();
    }

    /**
     * Because this class has EnableAspectJAutoProxy, Spring wraps the beans that CacheAOP's advice
     * matches in proxies. CachedService is declared as a bean below so that calls made through the
     * context pass through that proxy; an instance made with new would not.
     */
    @Bean
    public CacheAOP cacheAOP() {
        return new CacheAOP();
    }

    @Bean
    public CachedService cachedService() {
        return new CachedService();
    }

    /**
     * It is declared with its concrete type, so the tests and Example can fetch it as
     * ReceivingCallerManager and read its queue.
     */
    @Bean
    public ReceivingCallerManager callerManager() {
        return new ReceivingCallerManager();
    }

    @Bean
    public OpenApiMessageListener openApiMessageListener() {
        return new OpenApiMessageListener();
    }

    /**
     * Spring injects the OpenApiMessageListener bean declared above. The subscription filters
     * mq.topic by the mq.tag expression, and shutdown stops the consumer when the context closes.
     */
    @Bean(initMethod = "start", destroyMethod = "shutdown")
    public ConsumerBean consumerBean(OpenApiMessageListener listener, @Value("${mq.topic}") String topic,
                                     @Value("${mq.tag}") String tag) throws Exception {
        Subscription subscription = new Subscription();
        subscription.setTopic(topic);
        subscription.setExpression(tag);
        ConsumerBean consumer = new ConsumerBean();
        consumer.setProperties(onsProperties());
        // The explicit type arguments make singletonMap match the Map of Subscription to
        // MessageListener that setSubscriptionTable takes, while listener's declared type is
        // OpenApiMessageListener.
        consumer.setSubscriptionTable(Collections.<Subscription, MessageListener>singletonMap(subscription, listener));
        return consumer;
    }

    @Bean(initMethod = "start", destroyMethod = "shutdown")
    public ProducerBean producerBean() throws Exception {
        ProducerBean producer = new ProducerBean();
        // Each bean gets its own Properties from onsProperties, and both point at the same name
        // server.
        producer.setProperties(onsProperties());
        return producer;
    }

    @Bean
    public MessageManager messageManager() {
        return new MessageManagerImpl();
    }

    private static Properties onsProperties() throws Exception {
        Properties properties = new Properties();
        // LocalBroker.start is synchronized and starts the servers only on its first call, so the
        // consumer's call and the producer's call get the same address.
        properties.setProperty(PropertyKeyConst.NAMESRV_ADDR, LocalBroker.start());
        // The producer and the consumer share this group id; the broker creates subscription
        // groups on demand.
        properties.setProperty(PropertyKeyConst.GROUP_ID, "GID_BACKEND");
        properties.setProperty(PropertyKeyConst.AccessKey, "local");
        properties.setProperty(PropertyKeyConst.SecretKey, "local");
        // This turns ONS message tracing off for both clients.
        properties.setProperty(PropertyKeyConst.MsgTraceSwitch, "false");
        return properties;
    }
}

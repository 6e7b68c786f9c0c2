/*
 * Builds one context from ExampleConfig and passes its beans through each job in turn. The jobs
 * are memcached storage, the Redis client's strings, counters, sets, hashes, lists, sorted sets,
 * expiry, key patterns and once-in-a-window check, a cached method called twice, and an MQ message
 * sent and then awaited. Every key is built from KEY plus a suffix such as :set or :rank, so one
 * KEY keeps a run's data together. The MQ step blocks for up to 90 seconds, and the run ends by
 * exiting the JVM.
 */
package com.jalvivia.base.services;

import com.jalvivia.base.services.memcached.SpyOcsClient;
import com.jalvivia.base.services.mq.BaseMqMessage;
import com.jalvivia.base.services.mq.producer.MessageManager;
import com.jalvivia.base.services.redis.ActivityRedisClient;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A calling application's part: wires the library with {@link ExampleConfig}, runs each of its jobs once
 * with the key and value given, prints each result and exits. Usage: Example KEY VALUE
 */
public class Example {

    /** the message body this application sends */
    public static class TextMessage implements BaseMqMessage {
        /**
         * MessageTest reads this field back after turning the received body into an object again
         * with Java serialization, so the field must survive that round trip.
         */
        public final String text;

        public TextMessage(String text) {
            this.text = text;
        }
    }

    public static void main(String[] args) throws Exception {
        // With fewer than two arguments it prints the usage and returns before any context or
        // broker is started.
        if (args.length < 2) {
            System.out.println("Usage: Example KEY VALUE");
            return;
        }
        String key = args[0];
        String value = args[1];
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class);

        SpyOcsClient ocs = context.getBean(SpyOcsClient.class);
        // The value is stored for one minute; after the delete, the second get is expected to
        // print null, as SpyOcsClientTest asserts.
        ocs.setInMinutes(key, value, 1);
        System.out.println("memcached get: " + ocs.get(key));
        ocs.delete(key);
        System.out.println("memcached get after delete: " + ocs.get(key));

        ActivityRedisClient redis = context.getBean(ActivityRedisClient.class);
        // The plain methods such as setIntegerValue and the Activity methods work on separate
        // stores, as ActivityRedisClientTest shows, so each value is read back with the matching
        // getter.
        redis.setIntegerValue(key, value);
        System.out.println("redis value: " + redis.getIntegerValue(key));
        redis.incActivityIntegerValue(key + ":count");
        System.out.println("redis counter after inc: " + redis.getActivityIntegerValue(key + ":count"));
        redis.addActivitySetMember(key + ":set", value);
        System.out.println("redis set: " + redis.getActivitySet(key + ":set"));
        redis.addActivityMapFieldValue(key + ":hash", "field", value);
        System.out.println("redis hash: " + redis.getActivityMap(key + ":hash"));
        redis.addListValue(key + ":list", value);
        // Because addListValue pushes at the head, values come back newest first. The range 0 to
        // -1 covers the whole list.
        System.out.println("redis list: " + redis.getListIndexValue(key + ":list", 0, -1));
        // On a fresh key this prints #0 with 10.0. Scores add up per member, so a rerun with the
        // same KEY shows a higher score.
        redis.addSortedSetMember(key + ":rank", value, 10);
        System.out.println("redis ranking: " + value + " is #" + redis.getSortedSetMemberRevRank(key + ":rank", value)
                + " with " + redis.getSortedSetMemberValue(key + ":rank", value));
        // The lifetime is 1 second and the sleep lasts 1.5 seconds, so the set should be gone and
        // false is printed.
        redis.setKeySeconds(key + ":set", 1);
        Thread.sleep(1500);
        System.out.println("redis set exists 1.5 s after a 1 s expiry: " + redis.isActivityExist(key + ":set"));
        System.out.println("redis keys " + key + ":*: " + redis.getPatternSet(key + ":*"));
        // Both calls run left to right. The first call marks the key and gives false, because it
        // was not yet done. The second call is within the 10-second window and gives true.
        System.out.println("once in 10 s, already done? " + redis.userIsBorrowInSeconds(key + ":once", 10)
                + ", again: " + redis.userIsBorrowInSeconds(key + ":once", 10));

        CachedService cached = context.getBean(CachedService.class);
        // The second read is expected to come from the cache, so both values match. The count
        // covers only this JVM's runs, so it can show 0 if an earlier run already cached this KEY.
        System.out.println("cached method: " + cached.read(key) + ", again: " + cached.read(key)
                + " (method ran " + cached.calls() + " time(s))");

        // send returns the message id, and the check below looks for that id in what the listener
        // received.
        String id = context.getBean(MessageManager.class).send(new TextMessage(value));
        System.out.println("MQ message sent, id " + id);
        // Takes the first message handed to the CallerManager, or null after 90 seconds. Only that
        // one message is checked for the id, whereas MessageTest keeps polling until its own id
        // shows up.
        String received = context.getBean(ExampleConfig.ReceivingCallerManager.class).received.poll(90, TimeUnit.SECONDS);
        System.out.println("MQ message received: " + (received != null && received.contains(id)));
        // Exiting also stops the name server and broker that LocalBroker started in this JVM.
        System.exit(0);
    }
}

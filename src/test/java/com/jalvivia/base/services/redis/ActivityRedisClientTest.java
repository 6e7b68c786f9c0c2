/*
 * Exercises ActivityRedisClient and RedisClient against the Redis their beans connect to, one data
 * type per test. The tests cover strings and counters, sets, hashes, lists, sorted sets, expiry,
 * key patterns, the once-in-a-window check under concurrency, and blank keys. The plain and
 * Activity methods are shown to use separate stores, since a key written on one side is not found
 * on the other. Keys start with the per-instance prefix p, except the fixed
 * REDEEM_COUPON_USER_LIST and the blank keys.
 */
package com.jalvivia.base.services.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvivia.base.services.ExampleConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class ActivityRedisClientTest {

    @Autowired
    private ActivityRedisClient client;

    @Autowired
    private RedisClient redisClient;

    /**
     * JUnit builds a new instance for every test method, so each test gets its own prefix, e.g.
     * test-123456789-n, and tests and reruns do not share keys.
     */
    private final String p = "test-" + System.nanoTime() + "-";

    @Test
    public void valuesAndCountersInBothDbs() {
        client.setIntegerValue(p + "n", "5");
        // 5 incremented once gives 6, which is read back as a string.
        client.incIntegerValue(p + "n");
        assertEquals("6", client.getIntegerValue(p + "n"));
        assertTrue(client.isExist(p + "n"));

        client.setActivityIntegerValue(p + "a", "1");
        client.incActivityIntegerValue(p + "a");
        assertEquals("2", client.getActivityIntegerValue(p + "a"));
        assertTrue(client.isActivityExist(p + "a"));
        // Each key exists only on the side that wrote it: n in the plain store, a in the activity
        // store.
        assertFalse(client.isActivityExist(p + "n"));
        assertFalse(client.isExist(p + "a"));
    }

    @Test
    public void sets() {
        client.addSetValue(p + "s", "a", "b");
        assertTrue(client.isExist(p + "s"));
        // pushRedeemCouponUser takes only a user id and writes under the fixed key
        // REDEEM_COUPON_USER_LIST on the plain side, so this key is shared by all runs.
        client.pushRedeemCouponUser(42L);
        assertTrue(client.isExist("REDEEM_COUPON_USER_LIST"));

        client.addActivitySetMember(p + "as", "x", "y");
        assertTrue(client.isActivitySetMember(p + "as", "x"));
        assertFalse(client.isActivitySetMember(p + "as", "z"));
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), client.getActivitySet(p + "as"));
    }

    @Test
    public void hashes() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        // setMap gets a copy, so the later put of b into expected does not reach Redis; b reaches
        // it only through addMapFieldValue.
        client.setMap(p + "h", new HashMap<>(expected));
        client.addMapFieldValue(p + "h", "b", "2");
        expected.put("b", "2");
        assertEquals(expected, client.getMap(p + "h"));

        client.setActivityMap(p + "ah", Collections.singletonMap("a", "1"));
        client.addActivityMapFieldValue(p + "ah", "b", "2");
        // incMapFieldValue has no Activity in its name, yet it works on the activity hash. a goes
        // from 1 by 4 to 5, so expected, reused here, holds a=5 and b=2.
        client.incMapFieldValue(p + "ah", "a", 4);
        expected.put("a", "5");
        assertEquals(expected, client.getActivityMap(p + "ah"));
        // getMapSize reads the activity hash as well and counts its fields, a and b.
        assertEquals(2, client.getMapSize(p + "ah"));
        assertEquals(expected.keySet(), client.getActivityMapKeys(p + "ah"));
        assertEquals("2", client.getActivityMapValue(p + "ah", "b"));

        // This overload stores fields and values as raw bytes, and getMapValue reads one field
        // back by its bytes. assertArrayEquals compares the arrays by content.
        client.addMapValue(p + "bh", Collections.singletonMap("13800000000".getBytes(), "v".getBytes()), 60);
        assertArrayEquals("v".getBytes(), client.getMapValue(p + "bh", "13800000000".getBytes()));
    }

    @Test
    public void lists() {
        client.addListValue(p + "l", "a", "b");
        // Pushing a and then b yields b, a over 0 to -1, so addListValue adds at the head and -1
        // stands for the last element.
        assertEquals(Arrays.asList("b", "a"), client.getListIndexValue(p + "l", 0, -1));
        assertEquals(2, client.getListLen(p + "l"));
    }

    @Test
    public void rankings() {
        client.addSortedSetMember(p + "z", "u1", 10);
        client.addSortedSetMember(p + "z", "u2", 5);
        // Adding u2 again sums its scores, 5 + 10 = 15, which is above u1's 10. So u2 has reverse
        // rank 0 (highest first) and u1 has rank 1.
        client.addSortedSetMember(p + "z", "u2", 10);
        assertEquals(0, client.getSortedSetMemberRevRank(p + "z", "u2"));
        assertEquals(1, client.getSortedSetMemberRevRank(p + "z", "u1"));
        assertEquals(Double.valueOf(15), client.getSortedSetMemberValue(p + "z", "u2"));
        // The first element returned is u2, the top score, so this list runs from the highest
        // score down.
        assertEquals("u2", client.getSortedSetMemberList(p + "z", 100, 0, 0, 10).iterator().next().getElement());
        // A member that is not in the sorted set gives -1 rather than null or an exception.
        assertEquals(-1, client.getSortedSetMemberRevRank(p + "z", "absent"));
    }

    @Test
    public void expiry() throws Exception {
        // This is a Unix time in seconds, one second ago. setKeyTTL and setActivityKeyTTL take an
        // absolute time, so e1 and e2 expire at once. setKeyTTL has no Activity in its name, yet
        // it expires the activity key e1.
        long past = System.currentTimeMillis() / 1000 - 1;
        client.setActivityIntegerValue(p + "e1", "1");
        client.setActivityIntegerValue(p + "e2", "1");
        client.setActivityIntegerValue(p + "e3", "1");
        client.setKeyTTL(p + "e1", past);
        client.setActivityKeyTTL(p + "e2", past);
        // setKeySeconds takes a lifetime relative to now: e3 still exists right away and is gone
        // after 2.1 seconds.
        client.setKeySeconds(p + "e3", 1);
        assertFalse(client.isActivityExist(p + "e1"));
        assertFalse(client.isActivityExist(p + "e2"));
        assertTrue(client.isActivityExist(p + "e3"));
        Thread.sleep(2100);
        assertFalse(client.isActivityExist(p + "e3"));
    }

    @Test
    public void keyPatterns() {
        client.setActivityIntegerValue(p + "k1", "1");
        client.setActivityIntegerValue(p + "k2", "1");
        assertEquals(2, client.getPatternNum(p + "k*"));
        assertEquals(new HashSet<>(Arrays.asList(p + "k1", p + "k2")), client.getPatternSet(p + "k*"));
        // getPrefixSize returns the same key set as getPatternSet for a given pattern.
        assertEquals(client.getPatternSet(p + "k*"), client.getPrefixSize(p + "k*"));
    }

    @Test
    public void onceInAWindow() {
        // The first call on a new key gives false and marks the key; a second call within the
        // 60-second window gives true.
        assertFalse(client.userIsBorrowInSeconds(p + "b", 60));
        assertTrue(client.userIsBorrowInSeconds(p + "b", 60));

        client.setIntegerValue(p + "text", "x");
        // A key that already holds a string value counts as taken, so the call gives true although
        // the key was never marked. A fresh key still gives false.
        assertTrue(client.userIsBorrowInSeconds(p + "text", 60));
        assertFalse(client.userIsBorrowInSeconds(p + "b2", 60));
    }

    @Test
    public void onceInAWindowForConcurrentCalls() throws Exception {
        // For each of 50 keys, all 8 pool threads call at once. Exactly one call may get false,
        // the one that set the mark, and the other 7 must get true.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (int key = 0; key < 50; key++) {
            // There is a new barrier for each key, sized to the 8 pool threads. Every task blocks
            // in await until all 8 have arrived, so the calls start together.
            CyclicBarrier start = new CyclicBarrier(8);
            String k = p + "c" + key;
            List<Future<Boolean>> done = pool.invokeAll(Collections.nCopies(8, () -> {
                start.await();
                return client.userIsBorrowInSeconds(k, 60);
            }));
            int passed = 0;
            for (Future<Boolean> borrowed : done) {
                // This counts the false answers, which are the calls that got through.
                passed += borrowed.get() ? 0 : 1;
            }
            // The key is the assertion message, so a failure names which key let more or fewer
            // than one caller through.
            assertEquals(k, 1, passed);
        }
        pool.shutdown();
    }

    @Test
    public void blankKeysAreRefused() {
        // set refuses a key of one space, so get finds nothing. An empty key reads as null. The
        // window check treats an empty key as already done and returns true, so no caller gets
        // through.
        redisClient.set(" ", "v", 60);
        assertNull(redisClient.get(" "));
        assertNull(client.getIntegerValue(""));
        assertTrue(client.userIsBorrowInSeconds("", 60));
    }
}

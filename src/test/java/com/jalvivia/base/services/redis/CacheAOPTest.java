/*
 * Checks the cache aspect through the CachedService proxy, reading Redis directly with RedisClient
 * under the key the pattern yields, P- plus the id. One test follows a read that runs once and
 * then returns the cached value, a write that replaces the cached value, and a delete that drops
 * it. The other test checks how failures reach the caller.
 */
package com.jalvivia.base.services.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.jalvivia.base.services.CachedService;
import com.jalvivia.base.services.ExampleConfig;

import java.lang.reflect.UndeclaredThrowableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class CacheAOPTest {

    @Autowired
    private CachedService service;

    @Autowired
    private RedisClient redisClient;

    @Test
    public void readsOnceThenFromRedisWritesAndDeletes() {
        // nanoTime makes a fresh id, so no cache entry from an earlier run answers the first read.
        String id = "" + System.nanoTime();
        // The CachedService bean and its counter are shared by every test using this context, so
        // the test compares against the count at its start rather than against zero.
        int calls = service.calls();
        String first = service.read(id);
        assertEquals(first, service.read(id));
        assertEquals(calls + 1, service.calls());
        // The entry sits under P- plus the id and holds exactly what the method returned.
        assertEquals(first, redisClient.get("P-" + id));

        service.write(id, "written");
        // read returns written afterwards, so write stored its return value under the same key.
        assertEquals("written", service.read(id));

        service.delete(id);
        assertNull(redisClient.get("P-" + id));
        // With the entry gone, read runs the method again, and the higher count gives a new value.
        assertNotEquals(first, service.read(id));
    }

    @Test
    public void failuresReachTheCaller() {
        int calls = service.calls();
        // The unfilled {page} makes the call fail before the method body runs, as the unchanged
        // count shows. The error arrives wrapped in UndeclaredThrowableException, which a JDK
        // proxy uses for a checked exception the method does not declare.
        assertThrows(UndeclaredThrowableException.class, () -> service.readWithUnfilledKey("1"));
        assertEquals(calls, service.calls());
        // An exception thrown by the method itself reaches the caller unwrapped.
        assertThrows(IllegalStateException.class, () -> service.readFailing("" + System.nanoTime()));
    }
}

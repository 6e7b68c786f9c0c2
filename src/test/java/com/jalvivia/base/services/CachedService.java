/*
 * Gives the cache aspect methods to intercept. Each method fills the key pattern from its id
 * parameter. The shared counter records how many calls actually reached a method body, so the
 * tests can tell a cached answer from a real run.
 */
package com.jalvivia.base.services;

import com.jalvivia.base.services.redis.CacheParam;
import com.jalvivia.base.services.redis.DeleteCache;
import com.jalvivia.base.services.redis.ReadCache;
import com.jalvivia.base.services.redis.WriteCache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A caller's bean whose methods CacheAOP caches in Redis; it counts the calls that reach it.
 */
public class CachedService {

    /**
     * Only read and readWithUnfilledKey raise this count; write, delete and readFailing leave it
     * unchanged, because readFailing throws before it would count.
     */
    private final AtomicInteger calls = new AtomicInteger();

    @ReadCache(cacheKey = "P-{id}")
    public String read(@CacheParam("id") String id) {
        // The count in the result makes each real run return a new string, e.g. value-7-1 and then
        // value-7-2, so the tests can tell a repeated value from a fresh run.
        return "value-" + id + "-" + calls.incrementAndGet();
    }

    @WriteCache(cacheKey = "P-{id}")
    public String write(@CacheParam("id") String id, String value) {
        return value;
    }

    @DeleteCache(cacheKey = "P-{id}")
    public void delete(@CacheParam("id") String id) {
    }

    /**
     * The key names {page}, but no parameter fills it; CacheAOPTest expects the call to fail with
     * UndeclaredThrowableException before the body runs.
     */
    @ReadCache(cacheKey = "P-{id}-{page}")
    public String readWithUnfilledKey(@CacheParam("id") String id) {
        return "value-" + id + "-" + calls.incrementAndGet();
    }

    @ReadCache(cacheKey = "P-{id}")
    public String readFailing(@CacheParam("id") String id) {
        throw new IllegalStateException(id);
    }

    public int calls() {
        return calls.get();
    }
}

/*
 * Checks the memcached client bean from ExampleConfig. A value stored for a minute must read back
 * and be gone after delete. A value stored for one second must read back and be gone once that
 * second has passed.
 */
package com.jalvivia.base.services.memcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvivia.base.services.ExampleConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class SpyOcsClientTest {

    @Autowired
    private SpyOcsClient client;

    @Test
    public void storesReadsExpiresAndDeletes() throws Exception {
        // nanoTime gives each run its own key, so values left by earlier runs cannot match.
        String key = "ocs-" + System.nanoTime();
        client.setInMinutes(key, "kept", 1);
        assertEquals("kept", client.get(key));
        client.delete(key);
        assertNull(client.get(key));

        client.setInSeconds(key, 7, 1);
        assertEquals(7, client.get(key));
        // 2.1 seconds is well past the 1-second lifetime.
        Thread.sleep(2100);
        assertNull(client.get(key));
    }
}

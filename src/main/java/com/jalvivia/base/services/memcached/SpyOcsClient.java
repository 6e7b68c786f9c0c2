/*
 * Wraps a spymemcached client for a memcached service reached over the binary protocol with PLAIN
 * authentication, configured from the Apollo namespace injected into publicConfig. start builds
 * the client from the ocs.* properties, and the set, get and delete methods then use it. Each
 * method rereads ocs.enabled on every call and does nothing when it is false, with get returning
 * null. The client is therefore needed only while the flag is true; if start ran with the flag
 * false, client stays null.
 */
package com.jalvivia.base.services.memcached;

import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.spring.annotation.ApolloConfig;
import com.jalvivia.log.factory.LogFactory;
import com.jalvivia.log.interfaces.Log;
import com.jalvivia.log.util.SpringContextUtils;

import java.io.IOException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.auth.AuthDescriptor;
import net.spy.memcached.auth.PlainCallbackHandler;

public class SpyOcsClient implements SpyOcsClientInterface {

    private static Log logger = LogFactory.getLog(SpyOcsClient.class);
    /**
     * 读取当前配置的自定义配置
     */
    @ApolloConfig("001.FQGJ_PUBLIC")
    private Config publicConfig;
    /**
     * 真正使用的服务端memcached提供的客户端
     */
    private MemcachedClient client;


    /**
     * Must run before any set, get or delete call made while ocs.enabled is true, since those
     * methods use client directly.
     */
    protected void start() throws IOException {
        //只有当启用此服务时才创建client，默认启用
        if (publicConfig.getBooleanProperty("ocs.enabled",true)) {
            AuthDescriptor ad = new AuthDescriptor(new String[] { "PLAIN" }, new PlainCallbackHandler(
                    publicConfig.getProperty("ocs.username",""), publicConfig.getProperty("ocs.password","")));
            client = new MemcachedClient(new ConnectionFactoryBuilder().setProtocol(ConnectionFactoryBuilder.Protocol.BINARY)
                    .setAuthDescriptor(ad).build(), AddrUtil.getAddresses(publicConfig.getProperty("ocs.host","") + ":"
                    + publicConfig.getProperty("ocs.port","")));
        }
    }


    /**
     * Expiry is given in minutes and turned into seconds, so minutes = 5 gives 300; if the set
     * fails it is tried once more and the stored value is logged.
     */
    public void setInMinutes(String key, Object value, int minutes) {
        if (publicConfig.getBooleanProperty("ocs.enabled",true)) {
            try {
                client.set(key, minutes * 60, value);
            } catch (Exception e) {
                logger.info("########################setInMinutesFail:" + key, SpringContextUtils.defaultTopic());
                client.set(key, minutes * 60, value);
                logger.info(">>>>>>>>>>>>>>>>>>>key2:" + client.get(key), SpringContextUtils.defaultTopic());
            }
        }
    }

    public void setInSeconds(String key, Object value, int seconds) {
        if (publicConfig.getBooleanProperty("ocs.enabled",true)) {
            try {
                client.set(key, seconds, value);
            } catch (Exception e) {
                logger.info("########################setInSecondsFail:" + key, SpringContextUtils.defaultTopic());
                client.set(key, seconds, value);
                logger.info(">>>>>>>>>>>>>>>>>>>key2:" + client.get(key), SpringContextUtils.defaultTopic());
            }
        }
    }


    public Object get(String key) {
        if (publicConfig.getBooleanProperty("ocs.enabled",true)) {
            return client.get(key);
        }
        return null;
    }

    private void handleException(Exception e, String key) {
        logger.warn("spymemcached client receive an exception with key:" + key, SpringContextUtils.defaultTopic(), e);
    }


    /**
     * Reads the key first and deletes only when a value is present; with ocs.enabled false, get
     * returns null, so nothing is deleted.
     */
    public void delete(String key) {
        Object obj = get(key);
        if (obj != null){
            client.delete(key);
        }
    }


}

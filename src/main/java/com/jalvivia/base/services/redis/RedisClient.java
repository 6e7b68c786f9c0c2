/*
 * Caches whole Java objects in Redis, stored as Java-serialized bytes under the key and
 * deserialized when read. start() builds a JedisPool from the shared Apollo config and must run
 * before get, set or del, each of which borrows one connection from that pool. Each operation
 * skips blank keys, and logs any exception instead of throwing it. A connection that failed
 * mid-operation goes back to the pool as broken rather than as reusable.
 */
package com.jalvivia.base.services.redis;

import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.spring.annotation.ApolloConfig;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 缓存用Redis客户端，CacheAOP通过get/set/del读写缓存
 * 值为整个对象，以Java序列化存储在db 0
 *
 */
public class RedisClient {

	private static final Logger logger = LoggerFactory.getLogger(RedisClient.class);

	private JedisPool jedisPool;
	/**公共apollo环境配置*/
	@ApolloConfig("001.FQGJ_PUBLIC")
	private Config publicConfig;

	/**超时时间*/
	private static final int TIMEOUT = 6000;
	/**最大等待时间*/
	private static final int MAX_WAIT = 2000;

	public void start() {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(publicConfig.getIntProperty("redis.maxActive",0));
		config.setMaxIdle(publicConfig.getIntProperty("redis.maxIdle",0));
		// With blocking off, getResource fails at once when every connection is in use instead of
		// waiting, and that failure lands in the callers' catch blocks.
		config.setBlockWhenExhausted(false);
		config.setMaxWaitMillis(MAX_WAIT);
		config.setTestOnBorrow(true);

		this.jedisPool = new JedisPool(config, publicConfig.getProperty("redis.host",""),
				publicConfig.getIntProperty("redis.port",0), TIMEOUT,publicConfig.getProperty("redis.password",""));
	}

	/**
	 * 获取缓存对象
	 * @param key
	 * @return 缓存的对象，不存在时为null
	 */
	public Object get(String key) {
		Jedis jedis = null;
		Object value = null;
		// Cleared only by the catch block, which has already returned the connection as broken, so
		// finally never returns the same connection a second time.
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				byte[] data = jedis.get(key.getBytes());
				// An absent key yields null, the same result as a blank key or a failed read.
				value = data == null ? null : SerializationUtils.deserialize(data);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisClient: get Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return value;
	}

	/**
	 * 设置缓存对象，seconds秒后过期
	 * @param key
	 * @param value 须可序列化
	 * @param seconds
	 */
	public void set(String key, Object value, int seconds) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// A value that is not Serializable fails the cast here; that is caught and logged
				// like a Redis error, and nothing is cached.
				jedis.setex(key.getBytes(), seconds, SerializationUtils.serialize((Serializable) value));
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisClient: set Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 * 删除缓存
	 * @param key
	 */
	public void del(String key) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.del(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisClient: del Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}
}

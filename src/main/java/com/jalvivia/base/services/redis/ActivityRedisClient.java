/*
 * Wraps a Redis connection pool behind per-operation helpers for strings, counters, sets, hashes,
 * lists and sorted sets, and logs failures instead of throwing most of them. start() builds the
 * shared pool from the public Apollo namespace, and every other method borrows one connection from
 * it, runs a command or two, and hands the connection back. Methods with Activity in their name,
 * and most of those further down, first switch the borrowed connection to database activityDB. The
 * remaining methods send their commands without calling select. Blank keys skip Redis entirely and
 * yield null, 0 or no effect.
 */
package com.jalvivia.base.services.redis;

import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.spring.annotation.ApolloConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;

/**
 * Holds no per-call state besides the pool, so every method can share one instance as long as
 * start() has already run.
 */
public class ActivityRedisClient {
	
	private static final Logger logger = LoggerFactory.getLogger(RedisClient.class);
	
	/**
	 * Created by start() and null until then, so calling any other method earlier fails when it
	 * asks this field for a connection.
	 */
	private JedisPool jedisPool;
	/**公共apollo环境配置*/
	@ApolloConfig("001.FQGJ_PUBLIC")
    private Config publicConfig;
	
	/**超时时间*/
	private static final int TIMEOUT = 6000;
	/**最大等待时间*/
	private static final int MAX_WAIT = 2000;
	
	/**
	 * Index of the Redis database chosen with select before activity commands. The change stays on
	 * the connection for the rest of that borrow.
	 */
	private int activityDB=1;

	/**
	 * Reads pool size and endpoint from Apollo, defaulting to 0 or an empty host when a property
	 * is absent. It must run once before any data method.
	 */
	public void start() {
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(publicConfig.getIntProperty("redis.maxActive",0));
        config.setMaxIdle(publicConfig.getIntProperty("redis.maxIdle",0));
        // With blocking off, an exhausted pool makes getResource fail at once instead of waiting.
        // In commons-pool the MAX_WAIT setting only takes effect while blocking is on.
        config.setBlockWhenExhausted(false);
        config.setMaxWaitMillis(MAX_WAIT);
        // Each connection is validated as it is borrowed, so a dead pooled connection is not
        // handed to a command.
        config.setTestOnBorrow(true);
        
        // TIMEOUT is the connection and socket timeout in milliseconds for every pooled
        // connection.
        this.jedisPool = new JedisPool(config, publicConfig.getProperty("redis.host",""), 
                publicConfig.getIntProperty("redis.port",0), TIMEOUT,publicConfig.getProperty("redis.password",""));
    }
	
	/** 推送可领券用户*/
	public void pushRedeemCouponUser(long userId) {
		// The key comes from Apollo. If the property is missing, the empty default is blank and
		// addSetValue writes nothing. The user id is stored as its decimal string, so 42 becomes
		// "42".
		addSetValue(publicConfig.getProperty("redis.redeemCouponUserListKey",""), userId+"");
	}
	
	/**
	 * 设置set的单个key的值
	 * @param key
	 * @param value
	 */
	public void addSetValue(String key, String... value) {
		// Sets ignore duplicates, so adding a member that is already present leaves the set
		// unchanged.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.sadd(key, value);
			}
		} catch (Exception e) {
			// After a failure the connection goes back as broken, so the pool discards it.
			// Clearing the flag stops finally from returning the same connection a second time.
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: Add Set Value Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}
	
	/**
	 * 增加key的值
	 * @param key
	 */
	public void incIntegerValue(String key) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// A missing key counts as 0, so the first call leaves it at 1. A value that is not
				// an integer makes Redis reject the command, and the error is only logged.
				jedis.incr(key);//原子操作 原来的key+1
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisUtils: incIntegerValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 *  判断用户在指定秒数内是否已操作过，未操作过则计数并设置过期时间
	 */
	public boolean userIsBorrowInSeconds(String key, int seconds) {
		// Returns true to mean "already done in this window, or unable to tell". Only a fresh,
		// successfully committed increment returns false.
		Jedis jedis = null;
		try {
			// A blank key is treated like an existing mark, so the caller is refused rather than
			// let through.
			if (StringUtils.isBlank(key)) {
				return true;
			}
			jedis = jedisPool.getResource();
			// WATCH makes the later EXEC abort if another client changes the key after this read.
			// Two concurrent callers therefore cannot both see an empty key and both get false.
			jedis.watch(key);
			String value = jedis.get(key);
			if (StringUtils.isNotBlank(value)) {
				// For example, a first call finds no value and goes on to increment. A second call
				// within the window reads "1", which is greater than 0, so it returns true. A
				// value that is not numeric makes parseInt throw, which lands in the catch and
				// also returns true.
				if (Integer.parseInt(value) > 0) {
					return true;
				}
			}
			// INCR and EXPIRE run together inside MULTI, so the counter never exists without its
			// expiry. With seconds = 60, the key vanishes 60 seconds after this commit and the
			// next call returns false again.
			Transaction tx = jedis.multi();
			tx.incr(key);
			tx.expire(key, seconds);
			List<Object> result = tx.exec();
			// An aborted transaction, caused by the watched key changing, gives no result list
			// here. It is treated as already done.
			if (result == null || result.isEmpty()) {
				logger.error("redis transaction error. key:{}", key);
				return true;
			}
			// Reached only when this caller created or raised the counter itself.
			return false;
		}catch (Exception e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				// Setting the reference to null keeps finally from returning the broken connection
				// to the pool as healthy.
				jedis = null;
			}
			logger.error("RedisUtils: incIntegerValue Error!", e);
			return true;
		}finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	public static void main(String[] args) {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(10);
		config.setMaxIdle(5);
		config.setBlockWhenExhausted(false);
		config.setMaxWaitMillis(MAX_WAIT);
		config.setTestOnBorrow(true);
    }
	
	/**
	 * 设置key的值
	 * @param key
	 * @param value
	 */
	public void setIntegerValue(String key, String value) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// Stores the string as is. Nothing checks that it is an integer, though
				// incIntegerValue later needs one.
				jedis.set(key, value);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: setIntegerValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 * 获取单个key的值
	 * @param key
	 * @return
	 */
	public String getIntegerValue(String key) {
		Jedis jedis = null;
		String value = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// Gives null both for a missing key and for a failure, because the exception is
				// only logged.
				value = jedis.get(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getIntegerValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return value;
	}
	
	/**
	 * 判断key是否存在
	 */
	public Boolean isExist(String key) {
		Jedis jedis = null;
		Boolean value = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// Returns null, not false, for a blank key or a Redis error, so callers that unbox
				// the result need a null check.
				value = jedis.exists(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: isActivityExist Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return value;
	}
	
    /**
     * 秒 为 key 设置生存时间
     * @param key
     * @param seconds
     */
    public void setKeySeconds(String key, int seconds){
    	// No try block here, so exceptions from borrowing or from these commands reach the caller.
    	Jedis jedis = jedisPool.getResource();
		jedis.select(activityDB);
		// EXPIRE is sent only if the key exists, so this never schedules anything on an absent
		// key. The check and the expire are two separate commands.
		if (jedis.exists(key)) {
			jedis.expire(key, seconds);
		}
		jedisPool.returnResource(jedis);
    }
    
	/**
	 * 为 key 设置生存时间
	 * @param key
	 * @param expireAt
	 */
	public void setKeyTTL(String key, long expireAt) {
		Jedis jedis = jedisPool.getResource();
		jedis.select(activityDB);
		if (jedis.exists(key)) {
			// expireAt takes an absolute Unix time in seconds, not a duration, so a value in the
			// past makes Redis delete the key.
			jedis.expireAt(key, expireAt);
		}
		jedisPool.returnResource(jedis);
	}
	
	/**
	 * 设置Map的值
	 * @param key
	 * @param dataMap
	 */
	public void setMap(String key, Map dataMap) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// Writes every entry of dataMap into the hash with HMSET in one command. Existing
				// fields not in the map are kept. Failures here are not logged.
				jedis.hmset(key, dataMap);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}
	
	/**
	 * 获取Map所有的的值
	 * 
	 * @param key
	 * @return
	 */
	public HashMap getMap(String key) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		HashMap map = null;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// The Map returned by hgetAll is cast to HashMap. An empty hash or a missing key
				// gives an empty map, while a blank key or an error gives null.
				map  = (HashMap) jedis.hgetAll(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return map;
	}

	
	/**
	 * 设置Map的key-value
	 * @param key
	 * @param field
	 * @param value
	 */
	public void addMapFieldValue(String key, String field, String value) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// HSET creates the hash when absent and overwrites the field if it already exists.
				jedis.hset(key, field, value);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}
	
	/**
	 * 设置set的单个key的值
	 * @param key
	 * @param member
	 */
	public void addActivitySetMember(String key, String... member) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// This select is what makes the member go to activityDB. addSetValue has no such
				// call.
				jedis.select(activityDB);
				jedis.sadd(key, member);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: addActivitySetMember Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}
	
	/**
	 * Returns a Boolean, or null for a blank key or an error. That null is distinct from false,
	 * which means the set lacks the member.
	 */
	public Boolean isActivitySetMember(String key, String member) {
		Jedis jedis = null;
		Boolean rsl = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				rsl = jedis.sismember(key, member);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisUtils: isActivitySetMember Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return rsl;
	}
	
	/**
	 * 获取set key的所有value
	 * @param key
	 * @return
	 */
	public Set<String> getActivitySet(String key) {
		Jedis jedis = null;
		Set<String> set = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				// SMEMBERS returns the whole set in one reply, so its cost grows with the set
				// size.
				set = jedis.smembers(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisUtils: getActivitySet Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return set;
	}
	
	/**
	 * 判断key是否存在
	 */
	public Boolean isActivityExist(String key) {
		// Same as isExist except that the lookup runs against activityDB.
		Jedis jedis = null;
		Boolean value = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				value = jedis.exists(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: isActivityExist Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return value;
	}
	
	/**
	 * 为 key 设置生存时间
	 * @param key
	 * @param expireAt
	 */
	public void setActivityKeyTTL(String key, long expireAt) {
		// Like setKeyTTL but on activityDB. Exceptions propagate to the caller.
		Jedis jedis = jedisPool.getResource();
		jedis.select(activityDB);
		if (jedis.exists(key)) {
			jedis.expireAt(key, expireAt);
		}
		jedisPool.returnResource(jedis);

	}
	/**
	 * 增加key的值
	 * @param key
	 */
	public void incActivityIntegerValue(String key) {
		// Missing keys start at 0, so the first call sets the activity counter to 1.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				jedis.incr(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisUtils: incIntegerValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}
	
	/**
	 * 获取单个key的值
	 * @param key
	 * @return
	 */
	public String getActivityIntegerValue(String key) {
		// Returns the raw stored string, or null when the key is missing, blank or the read fails.
		Jedis jedis = null;
		String value = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				value = jedis.get(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getIntegerValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return value;
	}

	/**
	 * 设置key的值
	 * @param key
	 * @param value
	 */
	public void setActivityIntegerValue(String key, String value) {
		// SET overwrites any existing value and type on this key in activityDB.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				jedis.set(key, value);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: setIntegerValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 * HINCRBY treats a missing field as 0, so incrementing an absent field by 5 leaves it at 5. A
	 * negative value decrements.
	 */
	public void incMapFieldValue(String key, String field, long value) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				jedis.hincrBy(key, field, value);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: incMapFieldValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}
	
	/**
	 * 获取所有匹配的key，prefix为key过滤模式
	 * @param prefix
	 * @return
	 */
	public Set<String> getPrefixSize(String prefix) {
		// Returns the matching keys themselves, not a count.
		Jedis jedis = null;
		Set<String> keys=null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(prefix)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				// The argument is a KEYS glob pattern, so "act:*" matches every key starting with
				// "act:". KEYS walks the whole database in one blocking call.
				keys = jedis.keys(prefix);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return keys;
	}

	/**
	 * 设置Map的值
	 * 
	 * @param key
	 *            hash表的名称
	 * @param dataMap
	 *            hash表值的键和值
	 */
	public void setActivityMap(String key, Map dataMap) {
		// Same HMSET as setMap but in activityDB. Errors are neither logged nor rethrown.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				jedis.hmset(key, dataMap);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 * 获取Map所有的的值
	 * 
	 * @param key
	 * @return
	 */
	public HashMap getActivityMap(String key) {
		// Gives an empty map for a missing hash and null for a blank key or error, so the two
		// cases can be told apart.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		HashMap map = null;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				map  = (HashMap) jedis.hgetAll(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return map;
	}
	
	/**
	 * 设置Map的key-value
	 * @param key
	 * @param field
	 * @param value
	 */
	public void addActivityMapFieldValue(String key, String field, String value) {
		// Field-level HSET in activityDB. Other fields of the hash are untouched.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				jedis.hset(key, field, value);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 * 获取map对象大小
	 * @param key
	 * @return
	 */
	public int getMapSize(String key) {
		// Returns the field count from HLEN, which is 0 for a missing hash. A blank key or an
		// error also gives 0.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				Long size= jedis.hlen(key);
				// The return inside try still passes through finally, so the connection goes back
				// before the value reaches the caller.
				return size==null?0:size.intValue();
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getMapSize Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return 0;
	}
	
	/**
	 * 获取key的所有field
	 * @param key
	 * @return
	 */
	public Set<String> getActivityMapKeys(String key) {
		// Gives the field names of the hash, an empty set for a missing hash, and null for a blank
		// key or error.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				return jedis.hkeys(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getMapKeys Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return null;
	}   
	
	/**
	 * 获取map对象某field的值
	 * @param key
	 * @return
	 */
	public String getActivityMapValue(String key,String field) {
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				String retValue = jedis.hget(key,field);
				// HGET yields null for a missing field. The literal string "nil" in any letter
				// case is also mapped to null, so a stored value of "NIL" comes back as null.
				return "nil".equalsIgnoreCase(retValue)?null:retValue;
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getMapValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return null;
	}

	/**
	 * list数据队列增加数据节点
	 * @param key
	 * @param value
	 */
	public void addListValue(String key, String... value) {
		// Pushes onto the head of the list in activityDB, creating it if absent.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				// LPUSH inserts the values one after another at the head, so pushing "a" then "b"
				// in one call leaves "b" first.
				jedis.lpush(key, value);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisUtils: Add List Value Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 * 获取指定索引列表数据值
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	public List<String> getListIndexValue(String key, long start, long end) {
		// Both bounds are inclusive and may be negative, counting from the tail. For example,
		// start 0 and end -1 return the whole list, and 0 and 2 return at most three items.
		Jedis jedis = null;
		List<String> list = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				// Out-of-range bounds are clamped by Redis, and a missing key gives an empty list.
				list = jedis.lrange(key, start, end);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getListIndexValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return list;
	}
	
	/**
	 * 获取列表长度
	 * @param key
	 * @return
	 */
	public long getListLen(String key) {
		// LLEN is 0 for a missing list. A blank key or an error also leaves the initial 0.
		Jedis jedis = null;
		long len = 0;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				len = jedis.llen(key);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getListLen Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return len;
	}
	
	/**
	 * SortedSet 递增
	 * @param key
	 * @param member
	 * @param score
	 */
	public void addSortedSetMember(String key, String member,int score) {
		// ZINCRBY adds score to the member's current score and inserts the member at 0 first if
		// absent. A member at 3 with score 2 ends at 5.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				jedis.zincrby(key, score, member);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: addSortedSetMember Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 * 获得成员从大到小排序的排名
	 * @param key
	 * @param member
	 * @return 排名，从0开始；成员不存在时为-1
	 */
	public long getSortedSetMemberRevRank(String key, String member) {
		// For a blank key or an error the result stays at the initial 0, which is the same value a
		// top-ranked member gets.
		Jedis jedis = null;
		long revrank = 0;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				jedis.select(activityDB);
				Long rank = jedis.zrevrank(key, member);
				// ZREVRANK gives null when the key or member is missing, which maps to -1. A set
				// holding a=5 and b=9 gives b rank 0 and a rank 1.
				revrank = rank == null ? -1 : rank;
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getSortedSetMemberRevRank Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return revrank;
	}

	/**
	 * SortedSet member的值
	 * @param key
	 * @param member
	 */
	public Double getSortedSetMemberValue(String key, String member) {
		// ZSCORE gives null for an absent member or key, and null is also returned on a blank key
		// or an error.
		Jedis jedis = null;
		Double value = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				value = jedis.zscore(key, member);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getSortedSetMemberValue Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return value;
	}
	
	/**
	 * 按分值从大到小分页获取SortedSet成员及分值
	 * @param key
	 * @param max
	 * @param min
	 * @param offset
	 * @param count
	 */
	public Set<Tuple>  getSortedSetMemberList(String key, double max,double min,int offset,int count) {
		// Members are ordered from the highest to the lowest score within [min, max], inclusive.
		// With offset 10 and count 10 the call returns the second page of ten.
		Jedis jedis = null;
		Set<Tuple> set=null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				//切换业务使用DB
				jedis.select(activityDB);
				// Each Tuple carries the member and its score. Redis takes max before min in this
				// reverse-order call.
				set=jedis.zrevrangeByScoreWithScores(key, max, min, offset, count);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: getSortedSetMemberList Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		return set;
	}
	
	// key统计
	public int getPatternNum(String pattern) {
		// getResource sits outside try, so a borrow failure, such as an exhausted non-blocking
		// pool, reaches the caller instead of returning 0.
		Jedis jedis = getResource();
		// The helper already selected activityDB, so the count covers only that database.
		if (null == jedis) {
		    return 0;
		}
		int count = 0;
		boolean borrowOrOprSuccess= true;

		try {
			Set<String> set = jedis.keys(pattern);
			count = set.size();
		} catch (Exception e) {
			borrowOrOprSuccess = false;
		} finally {
			// The negated flag sends a failed connection back as broken and a good one back
			// normally.
			retrieveResource(jedis, !borrowOrOprSuccess);
		}
		return count;
	}
	

	// key获取
	public Set<String> getPatternSet(String pattern) {
		// Same scan as getPatternNum but returning the keys. A failed KEYS call gives null.
		Jedis jedis = getResource();
		if (null == jedis) {
		    return null;
		}
		boolean borrowOrOprSuccess= true;
		Set<String> set = null;
		try {
			set = jedis.keys(pattern);
		} catch (Exception e) {
			borrowOrOprSuccess = false;
		} finally {
			retrieveResource(jedis, !borrowOrOprSuccess);
		}
		return set;
	}

	
	/**
	 * Borrows a connection and selects activityDB in one step for the two pattern methods above.
	 */
	private Jedis getResource() {
		Jedis jedis = jedisPool.getResource();
		if (null != jedis) {
		    jedis.select(activityDB);
		}
		return jedis;
	}
	
	/**
	 * Chooses between the broken and normal return paths, so the pool discards connections that
	 * raised an error.
	 */
	private void retrieveResource(Jedis jedis, boolean isBroken) {
		 if (isBroken) {
		     jedisPool.returnBrokenResource(jedis);
		 } else {
		     jedisPool.returnResource(jedis);
		 }
	}
	/**
	 * 获取key和mobile的值
	 * @param key
	 * @param mobile
	 * @return
	 */
	public byte[] getMapValue(String key, byte[] mobile) {
		// The field is raw bytes while the key string is turned into bytes with the platform
		// default charset, so keys hold only matching bytes.
		Jedis jedis = null;
		List<byte[]> values = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// HMGET with one field gives a one-element list, whose entry is null when the
				// field or hash is missing.
				values = jedis.hmget(key.getBytes(), mobile);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
			}
			logger.error("RedisClient: Hmget Error! key: " + mobile, e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
		// Takes that single entry. A blank key or an error leaves values null, and null is
		// returned.
		return values == null ? null : values.get(0);
	}

	/**
	 * 往redis中添加map数据
	 * @param key
	 * @param map
	 * @param expire
	 */
	public void addMapValue(String key, Map<byte[], byte[]> map, int expire) {
		// Writes raw byte fields into the hash, then sets a relative expiry in seconds on the
		// whole hash.
		Jedis jedis = null;
		boolean borrowOrOprSuccess = true;
		try {
			if (!StringUtils.isBlank(key)) {
				jedis = jedisPool.getResource();
				// HMSET and EXPIRE are two separate commands, so a failure between them leaves the
				// hash written without an expiry.
				jedis.hmset(key.getBytes(), map);
				// A non-positive expire makes Redis delete the hash that was just written.
				jedis.expire(key.getBytes(),expire);
			}
		} catch (Exception e) {
			borrowOrOprSuccess = false;
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
            }
			logger.error("RedisUtils: Add map Value Error!", e);
		} finally {
			if (borrowOrOprSuccess) {
				jedisPool.returnResource(jedis);
			}
		}
	}
	
}

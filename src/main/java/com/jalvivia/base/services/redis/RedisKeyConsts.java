package com.jalvivia.base.services.redis;

/**
 *
 * Redis key 常量, 不同业务之间的keyPrefix
 *
 */

public class RedisKeyConsts {
    //验证码缓存前缀
    public static final String VERIFY_CODE_REDIS_KEY_PREFIX = "VERIFYCODE_";
    //绑定流水号缓存前缀
    public static final String SERIAL_NO_51_BIND_REDIS_KEY_PREFIX = "BIND_SERIAL_NO_";
}

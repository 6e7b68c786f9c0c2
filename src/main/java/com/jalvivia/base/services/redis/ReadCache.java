package com.jalvivia.base.services.redis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *　读取指定缓存注解
 *
 * @see CacheParam CacheParam
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ReadCache {

    /**
     * Passed as-is to RedisClient.set on a cache miss. The default 60 * 60 = 3600 equals
     * TimeConsts.AN_HOUR.
     */
    int timeout() default 60 * 60;

    /**
     * cacheKey 缓存key
     * 一般查询注解，如果接口入参包含主键等可识别多数据的参数，建议加上缓存key；
     * 如果使用具有唯一性的缓存key，再结合使用更新注解、删除注解，能够保证数据的一致性；
     * 当有参数时，参数以 {xxx} 的配置方式配置
     * 可用参数名在定义缓存key时使用，多个名称之间可以使用-进行连接
     * 有参数的时候缓存key样例： PUBLIC_GET_CONFIG_{p1}-{p2}-{p3}-{p4}
     * 并在接口使用参数中使用注解&#064;CacheParam("p1")进行标注
     *
     * @return 缓存key
     */
    String cacheKey() default "default";
}

package com.jalvivia.base.services.redis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 更新指定缓存注解
 *
 * @see CacheParam
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface WriteCache {

    /**
     * Passed as-is to RedisClient.set after each normal return. The default 60 * 60 = 3600 equals
     * TimeConsts.AN_HOUR.
     */
    int timeout() default 60 * 60;

    /**
     * cacheKey 缓存key
     * 一般更新注解，会替换掉指定的缓存，请注意缓存key定义范围的合理性
     * 当有参数时，参数以 {xxx} 的配置方式配置
     * 可用参数名在定义缓存key时使用，多个名称之间可以使用-进行连接
     * 有参数的时候缓存key样例： PUBLIC_GET_CONFIG-{p1}-{p2}-{p3}-{p4}
     * 并在接口使用参数中使用注解&#064;CacheParam("p1")进行标注
     *
     * @return
     */
    String cacheKey() default "default";
}

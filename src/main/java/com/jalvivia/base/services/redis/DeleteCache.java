package com.jalvivia.base.services.redis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 删除指定缓存注解
 * 对于删除缓存的注解
 * cacheKey参数非必设，但是数据的一致性往往由它来控制；所以还是设置好缓存key比较好；
 *
 * @see CacheParam
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DeleteCache {

    /**
     * cacheKey 缓存key
     * 一般删除注解，多用于更新、删除等操作
     * 当有参数时，参数以 {xxx} 的配置方式配置
     * 可用参数名在定义缓存key时使用，多个名称之间可以使用-进行连接
     * 有参数的时候缓存key样例： PUBLIC_GET_CONFIG-{p1}-{p2}-{p3}-{p4}
     * 并在接口使用参数中使用注解&#064;CacheParam("p1")进行标注
     *
     * @return
     */
    String cacheKey() default "default";
}

package com.jalvivia.base.services.redis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对接口的入参，哪个参数作为缓存key进行的标注
 * 注意：
 * 1、一定要在实现类的方法参数上使用此注解，接口上的不会被读取
 * <code>
 * / **
 * * 根据用户id获取用户信息
 * * @param user_id 用户ID
 * * @return 返回 UserDO
 * /
 * &#064;ReadCache(cacheKey="USER_GET_USER_PREFIX-{user_id}")
 * UserDO getUserInfo(&#064;CacheParam(value="user_id") String userId);
 * </code>
 * 如上user_id这个参数作为缓存key；
 *
 *
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CacheParam  {

    /**
     * 接口入参参数的名称，将会作为缓存key
     * @return
     */
    String value();
}

/*
 * Spring AOP aspect that caches method results through RedisClient, driven by the ReadCache,
 * WriteCache and DeleteCache annotations. Each advice first builds the key with getCacheKey, which
 * fills the {name} placeholders in the annotation's cacheKey from arguments marked with
 * CacheParam. The read advice wraps the call and skips it on a cache hit. The write and delete
 * advice run only after the method returns normally and cannot change its result.
 */
package com.jalvivia.base.services.redis;

import com.jalvivia.log.factory.LogFactory;
import com.jalvivia.log.interfaces.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 缓存AOP实现
 *
 * @描述 <p>
 * p1、只要看方法上有 ReadCache/WriteCache 注解就会被缓存Aspect处理到
 * p2、如果方法使用了ReadCache，则将返回值进行缓存，下次触发则从缓存中取值
 * p3、如果方法使用了WriteCache，则将返回值设置到缓存中
 * p4、如果方法使用了DeleteCache，则根据cacheKey删除对应的缓存
 * </p><p>
 * pa1、缓存key在相应的缓存注解里 , 请看下demo
 * 	&#064;ReadCache(cacheKey="USER_GET_USER_PREFIX-{user_id}")
 * 	public UserDO getUserInfo(&#064;CacheParam(value="user_id") String userId)
 * </p><p>
 * pa2、此处调用的get/set/del缓存方法，均调用RedisClient的get/set/del进行，请参考此实现
 * </p>
 *
 */
@Aspect
public class CacheAOP {

    private static Log logger = LogFactory.getLog(CacheAOP.class);

    @Autowired
    RedisClient redisClient;

    /**
     * 读取缓存切点
     */
    @Pointcut("@annotation(com.jalvivia.base.services.redis.ReadCache)")
    public void cacheReadCheck() {
    }
    /**
     * 删除缓存切点
     */
    @Pointcut("@annotation(com.jalvivia.base.services.redis.DeleteCache)")
    public void cacheDeleteCheck() {
    }
    /**
     * 更新缓存切点
     */
    @Pointcut("@annotation(com.jalvivia.base.services.redis.WriteCache)")
    public void cacheWriteCheck() {
    }

    /**
     * 读取缓存
     */
    @Around("cacheReadCheck() && @annotation(cache)")
    public Object doAround(ProceedingJoinPoint joinPoint, ReadCache cache) throws Throwable {
        // A miss is a null from get, so a method that returns null runs again on every call. Any
        // Exception, whether from the key, the cache calls or the target method, is logged and
        // rethrown unchanged, and a bad key stops the target method from running at all.
        try {
            String cacheKey = getCacheKey(joinPoint, cache.cacheKey());

            //调用RedisClient提供的get方法读取缓存，这里控制读取的key一致即可
            Object cacheValue = redisClient.get(cacheKey);
            if (cacheValue == null) {
                Object o = joinPoint.proceed();
                //调用RedisClient提供的set方法写入缓存，这里控制读取的key一致即可
                redisClient.set(cacheKey, o, cache.timeout());
                return o;
            } else {
                return cacheValue;
            }
        } catch (Exception e) {
            logger.error("缓存参数不合法", e);
            throw e;
        } catch (Throwable throwable) {
            logger.error("缓存操作出错", throwable);
            throw throwable;
        }
    }

    /**
     * 删除缓存
     */
    @AfterReturning("cacheDeleteCheck() && @annotation(cache)")
    public void doDelete(JoinPoint joinPoint, DeleteCache cache) {
        // Failures are only logged, so the method's own result still reaches the caller even if
        // the cache entry stays in place.
        try {
            String cacheKey = getCacheKey(joinPoint, cache.cacheKey());
            //调用RedisClient提供的del方法清空key，这里控制读取的key一致即可
            redisClient.del(cacheKey);
        } catch (Exception e) {
            logger.error("册除缓存出错", e);
        }
    }

    /**
     * 写缓存
     *
     * @param rvt 方法返回值
     */
    @AfterReturning(value = "cacheWriteCheck() && @annotation(cache)", returning = "rvt")
    public void doWrite(JoinPoint joinPoint, WriteCache cache, Object rvt) {
        // Stores the returned value rvt under the key with the annotation's timeout, replacing any
        // entry already there; errors are only logged.
        try {
            String cacheKey = getCacheKey(joinPoint, cache.cacheKey());
            //调用RedisClient提供的set方法更新key，这里控制读取的key一致即可
            redisClient.set(cacheKey, rvt, cache.timeout());
        } catch (Throwable throwable) {
            logger.error("写缓存出错", throwable);
        }
    }



    /**
     * Resolves placeholders against the implementation class's method, because the parameter
     * annotations on the interface method in the signature are not used. Only a parameter's first
     * annotation is checked, so CacheParam must come first. For example, cacheKey USER-{user_id}
     * with a CacheParam("user_id") argument of 42 gives USER-42.
     */
    private String getCacheKey(JoinPoint joinPoint, String rawCacheKey) throws Exception {
        //获取切点签名中的方法
        Method interfaceMethod = ((MethodSignature) joinPoint.getSignature()).getMethod();
        //获取实现类中的方法
        Object target = joinPoint.getTarget();
        Method implMethod = MethodUtils.getAccessibleMethod(target.getClass(), interfaceMethod.getName(), interfaceMethod.getParameterTypes());
        //获取参数上的注解数组，这里使用二维数组是因为需要兼容，一个参数标注一个以上的注解
        Annotation[][] annotations = implMethod.getParameterAnnotations();
        //获取参数列表
        Object[] args = joinPoint.getArgs();
        String cacheKey = rawCacheKey;

        if (args != null && args.length > 0 && annotations != null) {
            for (int i = 0; i < args.length; i++) {
                if (annotations[i].length > 0) {
                    // 只取参数上的第一个注解
                    Annotation annotation = annotations[i][0];
                    // 只处理CacheParam注解
                    if (annotation instanceof CacheParam) {
                        CacheParam cacheParam = (CacheParam) annotation;
                        // A null argument throws here, and the advice treats that like an invalid
                        // key.
                        String replaceValue = args[i].toString();

                        // 替换缓存Key标识
                        cacheKey = cacheKey.replace("{" + cacheParam.value() + "}", replaceValue);
                    }
                }
            }
        }
        // Any brace left over, whether from an unmatched placeholder or from an argument value
        // that contains one, rejects the key.
        if(cacheKey.contains("{") || cacheKey.contains("}")){
            throw new Exception("缓存参数不合法");
        }
        return cacheKey;
    }
}

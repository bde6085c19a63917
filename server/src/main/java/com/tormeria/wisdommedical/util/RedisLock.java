package com.tormeria.wisdommedical.util;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisLock {

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * 获取锁
     * @param lockKey   锁的key
     * @param timeout   锁的超时时间
     * @param unit      时间单位
     * @return 成功或失败标志
     */
    public boolean tryLock(String lockKey, long timeout, TimeUnit unit) {
        // The lock is taken only when this call created the key; a null reply counts as failure.
        Boolean isSuccess = redisTemplate.opsForValue().setIfAbsent(lockKey, "1", timeout, unit);
        if (isSuccess != null && isSuccess) {
            // Returns true only if the key was created and its expiry was set.
            Boolean expireSuccess = redisTemplate.expire(lockKey, timeout, unit);
            return expireSuccess != null && expireSuccess;
        } else {
            return false;
        }
    }

    /**
     * 释放锁
     * @param lockKey 需要释放的key
     */
    public void unlock(String lockKey) {
        redisTemplate.delete(lockKey);
    }
}

/*
 * Redis lock keyed by a caller-chosen string, whose value names this instance and the current
 * thread so that only that thread can release it. tryLock sets the key with an expiry, and unlock
 * deletes it through a Lua script only if the value still matches.
 */
package com.tormeria.wisdommedical.util;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

@Component
public class RedisLock {

    @Autowired
    private StringRedisTemplate redisTemplate;

    /** 本实例的标识；锁的值为"实例标识:线程id"，只有取得锁的线程能释放它 */
    private final String instanceId = UUID.randomUUID().toString();

    /** 值仍为本线程的标识时才删除key（原子操作） */
    private static final DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    /**
     * 获取锁
     * @param lockKey   锁的key
     * @param timeout   锁的超时时间
     * @param unit      时间单位
     * @return 成功或失败标志
     */
    public boolean tryLock(String lockKey, long timeout, TimeUnit unit) {
        Boolean isSuccess = redisTemplate.opsForValue().setIfAbsent(lockKey, owner(), timeout, unit);
        if (isSuccess != null && isSuccess) {
            // Sets the same timeout again. If the key expired or vanished since the set, this
            // returns false and the caller is told the lock failed.
            Boolean expireSuccess = redisTemplate.expire(lockKey, timeout, unit);
            return expireSuccess != null && expireSuccess;
        } else {
            return false;
        }
    }

    /**
     * 释放锁：只在锁仍由当前线程持有时删除；锁已过期并被他人取得时不动它
     * @param lockKey 需要释放的key
     */
    public void unlock(String lockKey) {
        redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(lockKey), owner());
    }

    /**
     * Because the owner includes the thread id, unlock must run on the thread that called tryLock,
     * and a second tryLock from that thread fails while the key exists.
     */
    private String owner() {
        return instanceId + ":" + Thread.currentThread().getId();
    }
}

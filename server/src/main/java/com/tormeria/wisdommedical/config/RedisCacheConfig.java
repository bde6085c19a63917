/*
 * Implements the MyBatis Cache interface on top of Redis, with one instance per cache id. Entries
 * are stored as plain Redis values keyed by the text form of the MyBatis key. clear and getSize
 * find entries by scanning key names for this id. The RedisTemplate is fetched from the Spring
 * context by bean name when the cache is built.
 */
package com.tormeria.wisdommedical.config;

import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;

import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.ibatis.cache.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisServerCommands;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;

public class RedisCacheConfig  implements Cache {

    private static final Logger log = LoggerFactory.getLogger(RedisCacheConfig.class);
    /**
     * A fair lock that is handed to callers through getReadWriteLock; no method in this class
     * takes it itself.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
    private String id;
    private RedisTemplate<String, Object> redisTemplate;

    public RedisCacheConfig(String id) {
        this.id = id;
        // Requires a bean named redisTemplate to exist when MyBatis builds this cache.
        this.redisTemplate = SpringUtil.getBean("redisTemplate");
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void putObject(Object key, Object value) {
        if (null != key) {
         redisTemplate.opsForValue().set(String.valueOf(key), value);
   }
    }

    @Override
    public Object getObject(Object key) {
        // Any Redis error on read is logged and reported as null, which reads as a cache miss.
        // putObject and removeObject catch nothing.
        try {
            if (null == key) {
                return null;
            } else {
                return redisTemplate.opsForValue().get(String.valueOf(key));
            }
        } catch (Exception e) {
            log.error("获取----->{}缓存出错", key);
        }
        return null;
    }

    @Override
    public Object removeObject(Object key) {
        if (null != key) {
            return redisTemplate.delete(String.valueOf(key));
        }
        return null;
    }

    @Override
    public void clear() {
        log.debug("清空缓存");
        // Matches keys that contain a colon followed by the id; for example, id Mapper matches
        // x:Mapper.select. Keys stored without that form are neither counted nor deleted.
        Set<String> keys = redisTemplate.keys("*:" + this.id + "*");
        if (!CollectionUtils.isEmpty(keys)) {
            redisTemplate.delete(keys);
        }
    }

    @Override
    public int getSize() {
        Set<String> keys = redisTemplate.keys("*:" + this.id + "*");
        // A null key set counts as zero.
        Long size = null == keys ? null : (long) keys.size();
        if (null != size) {
            return size.intValue();
        }
        return 0;
    }

    @Override
    public ReadWriteLock getReadWriteLock() {
        return this.readWriteLock;
    }

}

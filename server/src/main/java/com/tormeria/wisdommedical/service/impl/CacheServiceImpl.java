/*
 * Keeps the organ-id to hospital-area-code mapping in Redis, read one organ at a time and written
 * in bulk. Reads and writes both build keys from HOSP_AREA_CODE_KEY_PREFIX plus the organ id, so
 * getHospAreaCode finds only what batchSetHospAreaCode stored.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.service.CacheService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

@Service
public class CacheServiceImpl implements CacheService {

    private static final Logger log = LoggerFactory.getLogger(CacheServiceImpl.class);
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    private static final String HOSP_AREA_CODE_KEY_PREFIX = "hosp:area:code:";

    @Override
    public String getHospAreaCode(String organId) {
        String key = HOSP_AREA_CODE_KEY_PREFIX + organId;
        // A missing key makes the get return null, which the caller receives unchanged.
        return redisTemplate.opsForValue().get(key);
    }
    /**
     * 将全部 organId -> hospAreaCode 映射一次性批量写入 Redis
     */
    @Override
    public void batchSetHospAreaCode(Map<String, String> organToAreaMap) {
        // Keys and values are serialized up front with the template's string serializer because
        // mSet on the raw connection takes byte arrays.
        Map<byte[], byte[]> binaryMap = new HashMap<>();
        RedisSerializer<String> serializer = redisTemplate.getStringSerializer();

        organToAreaMap.forEach((organId, hospAreaCode) -> {
            String key = HOSP_AREA_CODE_KEY_PREFIX + organId;
            byte[] keyBytes = serializer.serialize(key);
            byte[] valueBytes = serializer.serialize(hospAreaCode);
            binaryMap.put(keyBytes, valueBytes);
        });

        // An empty map returns early, so no MSET with zero pairs is sent.
        if (binaryMap.isEmpty()) {
            return;
        }
        redisTemplate.execute((RedisConnection connection) -> {
            // MSET writes every pair in one command, overwriting existing keys and setting no
            // expiry.
            connection.mSet(binaryMap);  // 批量写入 Redis
            return null;
        });
    }
}

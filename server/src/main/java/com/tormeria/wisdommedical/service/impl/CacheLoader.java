/*
 * At application startup, reads every hospital area record with status 1 through the mapper and
 * turns the records into a map from hospital id, as a string, to area code. The whole map is
 * handed to the cache service in one batch call. Spring calls run once, after the context is
 * ready.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.service.CacheService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * Runs once after the Spring context has started and copies the active organ-to-area mapping from
 * the database into Redis.
 */
@Component
public class CacheLoader implements ApplicationRunner {

    private static final Logger logger = LoggerFactory.getLogger(CacheLoader.class);

    private final CacheService cacheService;
    private final HospitalAreaRecordMapper hospitalAreaRecordMapper;

    public CacheLoader(final CacheService cacheService, final HospitalAreaRecordMapper hospitalAreaRecordMapper) {
        this.cacheService = cacheService;
        this.hospitalAreaRecordMapper = hospitalAreaRecordMapper;
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // 一次性加载后，再统一写入 Redis 缓存
        Map<String, String> organToAreaMap = loadOrganToAreaMap();
        // The map is fully built before this call, so the batch write runs once, and an empty map
        // writes nothing.
        cacheService.batchSetHospAreaCode(organToAreaMap);

        // The count is the map size after filtering and merging, so it can be lower than the
        // number of rows read.
        logger.info("✅ 初始化缓存完成，共加载 {} 条 organId <-> hospAreaCode 映射", organToAreaMap.size());
    }

    /**
     * 从数据库一次性加载 HospitalAreaRecord 表中状态为 1 的 organId 到 hospitalAreaCode 映射关系
     *
     * @return Map<organId, hospitalAreaCode>
     */
    private Map<String, String> loadOrganToAreaMap() {
        // Only records with status 1 are loaded.
        List<HospitalAreaRecordEntity> mappings = hospitalAreaRecordMapper.selectAllByStatus(1);
        // A null or empty result still reaches run as an empty map, so the log reports 0.
        if (mappings == null || mappings.isEmpty()) {
            logger.warn("⚠️ 未查询到有效的 hospitalArea 记录，跳过缓存加载");
            return Collections.emptyMap();
        }

        // Records with a null area code are dropped, because toMap throws on null values. A null
        // hospital id becomes the key "unknown". If two records both have hospital id 7, with
        // codes A then B, the result is {"7": "A"}.
        return mappings.stream()
            .filter(entity -> entity.getHospitalAreaCode() != null)
            .collect(Collectors.toMap(
                entity -> Optional.ofNullable(entity.getHospitalId())
                    .map(String::valueOf)
                    .orElse("unknown"),
                HospitalAreaRecordEntity::getHospitalAreaCode,
                (existing, replacement) -> existing // 重复键保留先出现的值
            ));
    }
}

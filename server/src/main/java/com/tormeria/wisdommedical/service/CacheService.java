package com.tormeria.wisdommedical.service;

import java.util.Map;

/**
 * @ClassName: CacheService
 * @Description: 缓存层
 */
public interface CacheService {

    /**
     * 获取医院信息
     *
     * @return
     */
    String getHospAreaCode(String hospId);

    /**
     * 批量设置医院信息到缓存
     *
     * @param hospIds
     */
    void batchSetHospAreaCode(Map<String, String> hospIds);
}

/*
 * Empty MyBatis-Plus mapper: every method for HisBusinessConfigEntity comes from BaseMapper.
 */
package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.HisBusinessConfigEntity;

public interface HisBusinessConfigMapper extends BaseMapper<HisBusinessConfigEntity> {
}

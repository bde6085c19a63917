/*
 * Declares no methods of its own; every operation on HisBusinessUrlEntity is inherited from
 * MyBatis-Plus BaseMapper.
 */
package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.HisBusinessUrlEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface HisBusinessUrlEntityMapper extends BaseMapper<HisBusinessUrlEntity> {
}

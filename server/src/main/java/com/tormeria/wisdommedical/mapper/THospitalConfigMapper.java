package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.THospitalConfig;

/**
 * <p>
 * 医院配置表 Mapper 接口
 * </p>
 *
 */
public interface THospitalConfigMapper extends BaseMapper<THospitalConfig> {

}

package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.CheckInfo;

/**
 * 检查单据Mapper
 */
public interface CheckInfoMapper  extends BaseMapper<CheckInfo> {

}

package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.TDeptRecord;

/**
 * <p>
 * 科室变更记录表 Mapper 接口
 * </p>
 *
 */
public interface TDeptRecordMapper extends BaseMapper<TDeptRecord> {

}

package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.TDeptCategory;

/**
 * <p>
 * 科室类型表 Mapper 接口
 * </p>
 *
 */
public interface TDeptCategoryMapper extends BaseMapper<TDeptCategory> {

}

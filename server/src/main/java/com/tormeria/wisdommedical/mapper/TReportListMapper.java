package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.TReportList;

/**
 * <p>
 * 检验内容 Mapper 接口
 * </p>
 *
 */
public interface TReportListMapper extends BaseMapper<TReportList> {

}

package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.TReportInfo;

/**
 * <p>
 * 患者检查项信息 Mapper 接口
 * </p>
 *
 */
public interface TReportInfoMapper extends BaseMapper<TReportInfo> {

}

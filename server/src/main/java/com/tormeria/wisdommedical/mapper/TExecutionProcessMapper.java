package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.TExecutionProcess;

/**
 * <p>
 * 执行流程 Mapper 接口
 * </p>
 *
 */
public interface TExecutionProcessMapper extends BaseMapper<TExecutionProcess> {

}

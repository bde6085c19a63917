package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.wisdommedical.model.TExecutionProcess;

/**
 * @Description: 执行过程服务层
 */
public interface TExecutionProcessService extends IService<TExecutionProcess> {
}

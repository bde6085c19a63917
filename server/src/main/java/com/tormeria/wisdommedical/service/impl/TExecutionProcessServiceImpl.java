package com.tormeria.wisdommedical.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.wisdommedical.mapper.TExecutionProcessMapper;
import com.tormeria.wisdommedical.model.TExecutionProcess;
import com.tormeria.wisdommedical.service.TExecutionProcessService;

import org.springframework.stereotype.Service;

/**
* @description 针对表【t_execution_process】的数据库操作Service实现
*/
@Service
public class TExecutionProcessServiceImpl extends ServiceImpl<TExecutionProcessMapper, TExecutionProcess>
    implements TExecutionProcessService{

}

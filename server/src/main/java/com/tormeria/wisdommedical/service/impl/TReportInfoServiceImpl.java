package com.tormeria.wisdommedical.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.wisdommedical.mapper.TReportInfoMapper;
import com.tormeria.wisdommedical.model.TReportInfo;
import com.tormeria.wisdommedical.service.TReportInfoService;

import org.springframework.stereotype.Service;

/**
* @description 针对表【t_report_info】的数据库操作Service实现
*/
@Service
public class TReportInfoServiceImpl extends ServiceImpl<TReportInfoMapper, TReportInfo>
    implements TReportInfoService{

}

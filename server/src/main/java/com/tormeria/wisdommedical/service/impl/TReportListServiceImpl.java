package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.service.TReportListService;

import org.springframework.stereotype.Service;

/**
* @description 针对表【t_report_list】的数据库操作Service实现
*/
@Service
public class TReportListServiceImpl implements TReportListService{

}

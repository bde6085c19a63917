/*
 * Inherits the MyBatis-Plus IService CRUD methods for TReportInfo and adds none.
 */
package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.wisdommedical.model.TReportInfo;

public interface TReportInfoService extends IService<TReportInfo> {
}

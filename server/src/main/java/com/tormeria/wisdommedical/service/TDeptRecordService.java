/*
 * Inherits the MyBatis-Plus IService CRUD methods for TDeptRecord and adds none.
 */
package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.wisdommedical.model.TDeptRecord;

public interface TDeptRecordService extends IService<TDeptRecord> {
}

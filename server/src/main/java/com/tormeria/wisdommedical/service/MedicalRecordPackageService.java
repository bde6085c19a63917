/*
 * Inherits the MyBatis-Plus IService CRUD methods for MedicalRecordPackageEntity and adds none.
 */
package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;

public interface MedicalRecordPackageService extends IService<MedicalRecordPackageEntity> {
}

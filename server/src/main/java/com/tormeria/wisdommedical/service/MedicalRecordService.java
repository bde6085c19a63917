/*
 * Declares record and prescription lookups that share one MedicalRecordReqVo request type and each
 * return an untyped BaseResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.MedicalRecordReqVo;

/**
 * 患者病历、处方查询
 */
public interface MedicalRecordService {

    BaseResponse getMedicalRecord(MedicalRecordReqVo medicalRecordReqVo);

    BaseResponse getMedicalPrescription(MedicalRecordReqVo medicalRecordReqVo);
}

package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.PatientViewEntity;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PatientViewMapper {
    /**
     * 查询数字卡信息
     * @param idCard 身份证
     * @return 卡片信息
     */
    PatientViewEntity getCardServiceByPatientId(@Param("patientId") String idCard);

    /**
     * 查询 患者基本信息
     * @param idCard 身份证
     * @return 患者信息
     */
    PatientViewEntity getUcDocterById(@Param("id") String idCard);
}

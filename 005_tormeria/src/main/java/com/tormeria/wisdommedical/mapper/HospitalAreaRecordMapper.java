/*
 * Maps hospital area records with MyBatis. It offers primary-key CRUD plus single-record lookups
 * by hospital code or hospital id, each returning null when no row matches.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface HospitalAreaRecordMapper {
    int deleteByPrimaryKey(Long id);

    int insert(HospitalAreaRecordEntity record);

    int insertSelective(HospitalAreaRecordEntity record);

    HospitalAreaRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(HospitalAreaRecordEntity record);

    int updateByPrimaryKey(HospitalAreaRecordEntity record);

    /**
     * Throws if the code matches several rows, so a hospital code must identify at most one area.
     */
    HospitalAreaRecordEntity selectOneByhospitalCode(@Param("hospitalCode") String hospitalCode);

    HospitalAreaRecordEntity selectByHospitalId(@Param("hospitalId") String hospitalId);
}

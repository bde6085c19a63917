/*
 * MyBatis mapper contract for hospital area records: CRUD by primary key, and lookups by hospital
 * code, hospital id or an integer status.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface HospitalAreaRecordMapper {

    int deleteByPrimaryKey(Long id);

    int insert(HospitalAreaRecordEntity record);

    int insertSelective(HospitalAreaRecordEntity record);

    HospitalAreaRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(HospitalAreaRecordEntity record);

    int updateByPrimaryKey(HospitalAreaRecordEntity record);

    /**
     * A single-entity return makes MyBatis throw when the code matches more than one row; no match
     * yields null.
     */
    HospitalAreaRecordEntity selectOneByhospitalCode(@Param("hospitalCode") String hospitalCode);

    /**
     * 根据院区id 查询院区信息
     * @param hospitalId
     * @return
     */
    HospitalAreaRecordEntity selectByHospitalId(@Param("hospitalId") String hospitalId);

    List<HospitalAreaRecordEntity> selectAllByStatus(int st);
}

/*
 * Provides primary-key CRUD for inpatient records through MyBatis, with no other lookups. Writes
 * report how many rows they changed.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientRecordEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InpatientRecordEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(InpatientRecordEntity record);

    int insertSelective(InpatientRecordEntity record);

    InpatientRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(InpatientRecordEntity record);

    int updateByPrimaryKey(InpatientRecordEntity record);
}

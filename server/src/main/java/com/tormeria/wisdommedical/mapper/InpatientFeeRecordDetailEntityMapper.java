/*
 * Provides primary-key CRUD for inpatient fee record detail rows through MyBatis. The select
 * returns null for an unknown id, and writes return changed-row counts.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientFeeRecordDetailEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InpatientFeeRecordDetailEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(InpatientFeeRecordDetailEntity record);

    int insertSelective(InpatientFeeRecordDetailEntity record);

    InpatientFeeRecordDetailEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(InpatientFeeRecordDetailEntity record);

    int updateByPrimaryKey(InpatientFeeRecordDetailEntity record);
}

/*
 * Provides primary-key CRUD for inpatient fee records through MyBatis. Each write returns how many
 * rows it affected, so 0 means no match.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientFeeRecordEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InpatientFeeRecordEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(InpatientFeeRecordEntity record);

    int insertSelective(InpatientFeeRecordEntity record);

    InpatientFeeRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(InpatientFeeRecordEntity record);

    int updateByPrimaryKey(InpatientFeeRecordEntity record);
}

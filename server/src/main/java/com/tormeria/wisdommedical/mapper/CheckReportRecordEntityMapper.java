/*
 * Provides primary-key CRUD for check report records through MyBatis, with no lookup other than by
 * id. Writes return how many rows changed.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.CheckReportRecordEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CheckReportRecordEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(CheckReportRecordEntity record);

    int insertSelective(CheckReportRecordEntity record);

    CheckReportRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(CheckReportRecordEntity record);

    int updateByPrimaryKey(CheckReportRecordEntity record);
}

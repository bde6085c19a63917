/*
 * Provides primary-key CRUD for check report detail records through MyBatis. The select returns
 * null when no row has the id, and writes return affected-row counts.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.CheckReportRecordDetailEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CheckReportRecordDetailEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(CheckReportRecordDetailEntity record);

    int insertSelective(CheckReportRecordDetailEntity record);

    CheckReportRecordDetailEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(CheckReportRecordDetailEntity record);

    int updateByPrimaryKey(CheckReportRecordDetailEntity record);
}

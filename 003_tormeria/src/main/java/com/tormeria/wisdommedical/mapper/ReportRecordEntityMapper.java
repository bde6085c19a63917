/*
 * Declares MyBatis persistence operations for report records keyed by a Long id; int results are
 * affected row counts.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ReportRecordEntity;

public interface ReportRecordEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(ReportRecordEntity record);

    int insertSelective(ReportRecordEntity record);

    /**
     * Returns null when no row matches the id.
     */
    ReportRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ReportRecordEntity record);

    int updateByPrimaryKey(ReportRecordEntity record);

}

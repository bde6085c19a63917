/*
 * Declares MyBatis operations on schedule detail records: primary-key CRUD plus lookups and
 * updates by HIS schedule id, organ code, start time or hospital code. Multi-argument methods bind
 * each argument by its @Param name, so the mapped SQL depends on those names and not on argument
 * position.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDetailDTO;
import com.tormeria.wisdommedical.pojo.dto.UpdateScheduleDetailDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ScheduleDetailRecordMapper {
    int deleteByPrimaryKey(Long id);

    int insert(ScheduleDetailRecordEntity record);

    int insertSelective(ScheduleDetailRecordEntity record);

    ScheduleDetailRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ScheduleDetailRecordEntity record);

    int updateByPrimaryKey(ScheduleDetailRecordEntity record);

    int updateByScheduleHisIdAndTime(@Param("hisScheduleId") String hisScheduleId,
                                     @Param("startTime") String startTime,
                                     @Param("organCode") String organCode);

    /**
     * Returns one record or null; MyBatis throws if the query yields more than one row.
     */
    ScheduleDetailRecordEntity selectByScheduleDetail(ScheduleDetailDTO scheduleDetailDTO);

    int updateAbleStatus(@Param("hospitalCode") String hospitalCode);

    List<ScheduleDetailRecordEntity> selectByHisScheduleId(@Param("hisScheduleId") String hisScheduleId,
                                                           @Param("organCode") String organCode);

    /**
     * Takes the same three values as updateByScheduleHisIdAndTime but in a different order, so
     * callers must follow this method's own order.
     */
    void updateByScheduleHisIdAndStartTime(@Param("hisScheduleId") String hisScheduleId,
                                           @Param("organCode") String organCode,
                                           @Param("startTime") String startTime);

    int updateByGetScheduleResItems(UpdateScheduleDetailDTO updateScheduleDetailDTO);
}

/*
 * Declares the MyBatis operations for schedule detail records, which are looked up and updated by
 * HIS schedule id together with organ code and sometimes start time. It also covers primary-key
 * CRUD, DTO-driven select and update, and batch insert.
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

    /**
     * The argument named hospitalCode is bound as organCode, and start time comes second here but
     * third in the later start-time update.
     */
    int updateByScheduleHisIdAndTime(@Param("hisScheduleId") String scheduleHisId, @Param("startTime") String startTime, @Param("organCode") String hospitalCode);

    ScheduleDetailRecordEntity selectByScheduleDetail(ScheduleDetailDTO getScheduleByIdDTO);

    /**
     * Overloaded below with a hospital-scoped form; MyBatis keys statements by method name, so
     * both overloads share one mapped statement.
     */
    int updateAbleStatus();

    /**
     * @param hospitalCode
     * @return
     */
    int updateAbleStatus(@Param("hospitalCode") String hospitalCode);

    List<ScheduleDetailRecordEntity> selectByHisScheduleId(@Param("hisScheduleId") String hisScheduleId, @Param("organCode") String hospitalCode);

    void updateByScheduleHisIdAndStartTime(@Param("hisScheduleId") String scheduleHisId,
                                           @Param("organCode") String organCode,@Param("startTime") String startTime);

    int updateByGetScheduleResItems(UpdateScheduleDetailDTO getScheduleResItem);

    /**
     * Binds the list under the name list for iteration.
     */
    int insertPlanList(@Param("list") List<ScheduleDetailRecordEntity> list);

}

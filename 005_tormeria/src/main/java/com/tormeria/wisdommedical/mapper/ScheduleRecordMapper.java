/*
 * Declares the MyBatis data-access operations for schedule records: single-row CRUD by primary
 * key, lookups by hospital or organ code, department, doctor and date, a paged query, and a batch
 * write of a list. Multi-argument methods name each argument with @Param so the mapped statements
 * refer to those names. Methods taking one object, such as the request and DTO types, pass that
 * object itself as the statement parameter.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDoctorDTO;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ManageDocSchedulePageVoReq;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ScheduleRecordMapper {
    int deleteByPrimaryKey(Long id);

    int insert(ScheduleRecordEntity record);

    int insertSelective(ScheduleRecordEntity record);

    ScheduleRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ScheduleRecordEntity record);

    int updateByPrimaryKey(ScheduleRecordEntity record);

    ScheduleRecordEntity selectByScheduleIdAndHospitalCode(@Param("hospitalCode") String hospitalCode, @Param("scheduleHisId") String scheduleHisId);

    ScheduleRecordEntity selectByHospCodeAndDateAndDeptCodeAndDocCode(@Param("hospitalCode") String hospitalCode, @Param("deptCode") String deptCode, @Param("docCode") String docCode, @Param("scheduleDate") String scheduleDate,@Param("scheduleRange") String scheduleRange);

    /**
     * Takes no arguments, so no scope can be given by the caller; the returned int is the
     * affected-row count.
     */
    int updateAbleStatus();

    int updateByhospitalCodeAndscheduleHisId(@Param("hospitalCode")String hospitalCode, @Param("scheduleHisId")String scheduleHisId);

    int updateByScheduleHisId(@Param("scheduleHisId")String scheduleHisId);

    /**
     * The Java parameter named date is bound as scheduleDate, the name the statement must use.
     */
    List<ScheduleRecordEntity> selectByDocCodeAndDate(@Param("organCode")String organCode, @Param("docCode")String docCode, @Param("scheduleDate")String date);

    List<ScheduleRecordEntity> selectRecommendedDoctor(@Param("doctorCode") String doctorCode,@Param("deptCode") String deptCode, @Param("organCode")String organCode);

    List<ScheduleRecordEntity> selectByDocCode(@Param("organCode")String organCode, @Param("docCode")String docCode, @Param("orderByFlag")String orderByFlag);

    /**
     * Returns a PageHelper Page, so when paging is active the caller gets the total count along
     * with the rows.
     */
    Page<ScheduleRecordEntity> selectPageByOrganCode(ManageDocSchedulePageVoReq manageDocSchedulePageVoReq);

    ScheduleRecordEntity selectBySysScheduleId(@Param("sysScheduleId") String sysScheduleId);

    List<ScheduleRecordEntity> selectByGetScheduleDTO(GetScheduleDTO getScheduleDTO);

    /**
     * Declared void, so callers cannot learn how many rows the update touched.
     */
    void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq reqVo);

    List<ScheduleDoctorDTO> selectByHospitalCodeAndDeptCode(@Param("hospitalCode")String hospitalCode, @Param("deptCode")String deptCode);

    /**
     * The whole list is bound under the name list for the statement to iterate over.
     */
    int insertOrUpdatePlanList(@Param("list") List<ScheduleRecordEntity> list);
}

/*
 * Declares MyBatis operations on schedule records: primary-key CRUD, single-record lookups by
 * hospital, department, doctor, date and range, list queries by doctor or department, a paged
 * query, and bulk status updates. Arguments marked with @Param are referenced by those names in
 * the mapped statements, while single-object arguments expose their properties by name.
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

    /**
     * Hospital code comes first and schedule HIS id second; both are Strings, so swapping them at
     * a call site still compiles but queries with the wrong values.
     */
    ScheduleRecordEntity selectByScheduleIdAndHospitalCode(@Param("hospitalCode") String hospitalCode, @Param("scheduleHisId") String scheduleHisId);

    /**
     * Returns a single record or null; MyBatis throws if more than one row matches.
     */
    ScheduleRecordEntity selectByHospCodeAndDateAndDeptCodeAndDocCode(@Param("hospitalCode") String hospitalCode,
                                                                      @Param("deptCode") String deptCode,
                                                                      @Param("docCode") String docCode,
                                                                      @Param("scheduleDate") String scheduleDate,
                                                                      @Param("scheduleRange") String scheduleRange);

    int updateAbleStatus(@Param("hospitalCode") String hospitalCode);

    int updateByhospitalCodeAndscheduleHisId(@Param("hospitalCode") String hospitalCode,
                                             @Param("scheduleHisId") String scheduleHisId);

    int updateByScheduleHisId(@Param("scheduleHisId") String scheduleHisId);

    List<ScheduleRecordEntity> selectByDocCodeAndDate(@Param("organCode") String organCode,
                                                      @Param("docCode") String docCode,
                                                      @Param("scheduleDate") String scheduleDate);

    /**
     * The Java parameter departmentCode is bound as deptCode, so the statement sees deptCode.
     */
    List<ScheduleRecordEntity> selectRecommendedDoctor(@Param("doctorCode") String doctorCode,
                                                       @Param("deptCode")String departmentCode,
                                                       @Param("organCode")String organCode);

    List<ScheduleRecordEntity> selectByDocCode(@Param("organCode") String organCode,
                                               @Param("docCode") String docCode,
                                               @Param("orderByFlag")String orderByFlag);

    /**
     * Returns a PageHelper Page; paging and the total count apply only when PageHelper.startPage
     * is called on the same thread just before this query.
     */
    Page<ScheduleRecordEntity> selectPageByOrganCode(ManageDocSchedulePageVoReq pageVoReq);

    ScheduleRecordEntity selectBySysScheduleId(@Param("sysScheduleId") String sysScheduleId);

    List<ScheduleRecordEntity> selectByGetScheduleDTO(GetScheduleDTO getScheduleDTO);

    /**
     * Returns nothing, so callers cannot tell how many rows changed.
     */
    void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq req);

    List<ScheduleDoctorDTO> selectByHospitalCodeAndDeptCode(@Param("hospitalCode") String hospitalCode, @Param("deptCode") String deptCode);

    /**
     * The whole list is bound under the name list for a single mapped call.
     */
    int insertOrUpdatePlanList(@Param("list") List<ScheduleRecordEntity> scheduleRecordList);

}

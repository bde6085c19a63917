package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDoctorDTO;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ManageDocSchedulePageVoReq;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * (ScheduleRecordEntity)表数据库访问层
 */
@Mapper
public interface ScheduleRecordMapper {

    /**
     * 删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteByPrimaryKey(Long id);

    /**
     * 新增数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insert(ScheduleRecordEntity record);

    /**
     * 新增数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insertSelective(ScheduleRecordEntity record);

    /**
     * 通过主键查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    ScheduleRecordEntity selectByPrimaryKey(Long id);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKeySelective(ScheduleRecordEntity record);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKey(ScheduleRecordEntity record);

    /**
     * @param hospitalCode
     * @param scheduleHisId
     * @return
     */
    ScheduleRecordEntity selectByScheduleIdAndHospitalCode(@Param("hospitalCode") String hospitalCode, @Param("scheduleHisId") String scheduleHisId);

    /**
     * @param hospitalCode
     * @param deptCode
     * @param docCode
     * @param scheduleDate
     * @param scheduleRange
     * @return
     */
    ScheduleRecordEntity selectByHospCodeAndDateAndDeptCodeAndDocCode(@Param("hospitalCode") String hospitalCode, @Param("deptCode") String deptCode, @Param("docCode") String docCode, @Param("scheduleDate") String scheduleDate, @Param("scheduleRange") String scheduleRange);

    /**
     * @param hospitalCode
     * @return
     */
    int updateAbleStatus(@Param("hospitalCode") String hospitalCode);

    /**
     * @param hospitalCode
     * @param scheduleHisId
     * @return
     */
    int updateByhospitalCodeAndscheduleHisId(@Param("hospitalCode") String hospitalCode, @Param("scheduleHisId") String scheduleHisId);

    /**
     * @param scheduleHisId
     * @return
     */
    int updateByScheduleHisId(@Param("scheduleHisId") String scheduleHisId);

    /**
     * 根据医生code和日期获取排班信息
     *
     * @param organCode
     * @param docCode
     * @param date
     * @return
     */
    List<ScheduleRecordEntity> selectByDocCodeAndDate(@Param("organCode") String organCode, @Param("docCode") String docCode, @Param("scheduleDate") String date);


    /**
     * 最近0-6天排班信息查询
     *
     * @param doctorCode
     * @param deptCode
     * @param organCode
     * @return
     */
    List<ScheduleRecordEntity> selectRecommendedDoctor(@Param("doctorCode") String doctorCode, @Param("deptCode") String deptCode, @Param("organCode") String organCode);

    /**
     * 查询排班信息
     *
     * @param organCode
     * @param docCode
     * @param orderByFlag Y 按照开始时间asc
     * @return
     */
    List<ScheduleRecordEntity> selectByDocCode(@Param("organCode") String organCode, @Param("docCode") String docCode, @Param("orderByFlag") String orderByFlag);

    /**
     * 分页查询平台排班
     *
     * @param reqVo
     * @return
     */
    Page<ScheduleRecordEntity> selectPageByOrganCode(ManageDocSchedulePageVoReq reqVo);

    /**
     * Returns null when no schedule has this id, and more than one match makes MyBatis throw.
     */
    ScheduleRecordEntity selectBySysScheduleId(@Param("sysScheduleId") String sysScheduleId);

    /**
     * Every filter comes from the DTO's properties.
     */
    List<ScheduleRecordEntity> selectByGetScheduleDTO(GetScheduleDTO getScheduleDTO);

    /**
     * Returns nothing, so a caller cannot tell whether any schedule row was updated.
     */
    void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq reqVo);

    List<ScheduleDoctorDTO> selectByHospitalCodeAndDeptCode(@Param("hospitalCode") String hospitalCode,
                                                            @Param("deptCode") String deptCode);

    /**
     * @param planArr
     * @return
     */
    int insertOrUpdatePlanList(@Param("list") List<ScheduleRecordEntity> planArr);
}

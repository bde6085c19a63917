/*
 * Declares the MyBatis data-access contract for appointment records. Each method is bound by name
 * to a SQL statement, and the @Mapper annotation lets the framework generate the implementation.
 * Records can be looked up by primary key, appointment ids, admission id, payment transaction id
 * or receipt ids. The contract also covers per-patient and per-doctor counts, status updates and
 * organisation-level statistics. Where @Param is present, the SQL sees the annotation's name, not
 * the Java parameter name.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.dto.SyncAppointRecordDTO;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOrderRecordReqVo;
import com.github.pagehelper.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 预约记录表数据库访问层
 *
 */
@Mapper
public interface AppointmentRecordMapper {

    AppointmentRecordEntity checkHealth();

    int deleteByPrimaryKey(Long id);

    int insert(AppointmentRecordEntity record);

    int insertSelective(AppointmentRecordEntity record);

    AppointmentRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(AppointmentRecordEntity record);

    int updateByPrimaryKey(AppointmentRecordEntity record);

    AppointmentRecordEntity selectByAppointId(@Param("appointmentId") String appointmentId);

    int updateByAppointId(SyncAppointRecordDTO syncAppointRecord);

    /**
     * The SQL receives the first argument as admId and the second as hospitalCode. The Java names
     * toString and orgAdmissions are invisible to it, so renaming them changes nothing, but
     * swapping the annotations would.
     */
    AppointmentRecordEntity selectByAdmId(@Param("admId") String toString, @Param("hospitalCode") String orgAdmissions);


    /**
     * userId is bound as patientId and departmentId as deptCode. The date is a String, so it must
     * match the format the SQL compares against.
     */
    Integer selectPatientCurrentDateSameDeptValidAppointmentCount(@Param("hospitalCode") String hospitalCode, @Param("patientId") String userId, @Param("deptCode") String departmentId, @Param("currentDate") String currentDate);

    /**
     * 查询当日患者有效预约数量
     *
     * @param hospitalCode 机构
     * @param patientId    患者Id
     * @param currentDate  当日时间
     * @return
     */
    Integer selectPatientCurrentDateValidAppointCount(@Param("hospitalCode") String hospitalCode, @Param("patientId") String patientId, @Param("currentDate") String currentDate);

    Integer selectDoctorAppointmentCount(@Param("docCode") String organCode, @Param("hospitalCode") String orgAdmissions);


    AppointmentRecordEntity selectBySysAppointId(@Param("sysAppointmentId") String sysAppointmentId);

    /**
     * orderNo is bound as payTransId. A single-entity return means MyBatis throws if more than one
     * row matches and returns null if none does.
     */
    AppointmentRecordEntity selectByPayTransId(@Param("payTransId") String orderNo);

    AppointmentRecordEntity selectByReceptId(@Param("receptId") String receptId);

    List<AppointmentRecordEntity> selectByReceptIds(List<String> receptIds);

    /**
     * The map's keys serve as the parameter names the SQL reads, so callers must use the keys that
     * statement references.
     */
    List<AppointmentRecordEntity> selectByUserIdAndStatus(Map<String, Object> map);

    List<AppointmentRecordEntity> getMyRegistrationList(@Param("params") RegisterationQueryParamsDTO params);

    /**
     * Returns void, so the affected-row count is dropped and callers cannot tell whether any
     * record matched.
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq appointmentRecord);

    void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq appointmentRecord);

    void updateDoDayAppointmentRecord(DoDayAppointmentDTO appointmentRecord);

    List<AppointmentRecordEntity> selectByUserIdAndOrganCode(@Param("userId") String userId, @Param("organCode") String organCode);

    List<PayPlatformCallBackVoRes> selectByPayPosIdAndDate(@Param("posId") String posId, @Param("tranDate") String tranDate, @Param("hospitalCode") String orgAdmissions);
    /**
     * The result is PageHelper's Page list type; paging and the total count apply only when the
     * caller starts a page before this call.
     */
    Page<AppointmentRecordEntity> selectPageByOrderRecordReqVo(OrderRecordReqVo reqVO);

    List<AppointmentRecordEntity> selectByOrderRecordReqVo(DowOrderRecordReqVo reqVO);

    List<AppointmentRecordEntity>  selectByCreateTimeAndAppointStatus(@Param("startDate") String startDate, @Param("endDate") String endDate, @Param("status") String status,@Param("transType") String transType,@Param("hospitalCode") String hospitalCode);

    AppointmentRecordEntity selectByPatientIdAndDoctorAndDept(@Param("patientId") String patientId, @Param("doctor") String doctor, @Param("deptName") String deptName);

    AppointmentRecordEntity selectByCardNoAndAdmDate(@Param("organCode") String organCode, @Param("cardNo") String cardNo);
    /**
     * The counts and sums from here on use wrapper types, so a NULL aggregate reaches the caller
     * as null, and unboxing it directly would throw.
     */
    Integer getOrderRecordTotalCount(@Param("organCode") String organCode);

    Integer getOrderRecordCancel(@Param("organCode") String organCode);

    Integer getOrderRecordReturn(@Param("organCode") String organCode);

    Double selectTotleMoneyCount(@Param("hospitalCode") String hospitalCode);

    Double selectReturnMoneyCount(@Param("hospitalCode") String hospitalCode);

    void updateAppointmentNoAndAppointmentId(AppointmentRecordEntity appointmentRecord);

    Integer getOrderealCount(@Param("hospitalCode") String hospitalCode);

    List<AppointmentRecordEntity> selectDayOrderByTakeTime(@Param("takeTimeAm") int takeTimeAm,@Param("takeTimePm") int takeTimePm,@Param("admDate") String admDate);
}

/*
 * Gives MyBatis data access to appointment records. Each method is bound by name to a mapped
 * statement in this interface's namespace, and each @Param name is the key that statement must
 * use. Beyond primary-key CRUD, it finds a record by several outside identifiers (appointment,
 * admission, receipt, payment transaction), counts valid appointments per patient, department or
 * doctor, and applies status updates from payment and cancellation flows. It also reads lists for
 * user history, date-range scans and per-organization totals. Single-entity lookups return null
 * when no row matches and throw when more than one row does.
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
import com.github.pagehelper.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AppointmentRecordMapper {

    /**
     * Takes no parameters and returns one record. Like the other single-entity selects, it throws
     * if its statement yields more than one row.
     */
    AppointmentRecordEntity checkHealth();

    int deleteByPrimaryKey(Long id);

    int insert(AppointmentRecordEntity record);

    int insertSelective(AppointmentRecordEntity record);

    AppointmentRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(AppointmentRecordEntity record);

    int updateByPrimaryKey(AppointmentRecordEntity record);

    /**
     * Keyed by the appointment id alone, with no hospital code, unlike selectByAdmId below.
     */
    AppointmentRecordEntity selectByAppointId(@Param("appointmentId") String appointmentId);

    int updateByAppointId(SyncAppointRecordDTO record);

    /**
     * Both values are bound by name, so callers must pass the hospital code as well as the
     * admission id.
     */
    AppointmentRecordEntity selectByAdmId(@Param("admId") String admId, @Param("hospitalCode") String hospitalCode);

    /**
     * 选择患者当天同科预约有效记录的数量
     * @param hospitalCode
     * @param patientId
     * @param deptCode
     * @param currentDate
     * @return
     */
    Integer selectPatientCurrentDateSameDeptValidAppointmentCount(@Param("hospitalCode") String hospitalCode,
                                                               @Param("patientId") String patientId,
                                                               @Param("deptCode") String deptCode,
                                                               @Param("currentDate") String currentDate);

    /**
     * 患者当天取号记录数量
     * @param hospitalCode
     * @param patientId
     * @param currentDate
     * @return
     */
    Integer selectPatientCurrentDateValidAppointCount(@Param("hospitalCode") String hospitalCode,
                                                   @Param("patientId") String patientId,
                                                   @Param("currentDate") String currentDate);

    /**
     * 选择号源中有效商家的预约数量
     * @param docCode
     * @param hospitalCode
     * @return Integer
     */
    Integer selectDoctorAppointmentCount(@Param("docCode") String docCode,
                                         @Param("hospitalCode") String hospitalCode);
    /**
     * Looks up by the system-side appointment id, which is separate from the appointmentId used by
     * selectByAppointId.
     */
    AppointmentRecordEntity selectBySysAppointId(@Param("sysAppointmentId") String sysAppointmentId);

    /**
     * The Java argument is bound under the lowercase name orderid, and that exact spelling is the
     * key the statement must use.
     */
    AppointmentRecordEntity selectByPkId(@Param("orderid") String orderid);

    /**
     * Looks up the record by its payment transaction id; null if none matches.
     */
    AppointmentRecordEntity selectByPayTransId(@Param("payTransId") String payTransId);

    AppointmentRecordEntity selectByReceptId(@Param("receptId") String receptId);

    /**
     * A single unannotated List argument is exposed by MyBatis as "list" (and "collection"), so
     * the statement has to refer to it by one of those names.
     */
    List<AppointmentRecordEntity> selectByReceptIds(List<String> receptIds);

    /**
     * The map's keys act as parameter names, so their spelling must match the statement; the
     * compiler checks none of them.
     */
    List<AppointmentRecordEntity> selectByUserIdAndStatus(Map<String, Object> hashMap);

    /**
     * Filter values come from the DTO's properties, read by name in the statement.
     */
    List<AppointmentRecordEntity> getMyRegistrationList(RegisterationQueryParamsDTO params);

    /**
     * Returns void, so the caller cannot tell how many records the cancellation touched.
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq item);

    /**
     * Also void, like the delayed-cancel update above, so a payment update that matches no row
     * goes unnoticed here.
     */
    void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq record);

    void updateDoDayAppointmentRecord(DoDayAppointmentDTO record);

    /**
     * 通过userId 和 机构编码 查询用户挂号记录
     * @param userId
     * @param organCode
     * @return
     */
    List<AppointmentRecordEntity> selectByUserIdAndOrganCode(@Param("userId") String userId, @Param("organCode") String organCode);

    /**
     * 通过tranDate日期 查询商户支付成功挂号记录
     * @param hospitalCode
     * @return
     */
    List<PayPlatformCallBackVoRes> selectByPayPosIdAndDate(@Param("posId") String posId ,@Param("tranDate") String tranDate, @Param("hospitalCode") String hospitalCode);

    /**
     * Returns a PageHelper Page. It is paged and carries a total only when PageHelper.startPage
     * runs on the same thread just before this call; otherwise the full result comes back.
     */
    Page<AppointmentRecordEntity> selectPageByOrderRecordReqVo(OrderRecordReqVo orderRecordReqVo);

    /**
     * Dates are passed as strings, so their format must match what the statement compares against.
     * Status, transType and hospitalCode are bound alongside them.
     */
    List<AppointmentRecordEntity> selectByCreateTimeAndAppointStatus(
            @Param("startDate") String startDate,@Param("endDate") String endDate,
            @Param("status") String status, @Param("transType") String transType,
            @Param("hospitalCode")String hospitalCode);

    /**
     * Matches by department name, not code. If the combination fits several rows, this call throws
     * rather than picking one.
     */
    AppointmentRecordEntity selectByPatientIdAndDoctorAndDept(@Param("patientId") String patientId,
                                                              @Param("doctor")String doctor,
                                                              @Param("deptName")String deptName);

    /**
     * Only the organ code and the card number are passed to the statement.
     */
    AppointmentRecordEntity selectByCardNoAndAdmDate(@Param("organCode")String organCode,
                                                     @Param("cardNo")String cardNo);

    /**
     * This count and the two below each take only the organ code and return an Integer.
     */
    Integer getOrderRecordTotalCount(@Param("organCode")String organCode);


    Integer getOrderRecordCancel(@Param("organCode")String organCode);


    Integer getOrderRecordReturn(@Param("organCode")String organCode);

}

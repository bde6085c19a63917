/*
 * Defines the MyBatis mapper for appointment records. It provides primary-key CRUD, lookups by
 * appointment, admission, receipt, payment and card identifiers, status and payment-field updates,
 * counts used to check per-day and per-doctor appointments, and paged or export queries for order
 * records. Multi-argument methods name each argument with @Param, and those names are what the
 * statements bind. Single-object methods bind the object's properties directly.
 * selectPageByOrderRecordReqVo returns a PageHelper Page, which is populated with paging data only
 * when PageHelper.startPage was called earlier on the same thread.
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
import com.tormeria.wisdommedical.pojo.vo.DowOrderRecordReqVo;
import com.github.pagehelper.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AppointmentRecordMapper {
    /**
     * 数据库连接检查接口
     *
     * @return
     */
    AppointmentRecordEntity checkHealth();

    /**
     * The returned int is the affected row count, so 0 means no row had that id.
     */
    int deleteByPrimaryKey(Long id);

    int insert(AppointmentRecordEntity record);

    int insertSelective(AppointmentRecordEntity record);

    /**
     * Methods with a single-entity return go through MyBatis selectOne. A missing row gives null,
     * and more than one matching row throws TooManyResultsException.
     */
    AppointmentRecordEntity selectByPrimaryKey(Long id);

    /**
     * Returns the number of rows updated.
     */
    int updateByPrimaryKeySelective(AppointmentRecordEntity record);

    int updateByPrimaryKey(AppointmentRecordEntity record);

    /**
     * 按主键更新状态、备注和更新时间,仅当记录仍为待支付时
     * @return 更新的行数,0 表示记录已不是待支付
     */
    int updateWaitPayByPrimaryKey(AppointmentRecordEntity record);

    AppointmentRecordEntity selectByAppointId(@Param("appointmentId") String appointmentId);

    int updateByAppointId(SyncAppointRecordDTO syncAppointRecord);

    int updateBySysAppointId(SyncAppointRecordDTO syncAppointRecord);

    /**
     * The lookup is by admId together with hospitalCode.
     */
    AppointmentRecordEntity selectByAdmId(@Param("admId") String admId, @Param("hospitalCode") String hospitalCode);


    /**
     *  查询患者当天同科室下是否有预约信息
     * @param hospitalCode
     * @param patientId
     * @param deptCode
     * @param currentDate
     * @return
     */
    Integer selectPatientCurrentDateSameDeptValidAppointmentCount(@Param("hospitalCode") String hospitalCode, @Param("patientId") String patientId, @Param("deptCode") String deptCode , @Param("currentDate") String currentDate);

    /**
     *  查询患者当日预约信息的预约数量
     * @param hospitalCode
     * @param patientId
     * @param currentDate
     * @return
     */
    Integer selectPatientCurrentDateValidAppointCount(@Param("hospitalCode") String hospitalCode, @Param("patientId") String patientId, @Param("currentDate") String currentDate);

    /**
     * @Description: 根据医生编码，查询当天的预约单（加号预约单）
     * @Param: [docCode, startDate, endDate]
     * @return: java.lang.Integer
     */
    Integer selectAppendRegistCount(@Param("docCode") String docCode, @Param("startDate") String startDate,
                                    @Param("endDate") String endDate);

    /**
     * 查询医生当天的预约数量
     * @param docCode
     * @param hospitalCode
     * @return
     */
    Integer selectDoctorAppointmentCount(@Param("docCode") String docCode,@Param("hospitalCode") String hospitalCode);


    //查询his侧的系统订单号
    AppointmentRecordEntity selectBySysAppointId(@Param("sysAppointmentId") String sysAppointmentId);

    /**
     * Returns null when no row matches; more than one match throws TooManyResultsException.
     */
    AppointmentRecordEntity  selectByPayTransId(@Param("payTransId") String payTransId);

    AppointmentRecordEntity  selectByReceptId(@Param("receptId") String receptId);

    /**
     * The un-annotated List parameter is exposed to MyBatis under the name "list".
     */
    List<AppointmentRecordEntity>  selectByReceptIds(List<String> receptIds);


    /**
     * 获取病人的挂号记录
     * @return
     */
    List<AppointmentRecordEntity> selectByUserIdAndStatus(Map<String,Object> map);


    List<AppointmentRecordEntity> getMyRegistrationList(RegisterationQueryParamsDTO queryParams);

    /**
     * This method and the two update methods below return void, so callers cannot see how many
     * rows changed.
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq req);

    void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq req);

    void updateDoDayAppointmentRecord(DoDayAppointmentDTO appointmentRecordVoReq);

    //根据用户id查询所有的就诊就记录
    List<AppointmentRecordEntity> selectByUserIdAndOrganCode(@Param("userId") String userId, @Param("organCode") String organCode);

    /**
     * Results map to callback VOs rather than entities.
     */
    List<PayPlatformCallBackVoRes> selectByPayPosIdAndDate(@Param("posId") String posId, @Param("tranDate") String tranDate, @Param("hospitalCode") String hospitalCode);

    /**
     * 查询全部订单记录
     * @param orderRecordReqVo
     * @return
     */
    Page<AppointmentRecordEntity> selectPageByOrderRecordReqVo(OrderRecordReqVo orderRecordReqVo);

    /**
     * 查询条件下载excel
     * @param reqVo
     * @return
     */
    List<AppointmentRecordEntity> selectByOrderRecordReqVo(DowOrderRecordReqVo reqVo);

    /**
     *
     * @param startDate
     * @param endDate
     * @param status
     * @param transType
     * @param hospitalCode
     * @return
     */
    List<AppointmentRecordEntity> selectByCreateTimeAndAppointStatus(@Param("startDate") String startDate, @Param("endDate") String endDate, @Param("status") String status, @Param("transType") String transType, @Param("hospitalCode") String hospitalCode);

    /**
     * 根据患者id、医生和科室查询预约记录
     * @param patientId
     * @param doctor
     * @param deptName
     * @return
     */
    AppointmentRecordEntity selectByPatientIdAndDoctorAndDept(@Param("patientId") String patientId, @Param("doctor") String doctor, @Param("deptName") String deptName);

    /**
     * 获取当前时间判断是否有记录
     * @param organCode
     * @param cardNo
     * @return
     */
    AppointmentRecordEntity selectByCardNoAndAdmDate(@Param("organCode") String organCode, @Param("cardNo") String cardNo);

    /**
     * This and the following count queries return boxed Integer, so a null result must be handled
     * before unboxing.
     */
    Integer getOrderRecordTotalCount(@Param("organCode") String organCode);

    Integer getOrderRecordCancel(@Param("organCode") String organCode);

    Integer getOrderRecordReturn(@Param("organCode") String organCode);

    /**
     * A SQL sum over no matching rows returns NULL, which arrives here as a null Double.
     */
    Double selectTotleMoneyCount(@Param("hospitalCode")String hospitalCode);

    Double selectReturnMoneyCount(@Param("hospitalCode")String hospitalCode);

    void updateAppointmentNoAndAppointmentId(AppointmentRecordEntity appointmentRecordEntity);

    /**
     * The result is boxed, so it may be null.
     */
    Integer getOrderealCount(@Param("hospitalCode") String hospitalCode);

    /**
     * 获取预约的挂号记录上午或者下午
     * @param takeTimeAm 挂号时间 上午 1 下午2
     * @param takeTimePm 挂号时间 上午 1 下午2
     * @param admDate 就诊日期
     * @return
     */
    List<AppointmentRecordEntity> selectDayOrderByTakeTime(@Param("takeTimeAm") int takeTimeAm,@Param("takeTimePm") int takeTimePm, @Param("admDate") String admDate);

    /**
     * 根据系统订单号更新支付交易流水号
     * @param sysAppointmentId 系统订单号
     * @param payTransationId 支付交易流水号
     * @return
     */
    int updatePayTransationIdBysysId(@Param("sysAppointmentId") String sysAppointmentId, @Param("payTransationId") String payTransationId);

    /**
     * 根据系统订单号更新支付账务日期(挂号成功之日)
     * @param sysAppointmentId 系统订单号
     * @param date 日期
     * @return
     */
    int updateDate(@Param("sysAppointmentId") String sysAppointmentId, @Param("date") String date);

    /**
     * 退款查询成功后,更新该退款流水号对应挂号记录的支付状态为已退款
     * @param returnTransationId 退款流水号
     * @return
     */
    int updatePayStatus(@Param("returnTransationId") String returnTransationId);

    /**
     * 查询患者在就诊日期区间内某状态的挂号数量（到院数据对撞）
     */
    Integer selectPatientAdmDateCount(@Param("hospitalCode") String hospitalCode, @Param("patientId") String patientId,
                                      @Param("status") Integer status, @Param("startDate") String startDate, @Param("endDate") String endDate);

    /**
     * Returns a List, so no match gives an empty list rather than null.
     */
    List<AppointmentRecordEntity> selectAppointmentOrder(@Param("admDate") String admDate);

    /**
     * Returns the affected row count.
     */
    int updateAppointmentOrderStatus(AppointmentRecordEntity appointmentRecordEntity);

    List<AppointmentRecordEntity> selectAppointmentWallPayOrder(@Param("admDate") String admDate);
}

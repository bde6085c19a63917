package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;

import his.pojo.vo.appoint.CancelRegisterReq;

import java.util.List;
import java.util.Map;

/**
 * Checked failures differ by method: confirmAppointment throws ScheduleException; order creation,
 * card record lookup, detail, cancel, withdrawal and HIS pay notification throw
 * AppointmentException; nucleicAppointmentPay can also throw OutpatientPaymentException; the two
 * list queries declare plain Exception. Payment, withdrawal, return and refund calls report their
 * outcome in a BaseResponse<String>, and withdrawNumber and appointReturnNumber do both, so
 * callers must check the response and also catch the exception. Orders are addressed by a String
 * orderId, while stored records are addressed by sysAppointmentId. dayAppointmentPay,
 * nucleicAppointmentPay and appointmentPay all take the same DayAppointmentPayVoReq, so a change
 * to that request type affects every payment path. autoCancelDelayAppointment and unLock return
 * nothing, so callers get no result from them.
 */
public interface AppointmentService {

    /**
     * 确认预约
     *
     * @param confirmAppointmentVoReq
     * @return
     * @throws ScheduleException
     */
    String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVoReq) throws ScheduleException;

    /**
     * 根据订单ID获取确认预约信息
     * @param orderId
     * @return
     */
    ConfirmAppointmentVo getConfirmAppointment(String orderId);

    /**
     * 创建当日号源预约订单
     * @param dayAppointmentCreateOrderVoReq
     * @return
     * @throws AppointmentException
     */
    String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) throws AppointmentException;

    /**
     * 获取预约支付业务参数
     * @param orderId
     * @return
     */
    GetConfirmPayInfoVoRes getConfirmPayInfo(String orderId);

    /**
     * 分页获取列表数据
     * @param map
     * @param hospitalCode
     * @param userId
     * @return
     */
    List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> map, String hospitalCode, String userId) throws Exception;

    /**
     * 获取预约记录
     * @param hospitalCode
     * @param patId
     * @return
     * @throws AppointmentException
     */
    List<AppointmentRecordVo>  getAppointRecordByCardList(String hospitalCode, String patId, String cardType, String cardId) throws AppointmentException;

    /**
     * 获取我的预约列表数据
     * @param registerationQueryParamsDTO
     * @return
     */
    List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception;

    /**
     * 生成预约订单
     * @param appointmentCreateOrderVoReq
     * @return
     * @throws AppointmentException
     */
    String appointmentCreateOrder(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException;

    /**
     * 根据预约流水号获取预约记录信息
     * @param sysAppointmentId
     * @return
     */
    AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId);

    /**
     * 自动取消超时未支付的预约
     * @param updateDelayAppointmentRecordVoReq
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVoReq);

    /**
     * 当日号源订单支付
     *
     * @param dayAppointmentPayVoReq
     * @return
     */
    BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq);

    /**
     * 核酸检测订单支付
     * @param dayAppointmentPayVoReq
     * @return
     * @throws AppointmentException
     * @throws OutpatientPaymentException
     */
    BaseResponse<String> nucleicAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) throws AppointmentException, OutpatientPaymentException;

    /**
     * 预约支付
     *
     * @param dayAppointmentPayVoReq
     * @return
     */
    BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq);

    /**
     * 获取我的挂号记录详情
     * @param sysAppointmentId
     * @return
     * @throws AppointmentException
     */
    AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException;

    /**
     * 取消预约
     * @param cancelAppointmentVo
     * @throws AppointmentException
     */
    void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVo) throws AppointmentException;

    /**
     * 处理支付信息通知到his
     * @param appointmentEntity
     * @param restVo
     * @param appointPayorderEntity
     * @return
     * @throws AppointmentException
     */
    String payAppointmentPayToHis(AppointmentRecordEntity appointmentEntity, ResponseNotifyRestVo restVo,AppointmentPayorderEntity appointPayorderEntity) throws AppointmentException;

    /**
     * 退号申请
     * @param withdrawNumberVoReq
     * @throws AppointmentException
     */
    BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException;

    /**
     * 预约退号申请
     * @param withdrawNumberVoReq
     * @throws AppointmentException
     */
    BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException;

    /***
     * 预约退款
     *
     * @param orderId 订单ID
     * @return 响应信息
     */
    BaseResponse<String> appointmentRefund(String orderId);

    /**
     * 解锁订单
     * @param cancelRegisterReq
     */
    void unLock(CancelRegisterReq cancelRegisterReq);

}

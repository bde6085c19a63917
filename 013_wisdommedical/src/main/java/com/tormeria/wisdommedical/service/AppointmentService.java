/*
 * Declares the appointment-registration service contract: confirming and creating orders for
 * advance appointments and same-day slots, paying for them, taking the number, cancelling,
 * refunding and reading a patient's records. The create-order and confirm methods return a String.
 * Later steps identify an order by a String such as appointmentId, sysAppointmentId or outTradeNo.
 * Most methods declare the checked AppointmentException, but confirmAppointment declares
 * ScheduleException and getMyRegistrationList declares plain Exception. dayAppointmentPay,
 * appointmentPay, appointmentRefund and autoCancelDelayAppointment declare no checked exception,
 * so the three that return BaseResponse report failures through that response or through unchecked
 * exceptions.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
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

import java.util.List;

/**
 * @Description 预约挂号相关服务
 */
public interface  AppointmentService {

    /**
     * 确认预约
     * @return
     */
    String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException;

    /**
     * 获取预约挂号订单预确认信息
     * @param appointmentId
     * @return
     */
    ConfirmAppointmentVo getConfirmAppointment(String appointmentId);


    /**
     * 当日就诊号源预约下单
     * @param dayAppointmentCreateOrderVoReq
     * @return
     * @throws AppointmentException
     */
    String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) throws AppointmentException;

    /**
     * 获取预约挂号订单支付确认信息
     * @return
     */
    GetConfirmPayInfoVoRes getConfirmPayInfo(String appointmentId);

    /**
     * 根据就诊卡号获取预约挂号记录
     * @return
     */
    List<AppointmentRecordVo> getAppointRecordByCardList(String hosCode, String hosAreaCode, String idCard, String patientId) throws AppointmentException;

    /**
     * 获取未就诊的预约订单
     * @param queryParamsDTO
     * @return
     */
    List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO queryParamsDTO) throws Exception;

    /**
     * 创建预约订单
     * @param createOrderVoReq
     * @return
     * @throws AppointmentException
     */
    String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException;

    /**
     * 根据his订单编号获取预约挂号记录
     * @param sysAppointmentId
     * @return
     */
    AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId);

    /**
     * 延迟取号自动取消预约订单
     * @param updateDelayAppointmentRecordVoReq
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVoReq);

    /**
     * 当日就诊号源支付
     * @param dayAppointmentPayVoReq
     */
    BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq);

    /**
     * 挂号/预约 订单支付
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
     * 取消预约/当日就诊号源
     * @param cancelAppointmentVoReq   type= 1 预约  type = 2 当日就诊号源
     */
    void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq)  throws AppointmentException;

    /**
     * 取消预挂号/当日就诊号源
     * @param cancelAppointmentVoReq   type= 1 预约  type = 2 当日就诊号源
     */
    void cancelRegister(CancelAppointmentVoReq cancelAppointmentVoReq)  throws AppointmentException;



    /**
     * Pushes a paid appointment to the HIS side. Unlike the other methods it takes persistence
     * entities rather than request VOs, so the caller must already have loaded both the
     * AppointmentRecordEntity and its AppointmentPayorderEntity. The ResponseNotifyRestVo is the
     * same notification type that the PayCallBackService callbacks receive. The method returns a
     * String and declares AppointmentException.
     */
    String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecord, ResponseNotifyRestVo notifyVo, AppointmentPayorderEntity appointmentPayOrder) throws AppointmentException;

    /**
     * 取号
     * @return
     */
    BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException;

    /**
     * 支付确认接口
     * @param outTradeNo
     * @return
     */
    BaseResponse confirmPay(String outTradeNo ,String payMethodCode) throws AppointmentException;



    /**
     * 退款接口
     * @param appointmentId
     * @return
     */
    BaseResponse<String> appointmentRefund(String appointmentId);
}

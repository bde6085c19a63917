/*
 * Declares the appointment operations: confirming a schedule source, creating orders for day,
 * nucleic-acid and regular appointments, paying them, listing and viewing records, cancelling,
 * withdrawing numbers, refunding and unlocking. Results come back in mixed shapes. Some methods
 * return a plain String or entity and report failure through checked exceptions such as
 * AppointmentException. Others wrap the outcome in a BaseResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.GetAppointRecords;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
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

import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * @Description 预约服务service
 */
public interface AppointmentService {

    /**
     * 确认号源
     * @param req
     */
    String confirmAppointment(ConfirmAppointmentVo req) throws ScheduleException;

    /**
     * 获取确认号源详情
     * @param sourceId
     * @return
     */
    ConfirmAppointmentVo getConfirmAppointment(String sourceId);

    /**
     * 创建预约订单
     * @param req
     * @return
     */
    String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq req) throws Exception;

    /**
     * 核酸预约下单
     * @param req 核酸请求参数
     * @return 订单id
     */
    String nucleicAppointmentCreateOrder(DayAppointmentCreateOrderVoReq req) throws AppointmentException, OutpatientPaymentException, ParseException;

    /**
     * 获取需支付信息
     * @param orderId
     * @return
     */
    GetConfirmPayInfoVoRes getConfirmPayInfo(String orderId);

    /**
     * 获取预约记录列表
     * @param params
     */
    List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> params, String userId,String type) throws Exception;

    /**
     * Looks records up by card number, card type, patient name and phone, rather than by user id
     * as selectByUserIdAndStatus does; failures surface as AppointmentException.
     */
    List<AppointmentRecordVo> getAppointRecordByCardList(String cardNo, String cardType, String patientName, String phone) throws AppointmentException;

    /**
     * 查询我的挂号列表
     * @param registerationQueryParamsDTO
     * @return
     */
    List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception;

    /**
     * Regular-appointment counterpart of dayAppointmentCreateOrder, returning a String; it
     * declares plain Exception, so callers must handle any checked failure.
     */
    String appointmentCreateOrder(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws Exception;

    /**
     * Fetches the stored record entity keyed by the system appointment id; no checked exception is
     * declared.
     */
    AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId);

    /**
     * 自动取消延迟预约订单
     * @param updateDelayAppointmentRecordVoReq
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVoReq);

    /**
     * Pays a day-appointment order; the outcome comes back inside a BaseResponse, not through a
     * checked exception.
     */
    BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq req);

    /**
     * Builds admission items, the same GetAdmissionItems type
     * OutpatientPaymentService.getAdmission returns, from the same DayAppointmentCreateOrderVoReq
     * that dayAppointmentCreateOrder and nucleicAppointmentCreateOrder take.
     */
    List<GetAdmissionItems> nucleicAcidAppointmentRes(DayAppointmentCreateOrderVoReq req)throws Exception;

    /**
     * Regular-appointment counterpart of dayAppointmentPay, taking the same DayAppointmentPayVoReq
     * type.
     */
    BaseResponse<String> appointmentPay(DayAppointmentPayVoReq payVoReq);

    /**
     * Single registration detail looked up by order id, unlike the list queries that take filters.
     */
    AppointmentRecordDetailVo getMyRegistrationDetail(String orderId) throws AppointmentException;

    /**
     * 取消预约
     */
    void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException;


    /**
     * Needs the appointment record, the payment notification payload and the pay-order entity
     * together. A caller must therefore have loaded both entities before forwarding the payment to
     * HIS.
     */
    String payAppointmentPayToHis(AppointmentRecordEntity entity, ResponseNotifyRestVo responseNotifyRestVo, AppointmentPayorderEntity appointmentPayEntity) throws AppointmentException;

    /**
     * Shares its request type and BaseResponse<String> return with appointReturnNumber below.
     */
    BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException;

    /**
     * Same input and output shape as withdrawNumber; both can also raise AppointmentException.
     */
    BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException;

    /**
     * 预约退号
     *
     * @param payOrderId 支付订单号
     */
    BaseResponse<String> appointmentRefund(String payOrderId);

    /**
     * Takes the HIS CancelRegisterReq model directly rather than a local VO.
     */
    void unLock(CancelRegisterReq cancelRegisterReq) throws AppointmentException;

    /**
     * 查询可预约记录
     * @param getAppointRecordReq
     * @return
     */
    GetAppointRecords appointmentRecord(GetAppointRecordReq getAppointRecordReq);

    /**
     * Overload of cancelAppointment keyed by hospital code, scheduler id and patient id. It
     * returns a BaseResponse, whereas the VO-based overload returns void.
     */
    BaseResponse<String> cancelAppointment(String hospCode,String schedulerId,String patientId) throws AppointmentException;
}

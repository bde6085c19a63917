/*
 * Declares the handlers that run after a payment or refund is reported: same-day and scheduled
 * registration, nucleic tests, outpatient and inpatient deposit payments, ICBC notices, medical
 * insurance payments, card-recharge registration and medical record mailing. Most take the parsed
 * ResponseNotifyRestVo. The two Tencent insurance callbacks take the raw content String, and ICBC
 * and refund notices have their own body types. Most registration handlers report failure through
 * AppointmentException, while the outpatient, deposit and raw-content handlers declare plain
 * Exception.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.vo.ICBCNoticeBizContentVo;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredReqVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;

import java.util.List;

/**
 * 支付回调 Service
 *
 */
public interface PayCallBackService {


    /**
     * Same-day registration counterpart of appointmentCallBack, taking the same notification body
     * and exception.
     */
    void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;


    /**
     * Nucleic test payment handler; it shares the notification type and AppointmentException with
     * the registration handlers.
     */
    void nucleicPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    /**
     * 当日挂号缴费成功
     * @param responseNotifyRestVo 支付 notif体
     * @throws AppointmentException 异常
     */
    void yBdayAppointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    /**
     * 普通门挂号缴费成功
     * @param responseNotifyRestVo 支付 notif体
     * @throws AppointmentException 异常
     */
    void yBappointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;


    /**
     * Unlike the other handlers it takes no notification body: it is keyed by hospital ID and
     * hospital code and returns a list of PayPlatformCallBackVoRes.
     */
    List<PayPlatformCallBackVoRes> payPlatformCallBack(String hospitalId, String hospitalCode);

    void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception;

    /**
     * 医保门诊预缴费信息获取地址
     * @param outpatientYbPaymentCallback 医保门诊预缴费请求参数
     */
    void outpatientYbPaymentCallback(OutpatientYbPaymentCallback outpatientYbPaymentCallback) throws Exception;



    /**
     * 医保门诊预缴费信息获取地址(微信支付回调)
     */
    void outpatientYbPaymentTencentCallback(String content) throws Exception;


    /**
     * Inpatient deposit payment handler; it takes the same notification body as the registration
     * handlers but declares plain Exception.
     */
    void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception;

    /**
     * 工行支付回调
     */
    void payCallBackNotice(ICBCNoticeBizContentVo icbcNoticeBizContentVo)  ;


    /**
     * 医保挂号缴费(微信支付回调)
     */
    void appointmentYbPaymentTencentCallback(String content) throws Exception;

    /**
     * 医保挂号(就诊卡充值完成后)
     */
    BaseResponse healthRegistered(HealthRegisteredReqVo healthRegisteredReqVo) throws InHospitalException;

    /**
     * 就诊卡充值完成后办理挂号
     */
    void updateStatus(UpdateStatusVoReq updateStatusVoReq) throws AppointmentException;

    /**
     * 第三方支付并完成就诊卡充值后的当日挂号确认
     */
    void dayRegistCallBackV2(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException;

    /**
     * 预约挂号退款结果回调
     */
    void appointmentRefundCallBack(ResponseRefundNotifyRestVo responseRefundNotifyRestVo) throws AppointmentException;

    /**
     * 病历邮寄缴费回调
     * @param responseNotifyRestVo
     */
    void medicalAppointPayCallBack(ResponseNotifyRestVo responseNotifyRestVo);
}

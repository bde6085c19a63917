package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.vo.ICBCNoticeBizContentVo;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;

import java.util.List;

/**
 * 支付回调 Service
 *
 */
public interface PayCallBackService {


    /**
     * Takes the same ResponseNotifyRestVo as yBdayAppointment and may throw AppointmentException.
     */
    void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;


    void nucleicPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    /**
     * 当日挂号缴费成功
     * @param responseNotifyRestVo 支付 notif体
     * @throws AppointmentException 异常
     */
    void yBdayAppointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    /**
     * Same input and exception as yBappointment.
     */
    void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    /**
     * 普通门挂号缴费成功
     * @param responseNotifyRestVo 支付 notif体
     * @throws AppointmentException 异常
     */
    void yBappointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;


    /**
     * The only method here that takes hospital identifiers instead of a notify body, and the only
     * one that returns data.
     */
    List<PayPlatformCallBackVoRes> payPlatformCallBack(String hospitalId, String hospitalCode);

    /**
     * Declares plain Exception, unlike the appointment callbacks, which declare
     * AppointmentException.
     */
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


    void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception;

    /**
     * 工行支付回调
     */
    void payCallBackNotice(ICBCNoticeBizContentVo icbcNoticeBizContentVo)  ;


    /**
     * 医保挂号缴费(微信支付回调)
     */
    void appointmentYbPaymentTencentCallback(String content) throws Exception;
}

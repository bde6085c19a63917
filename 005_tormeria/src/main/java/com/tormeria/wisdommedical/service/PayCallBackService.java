/*
 * Declares the handlers that payment notifications are routed to. Same-day registration, advance
 * appointment, outpatient payment and inpatient deposit each take a ResponseNotifyRestVo and
 * report failure through their own checked exception. payPlatformCallBack takes a status and
 * reference number, and the two Tencent insurance notifications take a raw string and return a
 * string reply.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;

import java.util.List;

/**
 * @Description 支付回调service
 */
public interface PayCallBackService {

    /**
     * @Description 当天挂号回调
     **/
    void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws  AppointmentException;

    /**
     * @Description 预约挂号回调
     **/
    void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws  AppointmentException;


    /**
     * @Description 支付平台回调
     **/
    List<PayPlatformCallBackVoRes> payPlatformCallBack(String payStatus, String refNo);

    /**
     * @Description 门诊缴费回调
     **/
    void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo)throws OutpatientPaymentException;

    /**
     * Same shape as the other notification handlers, but it throws InHospitalException, so callers
     * that catch per handler must catch this type separately.
     */
    void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo)throws InHospitalException;

    /**
     * @Description 腾讯保险订单
     **/
    String tencentMedicalNotify(String tencentMedicalResponse);
    /**
     * @Description 腾讯保险订单(预约，挂号，取号)
     **/
    String tencentNotifyReg(String tencentMedicalResponse);


}

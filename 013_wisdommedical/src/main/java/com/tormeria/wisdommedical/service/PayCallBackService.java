/*
 * Declares the payment-platform notification handlers. Each handler takes a ResponseNotifyRestVo
 * and serves one business: same-day slots, appointments, outpatient payment or inpatient deposits.
 * Each handler declares its business's own exception type, and the two appointment handlers share
 * AppointmentException.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;

import java.util.List;

/**
 * @Description 支付回调相关接口
 */
public interface PayCallBackService {

    /**
     * 当日就诊号源支付回调
     * @param responseNotifyRestVo
     */
    void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    /**
     * 预约挂号支付回调
     * @param responseNotifyRestVo
     */
    void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    /**
     * Unlike the callbacks, this takes a start time and an end time as plain Strings, whose format
     * the signature does not fix. It returns a list of results and declares no checked exception.
     */
    List<PayPlatformCallBackVoRes> payPlatformCallBack(String startTime,String endTime);

    /**
     * 门诊缴费支付回调
     * @param responseNotifyRestVo
     */
    void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException;

    /**
     * 住院押金缴费支付回调
     * @param responseNotifyRestVo
     * @throws InHospitalException
     */
    void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException;
}

package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;

import java.util.List;

/**
 * @ClassName: PayCallBackService
 */
public interface PayCallBackService {

    /**
     * 一日门诊缴费，错峰预约缴费回调
     *
     * @param responseNotifyRestVo 延迟就诊预约支付回调更新接口
     */
    void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws  AppointmentException;

    /**
     * 核酸支付回调业务
     * @param responseNotifyRestVo
     * @throws AppointmentException
     */
    void nucleicPayCallBack(ResponseNotifyRestVo responseNotifyRestVo)throws  AppointmentException;


    /**
     * 医保错峰下单(门诊缴费)
     * @param responseNotifyRestVo
     */
    void yBdayAppointment( ResponseNotifyRestVo responseNotifyRestVo)throws  AppointmentException;


      /**
     * 预约支付回调
     *
     * @param responseNotifyRestVo -> 预约支付回调
     */
    void  appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo)throws  AppointmentException;

    /**
     * 医保预约缴费
     * @param responseNotifyRestVo
     * @throws AppointmentException
     */
    void yBappointment( ResponseNotifyRestVo responseNotifyRestVo)throws  AppointmentException;

    /**
     * 获取支付平台订单状态
     * @param hospCode 医院编码
     * @param orderNo 订单编号
     * @return 返回支付平台订单状态
     */
    List<PayPlatformCallBackVoRes> payPlatformCallBack(String hospCode,String orderNo);


    /**
     * 门诊支付回调
     * @param responseNotifyRestVo
     * @throws Exception
     */
    void outpatientPaymentCallBack( ResponseNotifyRestVo responseNotifyRestVo) throws Exception;


    /**
     * 门诊支付回调---医保
     *
     * @param outpatientYbPaymentCallback
     * @throws Exception
     */
    void outpatientYbPaymentCallback( OutpatientYbPaymentCallback outpatientYbPaymentCallback) throws Exception;


    /**
     * 住院押金预缴
     * @param responseNotifyRestVo
     * @throws Exception
     */
    void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception;


    /**
     * 病历邮寄缴费回调
     * @param responseNotifyRestVo
     */
    void medicalAppointPayCallBack(ResponseNotifyRestVo responseNotifyRestVo);
}

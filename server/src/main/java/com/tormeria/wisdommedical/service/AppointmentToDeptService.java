package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentToDeptCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;

/**
 * 预约到科室接口
 **/
public interface AppointmentToDeptService {
    /**
     * 创建预约订单
     * @param request
     * @return
     */
    String dayAppointmentCreateOrder(DayAppointmentToDeptCreateOrderVoReq request) throws AppointmentException;

    /**
     * 微信支付回调方法
     * @param request
     */
    BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq request);

    /**
     * 退号
     * @param request
     * @return
     */
    BaseResponse<String> withdrawNumber(WithdrawNumberVoReq request) throws AppointmentException;
}

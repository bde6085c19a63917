package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;

public interface PushService {
    /**
      * 预约成功推送
      * @param appointmentRecordEntity
      */
    void appointmentSuccessMsgPush(AppointmentRecordEntity appointmentRecordEntity);

    /**
      * 预约取消推送
      * @param appointmentRecordEntity
      */
    void appointmentCancelMsgPush(AppointmentRecordEntity appointmentRecordEntity);

    /**
     * 门诊缴费成功推送
     * @param opBusinessOrderEntity 当前订单
     * @param payName               缴费类型  Hos  院内  yb  医保
     */
    void outPatientSuccessMsgPush(OpBusinessOrderEntity opBusinessOrderEntity,String payName);

    /**
     * 支付宝预约推送
     * @param openId
     * @param appointmentId
     * @param name
     */
    void alipayAppointmentSuccessMsgPush(String openId, String appointmentId, String name) throws Exception;
}

package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;

/**
 * @Description 消息推送服务
 */
public interface PushService {
    /**
     * 推送挂号成功日志列表
     * @param hospitalAppointmentEntity
     */
    void hospitalAppointmentSuccess(HospitalAppointmentEntity hospitalAppointmentEntity);

    /**
     * 推送挂号失败日志列表
     * @param hospitalAppointmentEntity
     */
    void hospitalAppointmentFailure(HospitalAppointmentEntity hospitalAppointmentEntity);

    /**
     * 预约取消日志列表
     * @param hospitalAppointmentEntity
     */
    void hospitalAppointmentCancel(HospitalAppointmentEntity hospitalAppointmentEntity);


    /**
     * 预约成功公众号推送
     * @param appointmentRecordEntity
     */
    void appointmentSuccessMsgPush(AppointmentRecordEntity appointmentRecordEntity);

    /**
     * 预约取消公众号推送
     * @param appointmentRecordEntity
     */
    void appointmentCancelMsgPush(AppointmentRecordEntity appointmentRecordEntity);

    /**
     * 缴费成功公众号推送
     * @param payOrder
     * @param payType
     */
    void outPatientSuccessMsgPush(OpBusinessOrderEntity payOrder, String payType);
}

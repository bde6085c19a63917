package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.AfterConsultationVo;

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
     * 检查通知推送
     * @param appointmentRecordEntity
     */
    void inspectionNoticeMsgPush(AppointmentRecordEntity appointmentRecordEntity);

    /**
     * 诊后消息推送
     * @param afterConsultationVo
     */
    void pushAfterConsultation(AfterConsultationVo afterConsultationVo);
}

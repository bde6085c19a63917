package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;

/**
 * @Description: 消息推送服务
 **/
public interface PushService {
    /**
     * 预约挂号成功消息
     *
     * @param appointmentRecord 预约挂号记录
     */
    void appointmentSuccessMsgPush(AppointmentRecordEntity appointmentRecord);


    /**
     * 预约挂号取消消息
     *
     * @param appointmentRecord 预约挂号记录
     */
    void appointmentCancelMsgPush(AppointmentRecordEntity appointmentRecord);

    /**
     * 门诊缴费成功消息推送
     *
     * @param businessOrderEntity 缴费订单，openId
     */
    void outPatientSuccessMsgPush(OpBusinessOrderEntity businessOrderEntity, String payTime);

    /**
     * <p>功能描述：阿里能量球消息推送</p>
     *
     * @param serviceCode  消息模版id
     * @param openId      用户id
     * @param msgContent  消息内容
     */
    void aliEnergySend(String serviceCode, String openId, String msgContent);
}

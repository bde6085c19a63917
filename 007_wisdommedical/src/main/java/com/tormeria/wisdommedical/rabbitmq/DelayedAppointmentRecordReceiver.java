/*
 * Handles the delayed messages for unpaid registrations. A message is a JSON string parsed into
 * RabbitMqDelayedOrderVo, and only its system appointment id is used. That id loads the
 * appointment record from the database. Only a record still in WAIT_PAY status is cancelled,
 * through AppointmentService.cancelAppointment, using a CancelAppointmentVoReq built from the
 * record's own fields. A message that is empty or unparsable, names no stored record, or names an
 * order no longer waiting for payment is logged and dropped.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisCluster;

/**
 * @description : 处理延时队列任务
 **/
@Component
public class DelayedAppointmentRecordReceiver {
    private static final Logger log = LoggerFactory.getLogger(DelayedAppointmentRecordReceiver.class);

    /**
     * 挂号未支付自动取消
     */
    public static final int NO_PAY_AUTO_CANCEL_APPOINTMENT = 2;

    @Autowired
    private AppointmentService appointmentService;
    /**
     * The mapper gives the current stored state of the order, so the decision to cancel rests on
     * the database at delivery time and not on what the message carried when it was queued.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;
    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * This template is used only to re-publish a message whose cancel call threw.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    private static String AUTO_CANCEL = "超时未付款自动取消";

    /**
     * 自动取消
     */
    @RabbitListener(queues = {"wisdommedical.appointment.delayed.order.lyzgyy_pro"})
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) {
        // Every exception is caught and logged; a failed cancel is sent again through the delayed
        // queue and tried once more later, as long as the order still waits for payment.
        try {
            log.info("Fetch appointment info from rabbit mq： " + rabbitMqDelayedOrderVoStr);
            // A null result here stops handling below; a parse error instead throws and ends in
            // the outer catch, with no retry.
            RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = JSON.parseObject(rabbitMqDelayedOrderVoStr, RabbitMqDelayedOrderVo.class);
            if(Objects.isNull(rabbitMqDelayedOrderVo)){
                log.info("rabbitMqDelayedOrderVoStr为空");
                return;
            }
            // The record is looked up again by id, so an order paid while the message was delayed
            // is no longer WAIT_PAY and is left alone.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId
                    (rabbitMqDelayedOrderVo.getSysAppointmentId());
            if(appointmentRecordEntity == null){
                log.info("查询该挂号订单为空："+rabbitMqDelayedOrderVo.getSysAppointmentId());
                return;
            }

            log.info("查询该挂号订单为： "+JSON.toJSONString(appointmentRecordEntity));

            //判断订单状态为待付款
            if(Objects.equals(AppointmentStatusEnum.WAIT_PAY.getValue(), appointmentRecordEntity.getAppointStatus())){
                log.info("超时未付款自动取消 -> " + rabbitMqDelayedOrderVo.getSysAppointmentId());
                CancelAppointmentVoReq cancelAppointmentVoReq = new CancelAppointmentVoReq();
                // All cancel fields come from the stored record, not the message; the record's
                // channel code is passed as the request's channel name.
                cancelAppointmentVoReq.setHospitalCode(appointmentRecordEntity.getHospitalCode());
                cancelAppointmentVoReq.setChannelName(appointmentRecordEntity.getChannelCode());
                cancelAppointmentVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                try {
                    appointmentService.cancelAppointment(cancelAppointmentVoReq);
                } catch (Exception e) {
                    log.error("mq自动取消挂号异常 订单信息:{}", rabbitMqDelayedOrderVoStr, e);
                    // The original raw string is re-sent unchanged, so the next delivery parses
                    // the same id and checks the status again before trying once more.
                    RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, rabbitMqDelayedOrderVoStr);
                }
            }
        } catch (Exception e) {
            // Failures before the cancel call, and any failure while re-sending, stop here, so
            // that message is not retried.
            log.info("mq自动取消挂号异常 订单信息:{}",e);
        }
    }

}

/*
 * Consumes delayed appointment-order messages from RabbitMQ and cancels same-day registrations
 * that are still unpaid when the delay ends. Each message is a JSON RabbitMqDelayedOrderVo whose
 * orderId serves as the appointment record's primary key. The record is loaded, and
 * AppointmentService.cancelAppointment is called only if the record's status equals WAIT_PAY. A
 * missing record, or any other status, ends handling without action.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 延时处理 挂预约订单
 *
 */
@Component
public class DelayedAppointmentRecordReceiver {

    private static final Logger log = LoggerFactory.getLogger(DelayedAppointmentRecordReceiver.class);

    /** 定时取消当天挂号订单 */
    public static final int NO_PAY_AUTO_CANCEL_APPOINTMENT = 2;
    /**
     * 预约业务
     */
    @Autowired
    private AppointmentService appointmentService;

    /**
     * Used only to put a failed cancel back on the delayed queue.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;


    @RabbitListener(queues = "wisdommedical.appointment.delayed.order.jlrmyy")
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) throws AppointmentException {
        log.info("Fetch appointment info from rabbit mq： " + rabbitMqDelayedOrderVoStr);
        // fastjson maps the JSON fields onto the VO; only orderId is read from it.
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo =
                JSON.parseObject(rabbitMqDelayedOrderVoStr, RabbitMqDelayedOrderVo.class);
        String orderId = rabbitMqDelayedOrderVo.getOrderId();
        //查询该挂号订单
        AppointmentRecordEntity appointmentRecordEntity = appointmentService.getAppointmentRecordByPkId(orderId);
        if (appointmentRecordEntity == null) {
            log.info("查询该挂号订单为空：" + orderId);
            return;
        }
        log.info("查询该挂号订单为： " + JSON.toJSONString(appointmentRecordEntity));
        // Comparing intValue() on both sides avoids comparing Integer references. A paid or
        // already cancelled record falls through, so a message that arrives after payment changes
        // nothing.
        if (appointmentRecordEntity.getAppointStatus().intValue() == AppointmentStatusEnum.WAIT_PAY.getValue().intValue()) {
            // 当天订单 未付款 自动取消
            try {
                log.info("当日挂号超时未付款自动取消 -> " + orderId);
                CancelAppointmentVoReq cancelAppointmentVoReq = new CancelAppointmentVoReq();
                // cancelAppointment is keyed by sysAppointmentId, not the primary key, so the
                // value is copied from the loaded record.
                cancelAppointmentVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                appointmentService.cancelAppointment(cancelAppointmentVoReq);
            } catch (Exception e) {
                // A failed cancel is sent again through the delayed queue and tried once more
                // later, as long as the order still waits for payment.
                log.error("订单号：" + orderId + "自动取消异常", e);
                // The original JSON string is sent again unchanged, so the retry carries the same
                // orderId.
                RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, rabbitMqDelayedOrderVoStr, RabbitMqUtils.ORDER_TIME_OUT_TIME);
            }

        }
    }
}

/*
 * Schedules a per-order message for delivery about 24 hours later by publishing the order number
 * to a fixed RabbitMQ exchange and routing key with a delay header.
 */
package com.tormeria.wisdommedical.util;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Component;

@Component
public class MedicalRecordAppointmentMqUtil {

    private static final Logger log = LoggerFactory.getLogger(MedicalRecordAppointmentMqUtil.class);

    /**
     * 24小时的毫秒
     */
    public static long ORDER_TIME_OUT_TIME = TimeUnit.HOURS.toMillis(24);

    /**
     * 配置延迟队列发送信息
     */
    public void senderDelayedOrderNumber(RabbitTemplate rabbitTemplate, String orderNumber) {
        rabbitTemplate.convertAndSend("medical_record_appointment_exchange", "medical_record_appointment_key", orderNumber, message -> {
            log.info("当前病案套餐订单预计{}小时后被消费,订单编号为{}", TimeUnit.MILLISECONDS.toHours(ORDER_TIME_OUT_TIME), orderNumber);
            // The x-delay header, read by RabbitMQ's delayed-message exchange type, sets how long
            // the broker holds the message before routing it.
            message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: " + orderNumber);
            return message;
        });
    }
}

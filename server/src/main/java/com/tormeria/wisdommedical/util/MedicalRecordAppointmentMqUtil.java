/*
 * Publishes an order number to a fixed RabbitMQ exchange and routing key. It attaches an x-delay
 * header that asks for delivery after ORDER_TIME_OUT_TIME, and the caller supplies the
 * RabbitTemplate on each send.
 */
package com.tormeria.wisdommedical.util;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Component;

/**
 * @Description 病案预约服务MQ工具类
 */
@Component
public class MedicalRecordAppointmentMqUtil {
    private static final Logger log = LoggerFactory.getLogger(MedicalRecordAppointmentMqUtil.class);

    /**
     * 超时时间，单位为毫秒
     */
    public static long ORDER_TIME_OUT_TIME = 30*60*1000;

    /**
     * 发送延迟订单号消息
     */
    public void senderDelayedOrderNumber(RabbitTemplate rabbitTemplate,String orderNumber){
        /**
         * rabbitTemplate.convertAndSend(交换机名称, 路由key, 消息内容, 消息处理与自定义延迟);
         */
        rabbitTemplate.convertAndSend("medical_record_appointment_exchange", "medical_record_appointment_key", orderNumber, message -> {
            // The post-processor runs inside convertAndSend, so the field is read at send time; by
            // default 30*60*1000 = 1,800,000 ms, which toMinutes logs as 30.
            log.info("当前病案套餐订单预计"+TimeUnit.MILLISECONDS.toMinutes(ORDER_TIME_OUT_TIME)+"分钟后被消费,订单编号为"+orderNumber);
            // The x-delay header carries the delay in milliseconds; a RabbitMQ delayed-message
            // exchange reads it to hold the message before routing.
            message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: " + orderNumber);
            return message;
        });
    }
}

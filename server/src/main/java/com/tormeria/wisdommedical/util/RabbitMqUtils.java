/*
 * Static helpers that publish a string payload to a RabbitMQ exchange, each with its own fixed
 * exchange and routing key. Each attaches an x-delay header in a message post-processor, so a
 * delayed exchange holds the message before routing it. The delay is either a class constant, a
 * fixed literal or a value the caller passes. Callers supply their own RabbitTemplate, and the
 * class keeps no state beyond the two delay values.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitMqUtils {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);

    /**
     * Delay in milliseconds for the unpaid-order cancel message: 480000 ms is 8 minutes. It is
     * public and not final, so assigning it changes the delay for every later send.
     */
    public static long ORDER_TIME_OUT_TIME = Integer.toUnsignedLong(480000);

    /**
     * Push delay of 60000 ms, which is one minute.
     */
    public static final long ORDER_PUSH = Integer.toUnsignedLong(60000);
    /**
     * @description: rabbitmq 队列设置未支付订单自动取消 功能<br>
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr) {

        // Uses the same exchange and routing key as senderDelayedOrderOutTradeNoPush, so both
        // messages reach the same binding and differ only in delay.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_ymszxyy",
                "wisdommedical_appointment_delay_order_routing_key_ymszxyy",
                rabbitMqDelayedOrderVoStr, message -> {
            message.getMessageProperties().setHeader("x-delay",ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: "+rabbitMqDelayedOrderVoStr);
            return message;
        });
    }
    /**
     * 用于待确认状态订单消费（消息发送）
     * @param rabbitTemplate                   rabbitTemplate
     * @param rabbitMqDelayedOrderVoStr        json字符串
     * @param time                             过期时间
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr, long time) {
        // Unlike the two-argument overload, this sends on the pay routing key with a caller-chosen
        // delay in milliseconds.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_ymszxyy", "wisdommedical_appointment_delay_pay_routing_key_ymszxyy", rabbitMqDelayedOrderVoStr, message -> {
            log.info("订单查询待消费----->{}", rabbitMqDelayedOrderVoStr);
            message.getMessageProperties().setHeader("x-delay", time);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }

    /**
     * @description: rabbitmq 队列延迟推送订单消息<br>
     */
    public static void senderDelayedOrderOutTradeNoPush(RabbitTemplate rabbitTemplate, String orderEntity) {

        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_ymszxyy",
                "wisdommedical_appointment_delay_order_routing_key_ymszxyy",
                orderEntity, message -> {
            message.getMessageProperties().setHeader("x-delay",ORDER_PUSH);
            log.info("send message to rabbitmq: "+orderEntity);
            return message;
        });
    }

    /**
     * @description: rabbitmq 队列设置医保订单自动取消 功能<br>
     */
    public static void senderYbDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr) {

        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_ymszxyy1_pro",
                "wisdommedical_appointment_delay_order_routing_key_ymszxyy_pro",
                rabbitMqDelayedOrderVoStr, message -> {
            // Fixed delay of 600000 ms, which is ten minutes. It is sent as an Integer header
            // rather than the long used by the other methods, on a separate exchange and routing
            // key.
            message.getMessageProperties().setHeader("x-delay",Integer.valueOf("600000"));
            log.info("send message to rabbitmq: "+rabbitMqDelayedOrderVoStr);
            return message;
        });
    }

    /**
     * @description: rabbitmq 微信支付定时查询
     */
    public static void wechatPayOrderDelayQuery(RabbitTemplate rabbitTemplate, String payOrderInfoStr, long time){
        log.info("wechatPayOrderDelayQuery传入参数{}",payOrderInfoStr);

        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_ymszxyy",
                "wisdommedical_delayed_order_wechat_status_routing_key_ymszxyy",
                payOrderInfoStr, message -> {
            // time is passed through unchanged, so the caller sets how long until the status query
            // message is delivered.
            message.getMessageProperties().setHeader("x-delay", time);
            log.info("wechat pay order query,send message to rabbitmq: "+payOrderInfoStr);
            return message;
        });
    }


    /**
     * @description: rabbitmq 病案预约延迟消息
     */
    public static void medicalRecordCancelDelayQuery(RabbitTemplate rabbitTemplate, String payOrderInfoStr, long time){
        log.info("medicalRecordCancelDelayQuery传入参数{}",payOrderInfoStr);

        // Goes to its own exchange and key, apart from the appointment exchange used by the
        // methods above.
        rabbitTemplate.convertAndSend("medical_record_appointment_exchange",
                "medical_record_appointment_key",
                payOrderInfoStr, message -> {
                    message.getMessageProperties().setHeader("x-delay", time);
                    log.info("medicalRecordCancelDelayQuery,send message to rabbitmq: "+payOrderInfoStr);
                    return message;
                });
    }

}

/*
 * Sends JSON order messages to one RabbitMQ exchange with a per-message x-delay header, picking a
 * routing key for each case: pending-payment timeout, awaiting-confirmation query and refund
 * query. The two public constants give delay values in milliseconds.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * @description: rabbitMq消息封装
 */
public class RabbitMqUtils {
    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);

    /**
     * 30分钟
     */
    public static final long ORDER_TIME_OUT_TIME = Integer.toUnsignedLong(1800 * 1000);
    /**
     * 1分钟
     */
    public static final long ORDER_PUSH = Integer.toUnsignedLong(1 * 60 * 1000);

    /**
     * 用于超时待支付订单消费（消息发送）
     * @param rabbitTemplate                   rabbitTemplate
     * @param rabbitMqDelayedOrderVoStr        json字符串
     * @param time                             过期时间
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr, String time) {
        // All three senders use the same exchange; only the routing key tells the order-timeout,
        // pay and refund messages apart.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_sdy", "wisdommedical_appointment_delay_order_routing_key_sdy", rabbitMqDelayedOrderVoStr, message -> {
            // x-delay is the header RabbitMQ's delayed-message exchange reads as a hold time in
            // milliseconds; a non-numeric time string throws NumberFormatException here and the
            // message is not sent.
            message.getMessageProperties().setHeader("x-delay", Long.parseLong(time));
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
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
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_sdy", "wisdommedical_appointment_delay_pay_routing_key_sdy", rabbitMqDelayedOrderVoStr, message -> {
            log.info("订单查询待消费----->{}", rabbitMqDelayedOrderVoStr);
            message.getMessageProperties().setHeader("x-delay", time);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }

    /**
     * 用与退款中状态订单消费（消息发送）
     * @param rabbitTemplate                   rabbitTemplate
     * @param rabbitMqDelayedOrderVoStr        json字符串
     * @param time                             过期时间
     **/
    public static void senderDelayedRefundNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr, long time) {
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_sdy", "wisdommedical_appointment_delay_refund_routing_key_sdy", rabbitMqDelayedOrderVoStr, message -> {
            log.info("订单退费查询待消费----->{}", rabbitMqDelayedOrderVoStr);
            message.getMessageProperties().setHeader("x-delay", time);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }
}

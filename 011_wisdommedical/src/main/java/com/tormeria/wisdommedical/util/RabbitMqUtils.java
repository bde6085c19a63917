/*
 * Publishes an order payload string to a delayed exchange under one fixed routing key, with an
 * x-delay header giving the hold time. Both senders use the same exchange and key and differ only
 * in the delay, so one consumer receives both kinds of message.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitMqUtils {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);

    /**
     * 30 * 60 * 1000 = 1,800,000 fits in an int, so toUnsignedLong only widens it to 1800000L
     * milliseconds.
     */
    public static final long ORDER_TIME_OUT_TIME = Integer.toUnsignedLong(30 * 60 * 1000);
    // 30分钟，待支付订单超时延时时长


    public static final long ORDER_PUSH = Integer.toUnsignedLong(60 * 1000);
    // 1分钟，推送订单延时时长


    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr) {
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_sxszlyy", "wisdommedical_appointment_delay_order_routing_key_sxszlyy", rabbitMqDelayedOrderVoStr, message -> {
            // 如果配置了 `x-delayed-message` 插件，使用此设置延时时长
            message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }

    /**
     * Same publish as the method above, but the header carries ORDER_PUSH, so the message is held
     * for 60,000 ms.
     */
    public static void senderDelayedOrderOutTradeNoPush(RabbitTemplate rabbitTemplate, String orderEntity) {
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_sxszlyy", "wisdommedical_appointment_delay_order_routing_key_sxszlyy", orderEntity, message -> {
            // 如果配置了 `x-delayed-message` 插件，使用此设置延时时长
            message.getMessageProperties().setHeader("x-delay", ORDER_PUSH);
            log.info("send message to rabbitmq: " + orderEntity);
            return message;
        });
    }
}

/*
 * Queues a refund-related order string on the same appointment delayed exchange as RabbitMqUtils.
 * It uses the refund routing key and a ten-second delay in the x-delay header.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * <p>
 * <p>订单 延时队列 工具类</p>
 * <p/>
 */
public class RefundMqUtils {

    private static final Logger log = LoggerFactory.getLogger(RefundMqUtils.class);

    //发送订单超时消息时间 10秒
    public static long ORDER_TIME_OUT_TIME = 1000 * 10;

    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr) {
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange", "wisdommedical_appointment_refund_routing_key", rabbitMqDelayedOrderVoStr, message -> {
            log.info("订单查询待消费----->{}",rabbitMqDelayedOrderVoStr);
            message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }
}

/*
 * Queues an appointment order string on the delayed exchange under the delay-order routing key.
 * The message is held back by the fixed ORDER_TIME_OUT_TIME, which is set in the x-delay header.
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
public class RabbitMqUtils {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);

    //发送订单超时消息时间 5分钟
    public static long ORDER_TIME_OUT_TIME = 1000 * 60 * 5;

    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr) {
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange", "wisdommedical_appointment_delay_order_routing_key", rabbitMqDelayedOrderVoStr, message -> {
            log.info("待消费----->{}",rabbitMqDelayedOrderVoStr);
            message.getMessageProperties().setHeader("x-delay",ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }
}

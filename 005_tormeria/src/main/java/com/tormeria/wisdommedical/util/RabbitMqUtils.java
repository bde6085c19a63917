/*
 * Publishes a string message to a fixed exchange and routing key with an x-delay header, so a
 * delayed-message exchange holds it for expireTime before routing it to its queue.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * @description: rabbitMQ延时队列发送消息
 */
public class RabbitMqUtils {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);

    public static final long ORDER_TIME_OUT_TIME = 10*60*1000;

    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr, long expireTime){
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange",
                "wisdommedical_appointment_delay_order_routing_key",
                rabbitMqDelayedOrderVoStr, message -> {
                    //设置消息头 意思是： 多久 交换机自动发送消息给队列
                    message.getMessageProperties().setHeader("x-delay",expireTime);
                    log.info("send message to rabbitmq: "+rabbitMqDelayedOrderVoStr);
                    return message;
                });
    }

}

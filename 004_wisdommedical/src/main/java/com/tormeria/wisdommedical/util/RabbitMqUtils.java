/*
 * Publishes string payloads to RabbitMQ with an "x-delay" header, so a delayed exchange holds each
 * message before routing it. Each static method sends through a caller-supplied RabbitTemplate.
 * The methods differ only in the delay length and, for the insurance callback, in the target
 * exchange.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitMqUtils {
    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);

    /**
     * 8*60*1000 = 480000 ms (eight minutes). The int product is far below Integer.MAX_VALUE, so
     * the unsigned conversion returns the same positive value.
     */
    public static final long ORDER_TIME_OUT_TIME = Integer.toUnsignedLong(8 * 60 * 1000);

    /**
     * 推送延迟60秒
     */
    public static final long ORDER_PUSH = Integer.toUnsignedLong(60 * 1000);


    /**
     * @param rabbitTemplate  Rabbitmq
     * @param rabbitMqDelayedOrderVoStr 消息内容
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr) {
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_jcszxyy_pro",
                "wisdommedical_appointment_delay_order_routing_key_jcszxyy_pro", rabbitMqDelayedOrderVoStr, message -> {
                    // A delayed exchange reads x-delay as milliseconds, so the message is routed
                    // 480000 ms after sending.
                    message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
                    // The log line runs inside the post-processor, after the payload is converted
                    // and before it is published.
                    log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
                    return message;
                });
    }
    /**
     * @param rabbitTemplate  Rabbitmq
     * @param orderEntity 消息内容
     */
    public static void senderDelayedOrderOutTradeNoPush(RabbitTemplate rabbitTemplate, String orderEntity) {
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_jcszxyy_pro",
                "wisdommedical_appointment_delay_order_routing_key_jcszxyy_pro", orderEntity, message -> {
                    // 60000 ms delays this message one minute.
                    message.getMessageProperties().setHeader("x-delay", ORDER_PUSH);
                    log.info("send message to rabbitmq: " + orderEntity);
                    return message;
                });
    }

    /**
     * 门诊医保回调
     */
    public static void senderYbDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate,String rabbitMqYbPayment){
        //延迟时间 10分钟 600 S
        int delayNum= 10*60*1000;
        // Targets a different exchange than the other two methods but uses the same routing key.
        // The delay header is set as the int 600000 rather than a long.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_jcszxyy1_pro",
                "wisdommedical_appointment_delay_order_routing_key_jcszxyy_pro", rabbitMqYbPayment,message -> {
                    message.getMessageProperties().setHeader("x-delay",delayNum);
                    log.info("send message to rabbitmq: " + rabbitMqYbPayment);
                    return message;
                });
    }


}

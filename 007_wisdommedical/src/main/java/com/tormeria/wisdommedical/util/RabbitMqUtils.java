/*
 * Publishes order messages to delayed exchanges through a RabbitTemplate supplied by the caller.
 * Each message gets an x-delay header, which the exchange reads as the number of milliseconds to
 * hold the message before routing it. The first two methods share one exchange and routing key and
 * differ only in how the delay is chosen; the third uses a second exchange and key.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitMqUtils {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);

    /**
     * 10*60*1000 = 600000 ms, which is ten minutes. The product is computed as an int, but it
     * stays far below the int limit.
     */
    public static final long ORDER_TIME_OUT_TIME = 10*60*1000;//待支付订单延时发送时间
    /**
     * 1*60*1000 = 60000 ms, which is one minute.
     */
    public static final long ORDER_PUSH = 1*60*1000;//订单延时推送时间

    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr){
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_lyzgyy_pro", //您自己创建的exchange
                "wisdommedical_appointment_delay_order_routing_key_lyzgyy_pro", //您自己创建的queue对应的routing key
                rabbitMqDelayedOrderVoStr,
                message -> {
                    // The post-processor runs after the payload is converted and before it is
                    // sent, so the header is on the message that reaches the exchange.
                    message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME); //延时毫秒数
                    log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
                    return message;
                });
    }

    public static void senderDelayedOrder(RabbitTemplate rabbitTemplate, String orderEntity,long expireTime){
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_lyzgyy_pro", //您自己创建的exchange
                "wisdommedical_appointment_delay_order_routing_key_lyzgyy_pro", //您自己创建的queue对应的routing key
                orderEntity,
                message -> {
                    // The delay is supplied by the caller, in milliseconds; the exchange and key
                    // are the same as in the method above.
                    message.getMessageProperties().setHeader("x-delay", expireTime); //延时毫秒数
                    log.info("send message to rabbitmq: " + orderEntity);
                    return message;
                });
    }

    public static void senderYbDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqYbPayment){
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_lyzgyy1_pro", //您自己创建的exchange
                "wisdommedical_appointment_delay_order_routing_key_lyzgyy1_pro", //您自己创建的queue对应的routing key
                rabbitMqYbPayment,
                message -> {
                    // 600000 ms is the same ten minutes as ORDER_TIME_OUT_TIME, written here as a
                    // literal, and it goes to the second exchange.
                    message.getMessageProperties().setHeader("x-delay", 600000); //延时毫秒数
                    log.info("send message to rabbitmq: " + rabbitMqYbPayment);
                    return message;
                });
    }


}

/*
 * Sends an order string to a RabbitMQ delayed exchange with an x-delay header, so it is delivered
 * only after the order timeout.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitMqUtils {
    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);
    //延时队列


    //8分钟
    public static final long ORDER_TIME_OUT_TIME = 480000;

    /**
     * The string is sent as given, with fixed exchange and routing-key names; x-delay is in
     * milliseconds, so 480000 gives 8 minutes.
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate,String rabbitMqDelayedOrderVoStr) {
        //exchange-name业务名_delayed_exchange
        //routing-key业务名_delay_order_routing_key
        rabbitTemplate.convertAndSend(
                "wisdommedical_appointment_delayed_exchange_jdefy",
                "wisdommedical_appointment_delay_order_routing_key_jdefy",
                rabbitMqDelayedOrderVoStr,
                message -> {
                    //延时队列关键
                    message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
                    log.info("send message to rabbitmq: "+rabbitMqDelayedOrderVoStr);
                    // The post-processor's returned message is the one published, so it must be
                    // returned.
                    return message;
                });
    }

}

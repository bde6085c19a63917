/*
 * Publishes order messages to one delayed exchange through a caller-supplied RabbitTemplate,
 * setting an "x-delay" header in milliseconds for the broker. Both methods share the exchange,
 * routing key and log line, differing only in delay: thirty minutes or one minute.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * Stateless holder of static helpers, so nothing needs creating or sharing.
 */
public class RabbitMqUtils {
    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);

    // 延迟基准时间（30分钟）单位毫秒
    public static final long ORDER_TIME_OUT_TIME = Integer.toUnsignedLong(1800000);
    /**
     * 1000 * 60 = 60000 ms, one minute; both values are positive, so toUnsignedLong merely widens
     * them.
     */
    public static final long ORDER_PUSH = Integer.toUnsignedLong(1000 * 60);

    /**
     * 延迟队列，自动关闭挂号支付超时订单
     * @param rabbitTemplate
     * @param rabbitMqDelayedOrderVoStr
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr) {
        //发送延时队列
        rabbitTemplate.convertAndSend(
                "wisdommedical_appointment_delayed_exchange_ndsfy",//延迟交换机
                "wisdommedical_appointment_delay_order_routing_key_ndsfy",//延迟队列路由key
                rabbitMqDelayedOrderVoStr, message -> {
                    //可以用来设置message的一些属性值
                    //设置延迟
                    message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
                    // Logged inside the post-processor, after conversion succeeds and before the
                    // template sends.
                    log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
                    // The template sends whatever this returns, so dropping the return loses the
                    // header.
                    return message;
                }
        );
    }

    /**
     * 延迟队列，延迟1分钟发送订单消息
     * @param rabbitTemplate
     * @param orderEntity
     */
    public static void senderDelayedOrderOutTradeNoPush(RabbitTemplate rabbitTemplate, String orderEntity) {
        //发送延时队列
        rabbitTemplate.convertAndSend(
                "wisdommedical_appointment_delayed_exchange_ndsfy",//延迟交换机
                "wisdommedical_appointment_delay_order_routing_key_ndsfy",//延迟队列路由key
                orderEntity, message -> {
                    //可以用来设置message的一些属性值
                    //设置延迟
                    message.getMessageProperties().setHeader("x-delay", ORDER_PUSH);
                    // Same text as the thirty-minute sender, so logs don't show which delay
                    // applied.
                    log.info("send message to rabbitmq: " + orderEntity);
                    return message;
                }
        );
    }


}

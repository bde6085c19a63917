/*
 * Sends order-related string messages to RabbitMQ with a delay, through a RabbitTemplate the
 * caller passes in. Each static method picks a fixed exchange and routing key, and a message
 * post-processor adds an "x-delay" header holding the given time before the message goes out. The
 * payment-query and refund-query senders share one exchange and differ only in routing key, while
 * pay compensation uses its own exchange. No state is shared beyond the logger.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class OrderMqUtils {

    private static final Logger log = LoggerFactory.getLogger(OrderMqUtils.class);

    /**
     * 查询订单杀掉支付结果
     *
     * @param rabbitMqDelayedOrderVoStr mq消息
     * @param time                      时间
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr, long time) {
        // Payment-query message; the routing key alone separates it from the refund query on this
        // shared exchange.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_jy", "wisdommedical_appointment_delay_pay_routing_key_jy",
                rabbitMqDelayedOrderVoStr, (message) -> {

                    log.info("订单查询待消费----->{}", rabbitMqDelayedOrderVoStr);
                    // The post-processor runs after the string is converted, so the header lands
                    // on the message actually published; time is in milliseconds.
                    message.getMessageProperties().setHeader("x-delay", time);
                    log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
                    return message;
                });
    }

    /**
     * 支付补偿：就诊卡充值订单的支付查询
     *
     * @param rabbitMqDelayedOrderVoStr mq消息
     * @param time                      时间
     */
    public static void senderPayCompensation(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr, long time) {
        rabbitTemplate.convertAndSend("wisdommedical_pay_compensation_exchange", "wisdommedical_pay_compensation_routing_key", rabbitMqDelayedOrderVoStr, message -> {
            log.info("订单查询待消费----->{}",rabbitMqDelayedOrderVoStr);
            // toMinutes truncates, so 900000 ms logs as 15 but 90000 logs as 1; serializing a
            // String logs it quoted and escaped.
            log.info("当前单预计{}分钟后被消费,订单内容为{}", TimeUnit.MILLISECONDS.toMinutes(time), JSON.toJSONString(rabbitMqDelayedOrderVoStr, JSONWriter.Feature.WriteMapNullValue));
            message.getMessageProperties().setHeader("x-delay",time);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }

    /**
     * 查询订单退费杀掉支付结果
     *
     * @param rabbitMqDelayedOrderVoStr mq消息
     * @param time                      时间
     */
    public static void senderDelayedRefundNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr, long time) {
        // Same exchange as the payment query, but routed by the refund key.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_jy", "wisdommedical_appointment_delay_refund_routing_key_jy",
                rabbitMqDelayedOrderVoStr, (message) -> {

                    log.info("订单退费查询待消费----->{}", rabbitMqDelayedOrderVoStr);
                    message.getMessageProperties().setHeader("x-delay", time);
                    log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
                    return message;
                });
    }

}

/*
 * Sends an order payload string to the pay-compensation exchange with a delay chosen by the
 * caller. The post-processor lambda runs before the send. It logs the payload and sets the x-delay
 * header, so each message carries its own delay in milliseconds.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * <p>
 * <p>订单 延时队列 工具类</p>
 * <p/>
 */
public class OrderMqUtils {

    private static final Logger log = LoggerFactory.getLogger(OrderMqUtils.class);
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr, long time) {
        rabbitTemplate.convertAndSend("wisdommedical_pay_compensation_exchange", "wisdommedical_pay_compensation_routing_key", rabbitMqDelayedOrderVoStr, message -> {
            log.info("订单查询待消费----->{}",rabbitMqDelayedOrderVoStr);
            // toMinutes truncates, so a time of 90000 ms is logged as 1 minute, while the header
            // below still carries the full 90000.
            log.info("当前单预计{}分钟后被消费,订单内容为{}", TimeUnit.MILLISECONDS.toMinutes(time), JSON.toJSONString(rabbitMqDelayedOrderVoStr, JSONWriter.Feature.WriteMapNullValue));
            message.getMessageProperties().setHeader("x-delay",time);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }
}

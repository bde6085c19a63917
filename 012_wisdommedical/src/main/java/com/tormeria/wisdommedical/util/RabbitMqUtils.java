/*
 * Sends order-related string payloads to RabbitMQ with a per-message x-delay header, so each is
 * held back for a fixed wait before routing. Each static method takes the caller's RabbitTemplate,
 * names an exchange and routing key, and sets the delay in a message post-processor before
 * sending. No state is shared beyond the delay constants.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitMqUtils {
    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);
    /**
     * ORDER_TIME_OUT_TIME =30分钟之后触发延时
     */
    public static final long ORDER_TIME_OUT_TIME = 1000 * 60 * 30;
    /**
     * 目前设置一分钟触发
     */
    public static final long ORDER_PUSH = Integer.toUnsignedLong(1000 * 60);



    /**
     * 生产者
     * 延迟订单
     *
     * @param rabbitTemplate         rabbit
     * @param rabbitMqDelayedOrderVoStr 信息
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr) {
        // The lambda is a post-processor run on the converted message before sending, so the
        // header and logs apply to this message only.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_kzsrmyy", "wisdommedical_appointment_delay_order_routing_key_kzsrmyy", rabbitMqDelayedOrderVoStr, message -> {
            message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
            // Divides milliseconds by 60,000 to log minutes: 1,800,000 / 60,000 = 30.
            log.info("当前mq{}分钟后触发", RabbitMqUtils.ORDER_TIME_OUT_TIME/(1000*60));
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });
    }

    /**
     * 生产者
     * 推送申请开具处方订单失败订单
     *
     * @param rabbitTemplate rabbit
     * @param orderEntity    信息
     */
    public static void senderDelayedOrderOutTradeNoPush(RabbitTemplate rabbitTemplate, String orderEntity) {
        // Uses the same exchange and routing key as senderYbDelayedOrderOutTradeNo; only the delay
        // differs, one minute here against ten there.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_kzsrmyy_yb", "wisdommedical_appointment_delay_order_routing_key_kzsrmyy_yb", orderEntity, message -> {
            message.getMessageProperties().setHeader("x-delay", ORDER_PUSH);
            log.info("send message to rabbitmq: " + orderEntity);
            return message;
        });
    }


    /**
     * 生产者
     * 医保未支付10分钟后处方自动撤销
     *
     * @param rabbitTemplate rabbit
     * @param rabbitMqYbPayment    信息
     */
    public static void senderYbDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqYbPayment) {
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_kzsrmyy_yb", "wisdommedical_appointment_delay_order_routing_key_kzsrmyy_yb", rabbitMqYbPayment, message -> {
            log.info("当前医保自动撤销mq{}分支后撤销", 10);
            // 1000*60*10 = 600,000 milliseconds, the ten minutes the log line above reports.
            message.getMessageProperties().setHeader("x-delay", 1000*60*10);
            log.info("send message to rabbitmq: " + rabbitMqYbPayment);
            return message;
        });
    }
    

}

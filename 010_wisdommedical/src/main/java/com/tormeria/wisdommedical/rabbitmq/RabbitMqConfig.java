/*
 * Declares the RabbitMQ topology for delayed order handling: one durable delayed-message exchange
 * and three queues, each bound to that exchange under its own routing key. The exchange holds each
 * message for its delay and then routes it to the queue whose binding key matches. The broker must
 * support the x-delayed-message exchange type, which is provided by the RabbitMQ delayed message
 * plugin.
 */
package com.tormeria.wisdommedical.rabbitmq;

import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.CustomExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 延时队列 配置类：延时功能延时插件实现
 */
@Configuration
public class RabbitMqConfig {

    /**
     * The appointment-cancel listener names this queue by a literal string, so both values must
     * change together.
     */
    public static final String DELAYED_QUEUE_NAME = "wisdommedical.appointment.delayed.order.sdy";
    public static final String EXCHANGE_NAME = "wisdommedical_appointment_delayed_exchange_sdy";
    public static final String DELAY_ORDER_ROUTING_KEY = "wisdommedical_appointment_delay_order_routing_key_sdy";
    /**
     * The pay-status listener also names this queue literally and must be kept in step with it.
     */
    public static final String PAY_QUEUE_NAME = "wisdommedical.appointment.delayed.pay.sdy";
    public static final String PAY_ROUTING_KEY = "wisdommedical_appointment_delay_pay_routing_key_sdy";
    public static final String REFUND_QUEUE_NAME = "wisdommedical.appointment.delayed.refund.sdy";
    public static final String REFUND_ROUTING_KEY = "wisdommedical_appointment_delay_refund_routing_key_sdy";

    @Bean
    public Queue queue() {
        // Spring AMQP's single-argument Queue constructor makes a durable, non-exclusive,
        // non-auto-delete queue.
        return new Queue(DELAYED_QUEUE_NAME);
    }

    @Bean
    public Queue payQueue() {
        return new Queue(PAY_QUEUE_NAME);
    }

    @Bean
    public Queue refundQueue() {
        return new Queue(REFUND_QUEUE_NAME);
    }


    @Bean
    CustomExchange customExchange() {
        Map<String, Object> args = new HashMap<>();
        // After the delay, the exchange routes like a direct exchange, so a message reaches a
        // queue only on an exact routing-key match.
        args.put("x-delayed-type", "direct");
        //参数二为类型：必须是x-delayed-message
        return new CustomExchange(EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    @Bean
    Binding binding() {
        // Calling queue() and customExchange() here returns the container's singleton beans,
        // because Spring proxies @Configuration classes.
        return BindingBuilder.bind(queue()).to(customExchange()).with(DELAY_ORDER_ROUTING_KEY).noargs();
    }

    @Bean
    Binding payBinding() {
        return BindingBuilder.bind(payQueue()).to(customExchange()).with(PAY_ROUTING_KEY).noargs();
    }

    @Bean
    Binding refundBinding() {
        return BindingBuilder.bind(refundQueue()).to(customExchange()).with(REFUND_ROUTING_KEY).noargs();
    }
}

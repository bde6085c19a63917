/*
 * Declares the RabbitMQ topology as Spring beans: three delayed-message exchanges and five queues,
 * with each queue bound to one exchange by its own routing key. The delayed-order, order and
 * refund queues share the first exchange, so a publisher chooses among them by routing key alone.
 * The pay-compensation and medical-record-appointment queues each have an exchange to themselves.
 * The name constants are public so that producers and listeners, such as the refund receiver,
 * address the same names.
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
 * 延时消息配置类.
 */

@Configuration
public class RabbitMqConfig {

    /**
     * 队列名称.
     */
    public static final String DELAYED_QUEUE_NAME = "wisdommedical.appointment.delayed.order";

    /**
     * 交换机名称.
     */
    public static final String EXCHANGE_NAME = "wisdommedical_appointment_delayed_exchange";

    /**
     * 延时队列路由键.
     */
    public static final String DELAY_ORDER_ROUTING_KEY = "wisdommedical_appointment_delay_order_routing_key";

    /**
     *
     * 队列名称
     */
    public static final String QUEUE_NAME = "wisdommedical.appointment.order";

     /**
      *
      * 路由键
      */
    public static final String ORDER_ROUTING_KEY = "wisdommedical_appointment_order_routing_key";

    /**
     *
     * 队列名称
     */
    public static final String REFUND_QUEUE_NAME = "wisdommedical.appointment.refund";

    /**
     *
     * 路由键
     */
    public static final String REFUND_ROUTING_KEY = "wisdommedical_appointment_refund_routing_key";

    /**
     *
     * 路由键名称
     */
    public static final String PAY_COMPENSATION_ROUTING_KEY = "wisdommedical_pay_compensation_routing_key";

    /**
     *
     * 交换机名称
     */
    public static final String PAY_COMPENSATION_EXCHANGE_NAME = "wisdommedical_pay_compensation_exchange";

    /**
     *
     * 队列名称
     */
    public static final String PAY_COMPENSATION_QUEUE_NAME = "wisdommedical.pay.compensation";

    /**
     *
     * 路由键名称
     */
    public static final String PAY_MEDICAL_RECORD_APPOINTMENT_KEY = "medical_record_appointment_key";

    /**
     *
     * 交换机名称
     */
    public static final String PAY_MEDICAL_RECORD_APPOINTMENT_NAME = "medical_record_appointment_exchange";

    /**
     *
     * 队列名称
     */
    public static final String PAY_MEDICAL_RECORD_APPOINTMENT_QUEUE_NAME = "medicalrecordaappointment.pay.compensation";

    /**
     * 创建延时队列实例.
     *
     * @return 队列Bean.
     */
    @Bean
    public Queue queue() {
        // The single-argument Queue constructor yields a durable, non-exclusive, non-auto-delete
        // queue, and the other four queues here are built the same way.
        return new Queue(DELAYED_QUEUE_NAME);
    }

    /**
     * 创建普通队列实例.
     *
     * @return 队列Bean.
     */
    @Bean
    public Queue newQueue() {
        return new Queue(QUEUE_NAME);
    }

    /**
     *
     * 创建退款队列实例.
     *
     * @return 队列Bean
     */
    @Bean
    public Queue refundQueue() {
        return new Queue(REFUND_QUEUE_NAME);
    }

    /**
     * 交换机.
     *
     * @return 返回交换机
     */
    @Bean
    CustomExchange customExchange() {
        // "x-delayed-message" is the exchange type supplied by the RabbitMQ delayed-message
        // plugin. It holds each message for the delay the publisher sets, then routes it as the
        // type named by x-delayed-type. Here that type is direct, so routing keys must match
        // binding keys exactly.
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        // After the type come durable = true and auto-delete = false, so the exchange survives
        // broker restarts and stays even when no queue is bound.
        return new CustomExchange(EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    @Bean
    Binding binding() {
        // Calls to queue() and customExchange() go through the @Configuration proxy, which returns
        // the registered singleton beans rather than new objects, so the binding refers to the
        // same instances Spring holds.
        return BindingBuilder.bind(queue()).to(customExchange()).with(DELAY_ORDER_ROUTING_KEY).noargs();
    }

    @Bean
    Binding newBinding() {
        return BindingBuilder.bind(newQueue()).to(customExchange()).with(ORDER_ROUTING_KEY).noargs();
    }

    @Bean
    Binding refundBinding() {
        // Messages sent to this exchange with REFUND_ROUTING_KEY land in the queue that
        // RefundAppointmentRecordReceiver listens on.
        return BindingBuilder.bind(refundQueue()).to(customExchange()).with(REFUND_ROUTING_KEY).noargs();
    }

    /**
     * 创建支付补偿队列实例.
     *
     * @return 队列Bean.
     */
    @Bean
    public Queue queue1() {
        return new Queue(PAY_COMPENSATION_QUEUE_NAME);
    }

    @Bean
    public Queue queue2() {
        return new Queue(PAY_MEDICAL_RECORD_APPOINTMENT_QUEUE_NAME);
    }

    /**
     * 交换机.
     *
     * @return 返回交换机
     */
    @Bean
    CustomExchange customExchange1() {
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        // Same delayed direct setup as customExchange under its own name, which keeps
        // pay-compensation routing apart from the appointment queues.
        return new CustomExchange(PAY_COMPENSATION_EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    /**
     * 交换机.
     *
     * @return 返回交换机
     */
    @Bean
    CustomExchange customExchange2() {
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        return new CustomExchange(PAY_MEDICAL_RECORD_APPOINTMENT_NAME, "x-delayed-message", true, false, args);
    }

    @Bean
    Binding binding1() {
        // Each of the last two bindings pairs one queue with one dedicated exchange, so its
        // routing key only has to be unique within that exchange.
        return BindingBuilder.bind(queue1()).to(customExchange1()).with(PAY_COMPENSATION_ROUTING_KEY).noargs();
    }

    @Bean
    Binding binding2() {
        return BindingBuilder.bind(queue2()).to(customExchange2()).with(PAY_MEDICAL_RECORD_APPOINTMENT_KEY).noargs();
    }
}

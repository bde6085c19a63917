/*
 * Declares the broker topology for delayed order messages: twelve durable queues, seven
 * x-delayed-message exchanges that each route by exact key once a delay ends, and the bindings
 * joining them. It also defines the converter that turns message bodies into objects. The
 * customExchange exchange routes four keys to four queues, and refundQueue is reached from two
 * exchanges under two keys. A sender must pair an exchange name with a key bound on that exchange,
 * or the message reaches none of these queues.
 */
package com.tormeria.wisdommedical.rabbitmq;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.CustomExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Declares delayed exchanges of type x-delayed-message, which needs the RabbitMQ delayed message
 * plugin on the broker. Each message carries its own delay.
 */
@Configuration
public class RabbitMqConfig {


    /**
     * DelayedAppointmentRecordReceiver.process listens here and reads each body as
     * AppointmentRecordEntity JSON. It is bound to EXCHANGE_NAME under DELAY_ORDER_ROUTING_KEY.
     */
    public static final  String DELAYED_QUEUE_NAME = "wisdommedical.appointment.delayed.order.ymszxyy";
    /**
     * Four bindings use this exchange: the order, refund, pay and wechat status queues.
     */
    public static final  String EXCHANGE_NAME = "wisdommedical_appointment_delayed_exchange_ymszxyy";
    public static final  String DELAY_ORDER_ROUTING_KEY = "wisdommedical_appointment_delay_order_routing_key_ymszxyy";
    /**
     * This queue has one binding on EXCHANGE_NAME and another on EXCHANGE_NAME_JY, so messages
     * from both exchanges land in the same queue.
     */
    public static final  String REFUND_QUEUE_NAME = "wisdommedical.appointment.delayed.refund.ymszxyy";
    public static final  String REFUND_ROUTING_KEY = "wisdommedical_appointment_delay_refund_routing_key_ymszxyy";
    public static final  String PAY_QUEUE_NAME = "wisdommedical.appointment.delayed.pay.sdy";
    public static final  String PAY_ROUTING_KEY = "wisdommedical_appointment_delay_pay_routing_key_ymszxyy";

    /**
     * Medical insurance order queue, consumed by YbDelayedPayOrderReceiver.
     */
    public static final  String DELAYED_QUEUE_NAME1 = "wisdommedical.appointment.delayed.order.ymszxyy_pro";
    /**
     * A separate exchange from EXCHANGE_NAME, with only queue1 bound to it.
     */
    public static final  String EXCHANGE_NAME1 = "wisdommedical_appointment_delayed_exchange_ymszxyy1_pro";
    public static final  String DELAY_ORDER_ROUTING_KEY1 = "wisdommedical_appointment_delay_order_routing_key_ymszxyy_pro";

    /**
     * Has no exchange of its own. This queue is bound to the EXCHANGE_NAME exchange under a
     * separate routing key.
     */
    public static final  String WECHAT_PAY_ORDER_QUERY_STATUS_QUEUE_NAME = "wisdommedical.delayed.order.wechat.status.queue.ymszxyy";
    public static final  String WECHAT_PAY_ORDER_QUERY_STATUS_ROUTING_KEY = "wisdommedical_delayed_order_wechat_status_routing_key_ymszxyy";

    public static final  String MEDICAL_RECORD_APPOINTMENT_EXCHANGE = "medical_record_appointment_exchange";
    public static final  String MEDICAL_RECORD_APPOINTMENT_ROUTEKEY = "medical_record_appointment_key";
    /**
     * DelayedAppointmentRecordReceiver.medicalAppoointProcess listens here and expects the bare
     * order number as a String body.
     */
    public static final  String MEDICAL_RECORD_APPOINTMENT_QUEUE_NAME = "medicalrecordaappointment.nopay.cancle";

    /**
     * 医保订单延迟交换机、队列
     * @return
     */
    @Bean
    public Queue queue1() {
        // Queue(name) creates a durable, non-exclusive queue that is not auto-deleted.
        return new Queue(DELAYED_QUEUE_NAME1);
    }

    @Bean
    CustomExchange customExchange1() {
        Map<String, Object> args = new HashMap<>();
        // Sets how the plugin routes a message once its delay expires. Direct means an exact
        // routing key match.
        args.put("x-delayed-type", "direct");
        // Durable and not auto-deleted, so the exchange survives broker restarts.
        return new CustomExchange(EXCHANGE_NAME1, "x-delayed-message", true, false, args);
    }

    @Bean
    Binding binding1() {
        // Inside a @Configuration class, calls to @Bean methods return the container's singletons
        // rather than new objects.
        return BindingBuilder.bind(queue1()).to(customExchange1()).with(DELAY_ORDER_ROUTING_KEY1).noargs();
    }

    /**
     * 延迟空闲订单取消交换机、队列
     * @return
     */
    @Bean
    public Queue queue() {
        // The listener in DelayedAppointmentRecordReceiver names this queue through the same
        // constant, so renaming it here moves both sides.
        return new Queue(DELAYED_QUEUE_NAME);
    }

    @Bean
    CustomExchange customExchange() {
        Map<String, Object> args = new HashMap<>();
        // The delay itself is not set here. Each message carries it in its x-delay header, set by
        // the sender.
        args.put("x-delayed-type", "direct");
        return new CustomExchange(EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    @Bean
    Binding binding() {
        // A message published to EXCHANGE_NAME with DELAY_ORDER_ROUTING_KEY ends up in
        // DELAYED_QUEUE_NAME.
        return BindingBuilder.bind(queue()).to(customExchange()).with(DELAY_ORDER_ROUTING_KEY).noargs();
    }

    /**
     * 延迟退费-查询退费状态 队列，由 UnifiedRefundReciver 消费
     * @return
     */
    @Bean
    public Queue refundQueue() {
        return new Queue(REFUND_QUEUE_NAME);
    }

    @Bean
    Binding refundBinding() {
        // This is the first of two bindings for refundQueue; refundBindingJy adds a second one
        // from EXCHANGE_NAME_JY.
        return BindingBuilder.bind(refundQueue()).to(customExchange()).with(REFUND_ROUTING_KEY).noargs();
    }

    /**
     * 延迟支付-查询支付状态 队列，由 DelayedPayReceiver 消费
     * @return
     */
    @Bean
    public Queue payQueue() {
        return new Queue(PAY_QUEUE_NAME);
    }

    @Bean
    Binding payBinding() {
        // payQueue has only this binding, to customExchange under PAY_ROUTING_KEY.
        return BindingBuilder.bind(payQueue()).to(customExchange()).with(PAY_ROUTING_KEY).noargs();
    }

    /**
     * 延迟微信支付-查询 官方状态 队列
     * @return
     */
    @Bean
    public Queue wechatQueue() {
        return new Queue(WECHAT_PAY_ORDER_QUERY_STATUS_QUEUE_NAME);
    }


    @Bean
    Binding wechatBinding() {
        // Shares customExchange with the appointment queue. Only the routing key decides which
        // queue gets a message, so the two keys must differ.
        return BindingBuilder.bind(wechatQueue()).to(customExchange()).with(WECHAT_PAY_ORDER_QUERY_STATUS_ROUTING_KEY).noargs();
    }

    /**
     * 病案预约-延时取消队列
     * @return
     */
    @Bean
    public Queue medicalRecordQueue() {
        // Bound only to medicalRecordCustomExchange, which routes to this queue and no other.
        return new Queue(MEDICAL_RECORD_APPOINTMENT_QUEUE_NAME);
    }

    /**
     * 定义病案预约延时交换机
     * @return
     */
    @Bean
    public CustomExchange medicalRecordCustomExchange() {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("x-delayed-type", "direct");
        // Same settings as the other exchanges: durable, not auto-deleted, direct routing after
        // the delay.
        return new CustomExchange(MEDICAL_RECORD_APPOINTMENT_EXCHANGE, "x-delayed-message", true,false,args);
    }
    @Bean
    public Binding medicalRecordBinding() {
        return BindingBuilder.bind(medicalRecordQueue()).to(medicalRecordCustomExchange()).with(MEDICAL_RECORD_APPOINTMENT_ROUTEKEY).noargs();
    }

    /**
     * 支付补偿/退费补偿 延迟交换机（OrderMqUtils），队列由 AppointmentRecordReceiver、UnifiedRefundReciver 消费
     */
    public static final  String EXCHANGE_NAME_JY = "wisdommedical_appointment_delayed_exchange_jy";
    public static final  String PAY_ROUTING_KEY_JY = "wisdommedical_appointment_delay_pay_routing_key_jy";
    public static final  String REFUND_ROUTING_KEY_JY = "wisdommedical_appointment_delay_refund_routing_key_jy";
    public static final  String DELAYED_PAY_QUEUE_NAME_JY = "wisdommedical.appointment.delayed.pay";

    /**
     * Exchange for the compensation flow. It feeds delayedPayQueueJy and the shared refundQueue.
     */
    @Bean
    CustomExchange customExchangeJy() {
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        return new CustomExchange(EXCHANGE_NAME_JY, "x-delayed-message", true, false, args);
    }

    @Bean
    public Queue delayedPayQueueJy() {
        return new Queue(DELAYED_PAY_QUEUE_NAME_JY);
    }

    @Bean
    Binding delayedPayBindingJy() {
        return BindingBuilder.bind(delayedPayQueueJy()).to(customExchangeJy()).with(PAY_ROUTING_KEY_JY).noargs();
    }

    @Bean
    Binding refundBindingJy() {
        // Reuses the refundQueue bean from the EXCHANGE_NAME section, so the queue is declared
        // once and bound twice.
        return BindingBuilder.bind(refundQueue()).to(customExchangeJy()).with(REFUND_ROUTING_KEY_JY).noargs();
    }

    /**
     * 支付补偿 延迟交换机、队列（OrderMqUtils.senderPayCompensation：就诊卡充值的支付查询），由 AppointmentRecordReceiver.payCompensation 消费
     */
    public static final  String PAY_COMPENSATION_EXCHANGE_NAME = "wisdommedical_pay_compensation_exchange";
    public static final  String PAY_COMPENSATION_ROUTING_KEY = "wisdommedical_pay_compensation_routing_key";
    public static final  String PAY_COMPENSATION_QUEUE_NAME = "wisdommedical.pay.compensation";

    @Bean
    CustomExchange payCompensationCustomExchange() {
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        return new CustomExchange(PAY_COMPENSATION_EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    @Bean
    public Queue payCompensationQueue() {
        return new Queue(PAY_COMPENSATION_QUEUE_NAME);
    }

    @Bean
    Binding payCompensationBinding() {
        // payCompensationQueue has this single binding, to its own exchange under
        // PAY_COMPENSATION_ROUTING_KEY.
        return BindingBuilder.bind(payCompensationQueue()).to(payCompensationCustomExchange()).with(PAY_COMPENSATION_ROUTING_KEY).noargs();
    }

    /**
     * 挂号退费 延迟队列（RefundMqUtils），由 RefundAppointmentRecordReceiver 消费
     */
    public static final  String APPOINTMENT_EXCHANGE_NAME = "wisdommedical_appointment_delayed_exchange";
    public static final  String APPOINTMENT_REFUND_ROUTING_KEY = "wisdommedical_appointment_refund_routing_key";
    public static final  String APPOINTMENT_REFUND_QUEUE_NAME = "wisdommedical.appointment.refund";

    @Bean
    CustomExchange appointmentCustomExchange() {
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        return new CustomExchange(APPOINTMENT_EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    @Bean
    public Queue appointmentRefundQueue() {
        return new Queue(APPOINTMENT_REFUND_QUEUE_NAME);
    }

    @Bean
    Binding appointmentRefundBinding() {
        // appointmentCustomExchange has no binding but this one, so APPOINTMENT_REFUND_ROUTING_KEY
        // is the only key it delivers.
        return BindingBuilder.bind(appointmentRefundQueue()).to(appointmentCustomExchange()).with(APPOINTMENT_REFUND_ROUTING_KEY).noargs();
    }

    /**
     * 医保支付 延迟队列（MedicalPayRabbitMqSender），由 MedicalPayRabbitMqReceiver 消费
     */
    public static final  String MEDICAL_PAY_EXCHANGE_NAME = "medicalpay_exchange_name";
    public static final  String MEDICAL_PAY_ROUTING_KEY = "medicalpay_delay_routing_key";
    public static final  String MEDICAL_PAY_QUEUE_NAME = "medicalpay_delayed_queue_name";

    @Bean
    CustomExchange medicalPayCustomExchange() {
        Map<String, Object> args = new HashMap<>();
        args.put("x-delayed-type", "direct");
        return new CustomExchange(MEDICAL_PAY_EXCHANGE_NAME, "x-delayed-message", true, false, args);
    }

    @Bean
    public Queue medicalPayQueue() {
        return new Queue(MEDICAL_PAY_QUEUE_NAME);
    }

    @Bean
    Binding medicalPayBinding() {
        // As with the appointment refund exchange, only MEDICAL_PAY_ROUTING_KEY on this exchange
        // reaches a queue.
        return BindingBuilder.bind(medicalPayQueue()).to(medicalPayCustomExchange()).with(MEDICAL_PAY_ROUTING_KEY).noargs();
    }

    /**
     * 病案预约支付补偿队列（MedicalRecordOrderTimeout）与 HIS 支付订单延迟队列（DelayedPayOrderReceiver）：
     * 程序里没有发往这两个队列的消息，只声明队列供监听
     */
    @Bean
    public Queue medicalRecordPayCompensationQueue() {
        // No Binding is declared. RabbitMQ binds every queue to the default exchange under its own
        // name, so a message published there with this name as routing key reaches it.
        return new Queue("medicalrecordaappointment.pay.compensation");
    }

    @Bean
    public Queue payOrderQueue() {
        // Also unbound to any custom exchange. The name is a literal rather than a constant, so a
        // listener must repeat the same string.
        return new Queue("wisdommedical.appointment.pay_ycsrmyy");
    }

    /**
     * 监听方可反序列化本程序的消息对象（如 MedicalPayRabbitMqSenVo）
     */
    @Bean
    public MessageConverter messageConverter() {
        // SimpleMessageConverter turns text bodies into String, Java-serialized bodies back into
        // objects and other bodies into byte[]. The allowed list limits which classes that
        // deserialization may create.
        SimpleMessageConverter converter = new SimpleMessageConverter();
        // Patterns use simple wildcard matching, so the first covers every class name starting
        // with com.tormeria.wisdommedical., subpackages included. The second covers java.lang
        // types such as String and Integer. A serialized body of any other class fails conversion.
        converter.setAllowedListPatterns(Arrays.asList("com.tormeria.wisdommedical.*", "java.lang.*"));
        return converter;
    }
}

/*
 * Publishes a payment message to the payment exchange so it is delivered only after the delay
 * carried in the message object.
 */
package com.tormeria.wisdommedical.util;

import com.tormeria.wisdommedical.pojo.vo.MedicalPayRabbitMqSenVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.MessageDeliveryMode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 延时队列生产者.
 */
@Service
public class MedicalPayRabbitMqSender {

    private static final Logger log = LoggerFactory.getLogger(MedicalPayRabbitMqSender.class);

    @Autowired
    private AmqpTemplate rabbitTemplate;

    /**
     * 延迟发送队列.
     */
    public void sendDelay(MedicalPayRabbitMqSenVo medicalPayRabbitMqSenVo) {
        log.info("orderTaskVo--->{}", medicalPayRabbitMqSenVo);
        //交换机名称，路由键名称，传入参数，消息前后处理
        rabbitTemplate.convertAndSend("medicalpay_exchange_name",
                "medicalpay_delay_routing_key",
                medicalPayRabbitMqSenVo, (message -> {
                    //设置消息的延迟时间
                    message.getMessageProperties().setHeader("x-delay", medicalPayRabbitMqSenVo.getDelayTime());
                    //设置消息持久化
                    message.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);

                    // The message returned here, with the headers set above, is the one that gets
                    // sent.
                    return message;
                }));
    }
}

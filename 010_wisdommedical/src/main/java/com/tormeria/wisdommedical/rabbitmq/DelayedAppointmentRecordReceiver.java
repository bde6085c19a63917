/*
 * Consumes delayed appointment-order messages and marks an appointment that is still waiting for
 * payment as breached. Each message is JSON that is parsed into a delayed-order object. Its order
 * id is the appointment record's primary key. The record is loaded through the appointment mapper
 * and is changed only while its status equals WAIT_PAY. Blank, unknown or non-numeric ids end
 * processing without any change. The listened queue name matches the delayed order queue declared
 * in RabbitMqConfig.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *     延时队列：处理 挂号系统取消订单逻辑
 */
@Component
public class DelayedAppointmentRecordReceiver {

    private static final Logger log = LoggerFactory.getLogger(DelayedAppointmentRecordReceiver.class);

    /**
     * 未支付自动取消
     */
    public static final int NO_PAY_AUTO_CANCEL_APPOINTMENT = 2;

    @Autowired
    private AppointmentService appointmentService;
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    private static String AUTO_CANCEL = "超时未付款自动取消";

    /**
     * 根据订单id 将超时仍待支付的挂号订单置为已毁约
     */
    @RabbitListener(queues = "wisdommedical.appointment.delayed.order.sdy")
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) {
        try {
            log.info("Fetch appointment info from rabbit mq： " + rabbitMqDelayedOrderVoStr);
            RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = JSON.parseObject(rabbitMqDelayedOrderVoStr, RabbitMqDelayedOrderVo.class);
            // 1. 通过传过来的 通过orderId订单id 查询当前订单
            String orderId = rabbitMqDelayedOrderVo.getOrderId();
            // A blank id ends processing with only a log line and no database access.
            if (StringUtils.isBlank(orderId)) {
                log.info("---队列消息orderId为空---");
                return;
            }
            // The id must be a decimal long: "1024" loads record 1024, while text such as "A1" or
            // a value above Long.MAX_VALUE throws NumberFormatException, which the catch below
            // swallows.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectByPrimaryKey(Long.parseLong(orderId));
            // A missing record is logged and skipped, so a message for an order that no longer
            // exists leaves the database untouched.
            if (appointmentRecordEntity == null) {
                log.info("查询该挂号订单为空：" + orderId);
                return;
            }
            log.info("查询该挂号订单为： " + JSON.toJSONString(appointmentRecordEntity));
            // 2.判断当前 orderId订单状态 如果为待支付则转变为已毁约
            if (Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                // Only a still-unpaid order is changed; the update itself requires WAIT_PAY, so an
                // order paid since the read is never overwritten. A repeated message for the same
                // id finds BREACH_APPOINT and does nothing.
                log.info("更改订单状态为已毁约 -> " + orderId);
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.BREACH_APPOINT.getValue());
                appointmentRecordEntity.setRemark("已毁约");
                //存储当前订单
                log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
                appointmentRecordMapper.updateWaitPayByPrimaryKey(appointmentRecordEntity);
            }
        }catch (NumberFormatException e){
            return;
        }
    }
}

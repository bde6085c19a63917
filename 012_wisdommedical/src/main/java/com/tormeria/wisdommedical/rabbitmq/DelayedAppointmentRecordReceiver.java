/*
 * Consumes delayed RabbitMQ messages for unpaid same-day registration orders and cancels them in
 * the local database only. Each message body is JSON parsed into RabbitMqDelayedOrderVo, whose
 * system appointment ID selects the AppointmentRecordEntity. A record that is missing or no longer
 * WAIT_PAY is left alone; otherwise it is set to CANCEL with the timeout remark and written back
 * through a status-guarded update. Any exception is logged and swallowed, so it never propagates
 * to the listener container.
 */
package com.tormeria.wisdommedical.rabbitmq;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.service.PushService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description : 当日挂号未付款mq重新进行订单关闭只修改本地数据库状态
 */
@Component
public class DelayedAppointmentRecordReceiver {
    private static final Logger log = LoggerFactory.getLogger(DelayedAppointmentRecordReceiver.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    PushService pushService;

    /**
     * Remark stored on every record this listener cancels, marking the cancellation as caused by
     * payment timeout rather than by the user.
     */
    private static String AUTO_CANCEL = "超时未付款自动取消";

    /**
     * 监听当日挂号延迟取消订单
     */
    @RabbitListener(queues = "wisdommedical.appointment.delayed.order.kzsrmyy")
    @RabbitHandler
    public void process(String orderEntity) {
        try {
            log.info("进入当日挂号mq内");
            log.info("orderEntity->{}", JSON.toJSONString(orderEntity, SerializerFeature.WriteMapNullValue));
            RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = JSON.parseObject(orderEntity, RabbitMqDelayedOrderVo.class);
            // The lookup key is the system appointment ID carried in the message, not the record's
            // primary key.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(rabbitMqDelayedOrderVo.getSysAppointmentId());
            log.info("当日挂号mq查询出来的订单为->{}", JSON.toJSONString(appointmentRecordEntity));
            if (BeanUtil.isEmpty(appointmentRecordEntity)) {
                log.error("当前订单为空 无法关闭订单");
                return;
            }
            //判断挂号订单状态为待付款
            if (!AppointmentStatusEnum.WAIT_PAY.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
                log.error("当前订单状态异常  无法进行撤销 订单编号为->{},订单状态为->{}", appointmentRecordEntity.getSysAppointmentId(), appointmentRecordEntity.getAppointStatus());
                return;
            }
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            appointmentRecordEntity.setUpdatetime(new Date());
            appointmentRecordEntity.setRemark(AUTO_CANCEL);
            // The row changes only while it is still WAIT_PAY, so an order paid since the read is
            // left as it is. The result is the affected row count, and 0 means no row matched
            // (gone or no longer waiting for payment). It is logged but not checked.
            int i = appointmentRecordMapper.updateWaitPayByPrimaryKey(appointmentRecordEntity);
            log.info("mq取消订单数据库返回->{}", i);
        } catch (Exception e) {
            log.error("mq出现异常->{}", e.getMessage());
            e.printStackTrace();
        }
    }
 }

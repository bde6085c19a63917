/*
 * Consumes order numbers from the medicalrecordaappointment.pay.compensation queue and cancels the
 * matching medical-record appointment order if it still waits for payment. The order is loaded by
 * its orderNumber column; when its status equals WAIT_FOR_PAYMENT it is set to CANCELLED with a
 * clear time and remarks, and written back only where the row still waits. Otherwise the current
 * status is logged. All exceptions are logged and not rethrown.
 */
package com.tormeria.wisdommedical.rabbitmq;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.wisdommedical.common.enums.MedicalAppointment.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.stereotype.Component;

/**
 * @功能描述: 自动取消 病案预约订单
 */

@Component
public class MedicalRecordOrderTimeout {

    private static final Logger log = LoggerFactory.getLogger(MedicalRecordOrderTimeout.class);
    /**
     * Set through the constructor at the end of the class.
     */
    private final MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    @RabbitListener(queues = "medicalrecordaappointment.pay.compensation")
    @RabbitHandler
    public void process(String orderNumber) {
        log.info("orderNumber->{}", orderNumber);
        //查询该笔订单是否存在
        try {
            // A null message is only logged; an empty string still goes to the query.
            if (null != orderNumber) {
                QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("orderNumber", orderNumber);
                // A missing row makes the status check below throw, which the outer catch logs.
                MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
                // The status is stored as text, so the enum value is converted with toString()
                // before comparing.
                if (medicalAppointmentInfoEntity.getOrderStatus().equals(MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString())) {
                    medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.CANCELLED.getValue().toString());
                    // DateUtil.now() gives the current time as a formatted string, matching the
                    // string type of orderClearTime.
                    medicalAppointmentInfoEntity.setOrderClearTime(DateUtil.now());
                    medicalAppointmentInfoEntity.setOrderRemarks("超时未支付,自动取消");
                    medicalAppointmentInfoEntity.setRemarks("超时未支付,自动取消");
                    // The same wrapper is reused, so rows are matched by orderNumber and the
                    // waiting status rather than by primary key.
                    queryWrapper.eq("orderStatus", MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString());
                    // The row count is 0 when the status changed after the read, for example by a
                    // payment, so such an order is not cancelled.
                    int update = medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);
                    log.info("预约订单超时未支付自动取消返回值为=========================" + "{}", update);
                } else {
                    // Integer.valueOf needs a numeric status string; otherwise the exception is
                    // caught below.
                    log.info("自动取消订单失败,当前订单状态为->{}", MedicalAppointmentStatusEnum.getMsg(Integer.valueOf(medicalAppointmentInfoEntity.getOrderStatus())));
                }
            } else {
                log.error("订单号为空 无法自动取消病案订单");
            }
        } catch (Exception e) {
            log.error("病案预约mq出现严重错误->{}", e);
        }


    }

    public MedicalRecordOrderTimeout(final MedicalAppointmentInfoMapper medicalAppointmentInfoMapper) {
        this.medicalAppointmentInfoMapper = medicalAppointmentInfoMapper;
    }
}

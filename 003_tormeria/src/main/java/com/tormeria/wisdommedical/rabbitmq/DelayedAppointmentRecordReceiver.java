/*
 * Consumes delayed messages from wisdommedical.appointment.delayed.order and cancels a
 * registration that is still unpaid when its message arrives. process loads the appointment named
 * in the message and does nothing unless its status is WAIT_PAY. For an unpaid one it first asks
 * the appointment service to cancel the booking for its time slot, then records the automatic
 * cancellation with reason, time, channel and status AUTO_CANCEL. Every exception is logged and
 * swallowed, so no exception leaves the listener.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 挂号订单延时消息
 *
 */
@Component
public class DelayedAppointmentRecordReceiver {

    private static final Logger log = LoggerFactory.getLogger(DelayedAppointmentRecordReceiver.class);

    /**
     * Cancel type stored on the record when payment timed out.
     */
    public static final int NO_PAY_AUTO_CANCEL_APPOINTMENT = 2;

    @Autowired
    private AppointmentService appointmentService;

    /**
     * 挂号超时未支付自动取消
     *
     * @param rabbitMqDelayedOrderVoStr
     */

    @RabbitListener(queues = "wisdommedical.appointment.delayed.order")
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) {
        try {
            log.info("Fetch appointment info from rabbit mq： " + rabbitMqDelayedOrderVoStr);
            RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = JSON.parseObject(rabbitMqDelayedOrderVoStr, RabbitMqDelayedOrderVo.class);
            log.info("rabbitMqDelayedOrderVo:{}" + rabbitMqDelayedOrderVo);
            String sysAppointmentId = rabbitMqDelayedOrderVo.getSysAppointmentId();

            // 根据系统预约ID获取预约信息
            AppointmentRecordEntity appointmentRecordEntity = appointmentService.getAppointmentRecordBySysAppointmentId(sysAppointmentId);
            log.info("查询该挂号订单为： " + JSON.toJSONString(appointmentRecordEntity));

            // 只有待支付状态的挂号才需要自动取消
            if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() == appointmentRecordEntity.getAppointStatus().intValue()) {
                // A failed booking cancellation is only logged; the status update below still
                // runs, so the record is marked auto-cancelled either way.
                try {
                    CancelAppointmentVoReq cancelAppointmentVoReq = new CancelAppointmentVoReq();
                    cancelAppointmentVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                    // admTimeRange is read as HH:mm-HH:mm: for "08:00-08:30" characters 0 to 4
                    // give "08:00" and 6 to 10 give "08:30"; a shorter string throws and is caught
                    // just below.
                    cancelAppointmentVoReq.setBeginTime(appointmentRecordEntity.getAdmTimeRange().substring(0, 5));
                    cancelAppointmentVoReq.setEndTime(appointmentRecordEntity.getAdmTimeRange().substring(6, 11));
                    appointmentService.cancelAppointment(cancelAppointmentVoReq);
                } catch (Exception e) {
                    log.info("mq超时未付款2取消锁号失败 - >{}",e.getMessage());
                }

                log.info("超时未付款自动取消 -> " + sysAppointmentId);
                // 超时未付款状态，自动取消预约
                UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo = new UpdateDelayAppointmentRecordVoReq();
                // The cancel channel comes from the message, not from the stored appointment.
                updateDelayAppointmentRecordVo.setCancelChannelCode(rabbitMqDelayedOrderVo.getChannelCode());
                updateDelayAppointmentRecordVo.setCancelReason("超时未付款自动取消");
                updateDelayAppointmentRecordVo.setCancelTime(new Date());
                updateDelayAppointmentRecordVo.setCancelType(NO_PAY_AUTO_CANCEL_APPOINTMENT);
                updateDelayAppointmentRecordVo.setSysAppointmentId(sysAppointmentId);
                updateDelayAppointmentRecordVo.setAppointStatus(AppointmentStatusEnum.AUTO_CANCEL.getValue());
                updateDelayAppointmentRecordVo.setRemark("超时未付款，已自动取消");
                appointmentService.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
            } else {
                // Appointments in any other status are left untouched.
                return;
            }
        } catch (Exception e) {
            // Also catches a missing record or unparsable JSON, so nothing is cancelled in those
            // cases.
            log.error("超时取消支付mq报错->{}",e);
            return;
        }
    }

}

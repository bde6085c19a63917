/*
 * Cancels an appointment that is still unpaid when a delayed RabbitMQ message about its order
 * arrives. The listener parses the JSON body, loads the appointment record by its numeric order
 * id, and acts only if the record still waits for payment and is of the day-appointment or
 * appointment type. For a match it marks the record cancelled through a conditional update, sends
 * the same cancellation to AppointmentService, and then asks that service to release the locked
 * slot. The two type branches run the same steps, and the only state they share is the injected
 * mapper and service.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;

import his.pojo.vo.appoint.CancelRegisterReq;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean; the annotation on process registers it as a consumer of the delayed-order queue.
 */
@Component
public class DelayedAppointmentRecordReceiver {

    private static final Logger log = LoggerFactory.getLogger(DelayedAppointmentRecordReceiver.class);

    /**
     * Cancel-type code written on the record and in the service request for every cancellation
     * made here.
     */
    public static final int NO_PAY_AUTO_CANCEL_APPOINTMENT = 2;

    @Autowired
    private AppointmentService appointmentService;

    /**
     * Used both to read the record and to write the cancellation, which only succeeds while the
     * row still waits for payment.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Text written into both the cancel reason and the remark of the record; the service request
     * below uses a literal for its reason and a different text for its remark.
     */
    private static String AUTO_CANCEL = "超时未付款自动取消";

    /**
     * 预约挂号超时未付款自动取消 mq监听
     * @param rabbitMqDelayedOrderVoStr
     */
    @RabbitListener(queues = "wisdommedical.appointment.delayed.order.jdefy")
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) {
        // The whole body is inside the try, so malformed JSON, a non-numeric id or a failed
        // service call ends in the catch below and nothing propagates to the listener container.
        try {
            log.info("Fetch appointment info from rabbit mq： " + rabbitMqDelayedOrderVoStr);
            RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = JSON.parseObject(rabbitMqDelayedOrderVoStr, RabbitMqDelayedOrderVo.class);
            String orderId = rabbitMqDelayedOrderVo.getOrderId();
            // A blank id, meaning null, empty or whitespace only, drops the message; a present id
            // must parse as a decimal long, so "abc" makes Long.parseLong throw and lands in the
            // catch.
            if (StringUtils.isBlank(orderId)) {
                log.info("---队列消息orderId为空---");
                return;
            }
            // 查询该挂号订单
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectByPrimaryKey(Long.parseLong(orderId));

            // No record for the id: log and stop, with nothing written.
            if (appointmentRecordEntity == null) {
                log.info("查询该挂号订单为空：" + orderId);
                return;
            }
            log.info("查询该挂号订单为：" + " " + JSON.toJSONString(appointmentRecordEntity));
            // 挂号未支付 自动退号
            if (appointmentRecordEntity.getAppointStatus().intValue() == AppointmentStatusEnum.WAIT_PAY.getValue().intValue() &&
                    AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue() == appointmentRecordEntity.getAppointmentType()) {
                // Reached only for a day-appointment record still waiting for payment; a null
                // status or type throws on unboxing and ends in the catch.
                log.info("超时未付款自动取消 -> " + orderId);
                // The fields are set on the in-memory entity so the conditional update writes
                // them; the later type check also reads this changed status, not the stored one.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                appointmentRecordEntity.setCancleType(NO_PAY_AUTO_CANCEL_APPOINTMENT);
                // This timestamp and the one sent to the service are taken by separate new Date()
                // calls, so they can differ by a few milliseconds.
                appointmentRecordEntity.setCancleTime(new Date());
                appointmentRecordEntity.setCancleReason(AUTO_CANCEL);
                appointmentRecordEntity.setRemark(AUTO_CANCEL);
                // The cancel channel comes from the message, not from the stored record.
                appointmentRecordEntity.setCancleChannelCode(rabbitMqDelayedOrderVo.getChannelCode());
                // Steps run in order: local update, service cancel, then unlock; each runs only if
                // the one before did not throw. The local update changes the row only while it is
                // still WAIT_PAY; an order paid since the read is left and nothing more is done.
                if (appointmentRecordMapper.updateWaitPayByPrimaryKey(appointmentRecordEntity) == 0) {
                    // Zero rows means the order left the waiting state since it was read;
                    // returning here skips both service calls and the second branch.
                    return;
                }

                // Cancellation data for the service, matched to the record there by its system
                // appointment id.
                UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo = new UpdateDelayAppointmentRecordVoReq();
                updateDelayAppointmentRecordVo.setCancelChannelCode(rabbitMqDelayedOrderVo.getChannelCode());
                updateDelayAppointmentRecordVo.setCancelReason("超时未付款自动取消");
                updateDelayAppointmentRecordVo.setCancelTime(new Date());
                updateDelayAppointmentRecordVo.setCancelType(NO_PAY_AUTO_CANCEL_APPOINTMENT);
                updateDelayAppointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                updateDelayAppointmentRecordVo.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                updateDelayAppointmentRecordVo.setRemark("超时未支付，号源已取消");
                appointmentService.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
                // The unlock request identifies the slot by appointment id, the schedule id from
                // the HIS side and the appointment number used as the locked queue number.
                CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
                cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
                cancelRegisterReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
                cancelRegisterReq.setLockQueueNo(appointmentRecordEntity.getAppointmentNo());
                appointmentService.unLock(cancelRegisterReq);
            }
            // 预约 未支付 自动关闭
            if (appointmentRecordEntity.getAppointStatus().intValue() == AppointmentStatusEnum.WAIT_PAY.getValue().intValue() &&
                    AppointmentTypeEnums.APPOINTMENT.getValue().intValue() == appointmentRecordEntity.getAppointmentType()) {
                // Appointment-type branch: the same fields, the same conditional guard and the
                // same service calls in the same order as above, without the log line.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                appointmentRecordEntity.setCancleType(NO_PAY_AUTO_CANCEL_APPOINTMENT);
                appointmentRecordEntity.setCancleTime(new Date());
                appointmentRecordEntity.setCancleReason(AUTO_CANCEL);
                appointmentRecordEntity.setRemark(AUTO_CANCEL);
                appointmentRecordEntity.setCancleChannelCode(rabbitMqDelayedOrderVo.getChannelCode());
                // As above, a zero count means the record is no longer waiting for payment, so the
                // method ends without calling the service.
                if (appointmentRecordMapper.updateWaitPayByPrimaryKey(appointmentRecordEntity) == 0) {
                    return;
                }

                UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo = new UpdateDelayAppointmentRecordVoReq();
                updateDelayAppointmentRecordVo.setCancelChannelCode(rabbitMqDelayedOrderVo.getChannelCode());
                updateDelayAppointmentRecordVo.setCancelReason("超时未付款自动取消");
                updateDelayAppointmentRecordVo.setCancelTime(new Date());
                updateDelayAppointmentRecordVo.setCancelType(NO_PAY_AUTO_CANCEL_APPOINTMENT);
                updateDelayAppointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                updateDelayAppointmentRecordVo.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                updateDelayAppointmentRecordVo.setRemark("超时未支付，号源已取消");
                appointmentService.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
                CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
                cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
                cancelRegisterReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
                cancelRegisterReq.setLockQueueNo(appointmentRecordEntity.getAppointmentNo());
                appointmentService.unLock(cancelRegisterReq);
            }

        } catch (Exception e) {
            // After any failure the method returns normally; the message body and the cause are logged.
            log.error("mq自动取消挂号异常：" + rabbitMqDelayedOrderVoStr, e);
            return;
        }
    }

}

/*
 * Two daily scheduled jobs move appointment records through payment states, each querying with
 * today's date string from DateUtil.today(). At 06:00 the selected records become WAIT_PAY. At
 * 18:00 records still waiting for payment are cancelled in three steps: the local row, the
 * service's shared auto-cancel flow, and a slot unlock in HIS. Each record is handled in its own
 * try block, so one failure does not stop the batch.
 */
package com.tormeria.wisdommedical.task;

import cn.hutool.core.date.DateUtil;

import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;

import his.pojo.vo.appoint.CancelRegisterReq;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class AppointmentMessagesClosedTask{

    private static final Logger log = LoggerFactory.getLogger(AppointmentMessagesClosedTask.class);

    @Autowired
    AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private AppointmentService appointmentService;

    @Autowired
    ProPropertiesConstant propertiesConstant;

    /**
     * Used as both the cancel reason and the remark on the local row. The service request below
     * carries different texts, so the two records end up with different wording.
     */
    private static String AUTO_CANCEL = "超时未付款自动取消";

    /**
     * 未支付自动取消预约的取消类型
     */
    public static final int NO_PAY_AUTO_CANCEL_APPOINTMENT = 2;



    /**
     * 定时将号源状态设定为待支付
     */
    @Scheduled(cron = "0 0 6 * * ?")
    public void changeOrderToWallPay() throws Exception{
        //定时将号源状态设定为待支付
        List<AppointmentRecordEntity> appointmentRecordEntities = appointmentRecordMapper.selectAppointmentOrder(DateUtil.today());
        // The whole list is logged at info level. An empty list only logs and skips the loop. The
        // query and this log sit outside the try, so a failure here leaves the method through its
        // throws clause.
        log.info("号源定时改为待支付:{}",appointmentRecordEntities);
        // Records are updated one by one; an exception is logged and the loop goes on with the
        // next record.
        for (AppointmentRecordEntity appointmentRecordEntity:appointmentRecordEntities) {
            try {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
                appointmentRecordEntity.setRemark("号源定时改为待支付");
                // Only the status and remark set above are changed on the entity before this
                // update.
                appointmentRecordMapper.updateAppointmentOrderStatus(appointmentRecordEntity);
            } catch (Exception e) {
                log.error("号源定时改为待支付失败, sysAppointmentId->{}", appointmentRecordEntity.getSysAppointmentId(), e);
            }
        }
    }

    /**
     * 超时未付款定时任务自动取消
     */
    @Scheduled(cron = "0 0 18 * * ?")
    public void changeOrderToCancel() throws Exception{
        //超时未付款定时任务自动取消
        List<AppointmentRecordEntity> appointmentRecordEntities = appointmentRecordMapper.selectAppointmentWallPayOrder(DateUtil.today());
        log.info("超时未付款定时任务自动取消:{}",appointmentRecordEntities);

        // For each record the local status is written first, then the shared cancel flow runs,
        // then HIS unlocks the slot. An exception from any step is logged and the run goes on
        // with the next record; steps already done for that record keep their changes.
        for (AppointmentRecordEntity appointmentRecordEntity:appointmentRecordEntities
             ) {
            try {
                //更新为自动取消
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                // The same cancel type, 2, goes into the service request, so the local row and the
                // shared flow record the same type.
                appointmentRecordEntity.setCancleType(NO_PAY_AUTO_CANCEL_APPOINTMENT);
                appointmentRecordEntity.setCancleTime(new Date());
                appointmentRecordEntity.setCancleReason(AUTO_CANCEL);
                appointmentRecordEntity.setRemark(AUTO_CANCEL);
                // An empty channel code marks the cancel as not coming from any channel; the
                // request below uses the same empty value.
                appointmentRecordEntity.setCancleChannelCode("");
                //更新业务库的预约状态
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

                //调用统一的取消方法
                UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo = new UpdateDelayAppointmentRecordVoReq();
                updateDelayAppointmentRecordVo.setCancelChannelCode("");
                updateDelayAppointmentRecordVo.setCancelReason("超时未付款定时任务自动取消");
                updateDelayAppointmentRecordVo.setCancelTime(new Date());
                updateDelayAppointmentRecordVo.setCancelType(NO_PAY_AUTO_CANCEL_APPOINTMENT);
                // The request identifies the record only by sysAppointmentId, so that id must
                // already be set on the selected entity.
                updateDelayAppointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                updateDelayAppointmentRecordVo.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                updateDelayAppointmentRecordVo.setRemark("超时未支付，号源已定时取消");
                // Runs after the local update is saved. If it throws, the row stays cancelled and
                // the HIS unlock below is skipped for this record.
                appointmentService.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
                //调用His解锁号源
                CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
                //预约记录ID
                cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
                //HIS号源标识
                cancelRegisterReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
                //队列号
                cancelRegisterReq.setLockQueueNo(appointmentRecordEntity.getAppointmentNo());
                log.info("定时任务-号源解锁入参:{}",cancelRegisterReq);
                appointmentService.unLock(cancelRegisterReq);
            } catch (Exception e) {
                // The sysAppointmentId is logged with the exception so the failed record can be
                // found. The loop then moves on to the next record.
                log.error("超时未付款定时任务自动取消失败, sysAppointmentId->{}", appointmentRecordEntity.getSysAppointmentId(), e);
            }
        }

    }

}

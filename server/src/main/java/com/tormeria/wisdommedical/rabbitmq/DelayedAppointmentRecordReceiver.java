/*
 * Cancels unpaid appointment orders when their delayed RabbitMQ message arrives, through two
 * listeners. The registration listener gets an appointment record as JSON, reloads it by system
 * appointment id and, if it still waits for payment, marks it cancelled. The medical record
 * listener gets a bare order number, loads the order through a query wrapper, sets it cancelled
 * with clear time and remarks, and updates with the waiting status added to that wrapper.
 */
package com.tormeria.wisdommedical.rabbitmq;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.service.PushService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DelayedAppointmentRecordReceiver {

    private static final Logger log = LoggerFactory.getLogger(DelayedAppointmentRecordReceiver.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;
    @Autowired
    PushService pushService;

    private static String AUTO_CANCEL = "超时未付款自动取消";

    /**
     * 取消智慧整合预约挂号订单
     * @param orderEntity
     */
    @RabbitListener(queues = RabbitMqConfig.DELAYED_QUEUE_NAME)
    @RabbitHandler
    public void process(String orderEntity) {
        // Serializing the incoming String puts it in the log as a quoted JSON string.
        log.info("orderEntity->{}", JSON.toJSONString(orderEntity,SerializerFeature.WriteMapNullValue));
        // Only the system appointment id is taken from the parsed message; the record to change is
        // reloaded from the database.
        AppointmentRecordEntity parsedEntity = JSON.parseObject(orderEntity,AppointmentRecordEntity.class);
        // Unlike the medical record handler, nothing here catches exceptions. Bad JSON propagates
        // to the listener container; a missing record or one no longer waiting for payment is left as it is.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(parsedEntity.getSysAppointmentId());
        // The null check comes first, so a missing record returns before its status is read; any
        // status other than waiting for payment, including one already cancelled, also ends here.
        if (appointmentRecordEntity == null || !AppointmentStatusEnum.WAIT_PAY.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
            return;
        }
        //收到订单只需要修改预约状态为取消
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        // Updates by primary key only while the row still waits for payment, so an order paid
        // since the read is left as it is; the new status and update time are written.
        appointmentRecordMapper.updateWaitPayByPrimaryKey(appointmentRecordEntity);

    }

    /**
     * 自动取消病案预约订单
     * @param orderNumber
     */
    @RabbitListener(queues = RabbitMqConfig.MEDICAL_RECORD_APPOINTMENT_QUEUE_NAME)
    @RabbitHandler
    public void medicalAppoointProcess(String orderNumber) {
        log.info("orderNumber->{}", orderNumber);
        try {
            // A null order number is logged as an error below and nothing is queried.
            if(null != orderNumber) {
                QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("orderNumber",orderNumber);
                // If no row matches, reading its status on the next line throws and the catch at
                // the end logs it; MyBatis-Plus selectOne also throws when more than one row
                // matches.
                MedicalAppointmentInfoEntity medicalAppointmentInfoEntity= medicalAppointmentInfoMapper.selectOne(queryWrapper);
                // Order status is stored as text, so the enum value is converted with toString
                // before comparing.
                if(medicalAppointmentInfoEntity.getOrderStatus().equals(MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString())){
                    medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.CANCELLED.getValue().toString());
                    // Hutool's DateUtil.now() gives the current time as a formatted string, unlike
                    // the Date set in process.
                    medicalAppointmentInfoEntity.setOrderClearTime(DateUtil.now());
                    medicalAppointmentInfoEntity.setOrderRemarks("超时未支付,自动取消");
                    medicalAppointmentInfoEntity.setRemarks("超时未支付,自动取消");
                    // Matches rows by orderNumber and the waiting-for-payment status through the
                    // reused wrapper, not by primary key.
                    queryWrapper.eq("orderStatus",MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString());
                    // The returned row count is 0 when the order left the waiting state between
                    // the read and this update.
                    int update =  medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity,queryWrapper);
                    log.info("预约订单超时未支付自动取消返回值为========================={}",update);
                }else{
                    // The stored status is parsed back to an Integer to look up its message; a
                    // non-numeric status throws and is caught below.
                    log.info("自动取消订单失败,当前订单状态为->{}",MedicalAppointmentStatusEnum.getMsg(Integer.valueOf(medicalAppointmentInfoEntity.getOrderStatus())));
                }
            }else{
                log.error("订单号为空 无法自动取消病案订单");
            }
        } catch (Exception e) {
            log.error("病案预约mq出现严重错误->{}",e);
        }

    }
}

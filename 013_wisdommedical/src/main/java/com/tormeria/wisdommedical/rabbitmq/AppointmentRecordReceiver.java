/*
 * Consumes payment-compensation messages from a RabbitMQ queue and asks the payment gateway
 * whether the payment for each order went through. process parses each message into a PayOrder and
 * uses its type to pick the business flow: registration, booked registration, outpatient
 * prescription, inpatient deposit or medical-record copy. It uses the PayOrder's id to load the
 * local records and passes a stored transaction number to queryOrderStatus, which every flow
 * shares. When the gateway reports success, the matching service's success handler runs on the
 * task executor. Otherwise queryOrderStatus increments the attempt counter and republishes the
 * PayOrder with a delay taken from NumberTimeEnum, until that enum yields no delay.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.NumberTimeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.CardPayOrderMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.CardPayOrderEntity;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OrderBarcodeReq;
import com.tormeria.wisdommedical.model.PayOrder;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.OrderMqUtils;

import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Spring-managed listener bean whose collaborators are field-injected and shared by every message;
 * it keeps no per-message state of its own.
 */
@Component
public class AppointmentRecordReceiver {

    private final static Logger log = LoggerFactory.getLogger(AppointmentRecordReceiver.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    EncryptUtils encryptUtils;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    /**
     * Used only by queryOrderStatus to republish a PayOrder as a delayed retry.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private InHospitalService inHospitalService;

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Autowired
    private CardPayOrderMapper cardPayOrderMapper;

    @Autowired
    private ICardService iCardService;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private AppointmentService appointmentService;

    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;

    /**
     * Runs the success handlers off the listener thread, so process returns once a task is queued,
     * and a handler failure never reaches the outer catch of process.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Handles one compensation message. The whole body sits in a try whose catch only logs, so a
     * malformed payload or a missing record is consumed without being rethrown to the listener
     * container. Types other than 1, 2, 3, 4 and 7 are ignored.
     */
    @RabbitListener(queues = "wisdommedical.pay.compensation")
    @RabbitHandler
    public void process(String data) {
        log.info("查询支付状态rabbit mq:{}",JSON.toJSON(data));
        try {
            // Blank or null payloads are dropped before parsing.
            if(!StringUtils.isNotBlank(data)){
                return;
            }
            PayOrder payOrder = JSON.parseObject(data, PayOrder.class);

            // type selects the flow, and id is the key that flow looks up by: a card pay order sys
            // id for types 1 and 3, a sys appointment id for 2, a deposit order sequence for 4 and
            // an order number for 7.
            int type = payOrder.getType();
            String id = payOrder.getId();

            if(1==type){
                //挂号
                CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(id);
                // Registration is reached through the card pay order's appointment id; a null card
                // pay order throws here and is logged by the outer catch.
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cardPayOrderEntity.getAppointmentId());
                if(Objects.isNull(appointmentRecordEntity)){
                    log.error("mq处理挂号异常:{}",cardPayOrderEntity);
                    return;
                }

                //如果还是待付款状态
                if(Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())){
                    // Only an appointment still waiting for payment reaches the gateway, and any
                    // other status ends the flow with no further retry. The appointment's pay
                    // transaction id is the out-trade number, and a false result means the delayed
                    // retry has already been scheduled.
                    boolean bool = this.queryOrderStatus(appointmentRecordEntity.getPayTransationId(),payOrder);
                    if(bool){
                        // bool is always true inside the task; the pay type is fixed to WECHAT,
                        // and service failures are only logged.
                        taskExecutor.execute(()->{
                            UpdateStatusVoReq statusVoReq = new UpdateStatusVoReq();
                            statusVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                            statusVoReq.setSysId(id);
                            statusVoReq.setBool(bool);
                            statusVoReq.setPayType("WECHAT");
                            try {
                                iCardService.queryCardPayStatusAppoint(statusVoReq);
                            } catch (InHospitalException e) {
                                log.error("mq处理挂号异常",e);
                            }
                        });
                    }
                }
            }else if(2==type){
                //预约挂号
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(payOrder.getId());
                // The booked appointment was looked up directly by the message id, with no card
                // pay order step; a missing one ends the flow.
                if(Objects.isNull(appointmentRecordEntity)){
                    log.error("mq处理挂号异常:{}",appointmentRecordEntity);
                    return;
                }

                //如果还是待付款状态
                if(Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())){
                    boolean bool = this.queryOrderStatus(appointmentRecordEntity.getPayTransationId(),payOrder);
                    if(bool){
                        taskExecutor.execute(()->{
                            UpdateStatusVoReq statusVoReq = new UpdateStatusVoReq();
                            statusVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                            statusVoReq.setSysId(id);
                            statusVoReq.setBool(bool);
                            statusVoReq.setPayType("WECHAT");
                            try {
                                // Both service exceptions are caught and logged separately inside
                                // the task, so neither escapes the executor thread.
                                try {
                                    iCardService.queryCardPayStatusSubAppoint(statusVoReq);
                                } catch (AppointmentException e) {
                                    log.error("mq预约挂号逻辑执行异常",e);
                                }
                            } catch (InHospitalException e) {
                                log.error("mq处理挂号异常",e);
                            }
                        });
                    }
                }
            }else if(3==type){
                //门诊处方缴纳
                CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(id);

                // Outpatient payments are keyed by the card pay order's outpatient id, and the
                // gateway is queried with that pay order's deal sequence rather than a field on
                // the business order.
                OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(cardPayOrderEntity.getOutpatientId());
                if(Objects.isNull(opBusinessOrderEntity)){
                    log.error("mq处理门诊缴费异常:{}",cardPayOrderEntity);
                    return;
                }

                // Only a business order still marked unpaid is checked; any other status ends the
                // flow without a retry.
                if(Objects.equals(opBusinessOrderEntity.getStatus(), BusinessOrderStatusEnum.NOT_PAY.getValue())) {
                    boolean bool = this.queryOrderStatus(cardPayOrderEntity.getDealSeq(), payOrder);

                    if (bool) {
                        taskExecutor.execute(() -> {
                            // The request starts from the JSON carried in payOrder.data. Its
                            // outpatient id, hospital name, clinic number and sys id are then
                            // overwritten from the business order and the message, so those values
                            // in the payload are not used.
                            QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO = JSONObject.parseObject(payOrder.getData(), QueryOutPatientPayStatusReqVO.class);
                            queryOutPatientPayStatusReqVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
                            queryOutPatientPayStatusReqVO.setHospitalName(opBusinessOrderEntity.getOrganName());
                            queryOutPatientPayStatusReqVO.setClinicNo(opBusinessOrderEntity.getAdmId());
                            queryOutPatientPayStatusReqVO.setSysId(id);
                            try {
                                iCardService.queryCardPayStatusOutPatient(queryOutPatientPayStatusReqVO);
                            } catch (Exception e) {
                                log.error("mq处理门诊缴费异常",e);
                            }
                        });
                    }
                }
            }else if(4==type){
                //住院预交金充值
                log.info("mq消费处理住院充值");
                //住院订单
                InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(id);
                // The deposit's pay order is found by the deposit detail id. The detail's status
                // is narrowed to a byte and boxed as an Integer, so it compares with the enum
                // value by Objects.equals.
                InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
                log.info("mq消费处理住院获取的住院实体信息为:{}",JSON.toJSONString(inpatientDepositDetailEntity));

                if(Objects.equals(Integer.valueOf(inpatientDepositDetailEntity.getStatus().byteValue()), BusinessOrderStatusEnum.NOT_PAY.getValue())) {
                    boolean bool = this.queryOrderStatus(inpatientPayorderEntity.getDealSeq(), payOrder);
                    log.info("mq处理住院充值获取支付结果:{}",bool);
                    if(bool) {
                        taskExecutor.execute(()->{
                            inHospitalService.inHospDepositPaySuccess(inpatientDepositDetailEntity,inpatientPayorderEntity);
                        });
                    }
                }

            }else if (7 == type){
                // This branch has its own catch, so its failures are logged here rather than by
                // the outer one.
                try {
                    log.info("当前为第几次查询->{}", payOrder.getNumber());
                    // 根据订单号查询病案复印订单
                    QueryWrapper<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntityQueryWrapper = new QueryWrapper<>();
                    // MyBatis-Plus selectOne throws if more than one row matches this order
                    // number, and the catch below logs that.
                    medicalAppointmentInfoEntityQueryWrapper.eq("orderNumber",id);
                    MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(medicalAppointmentInfoEntityQueryWrapper);

                    log.info("病案复印支付查询订单->{}",JSON.toJSONString(medicalAppointmentInfoEntity,SerializerFeature.WriteMapNullValue));
                    // 未查询到订单则记录错误
                    if (null != medicalAppointmentInfoEntity) {
                        // Unlike the other branches, no order status is checked first, so every
                        // delivered message for a found order calls the gateway.
                        boolean b = this.queryOrderStatus(medicalAppointmentInfoEntity.getTransactionId(), payOrder);

                        if (b) {
                            taskExecutor.execute(()->{
                                // The stored order's appointment method is passed through to the
                                // success handler.
                                medicalAppointmentInfoService.medicalRecordsPaidSuccessfully(id,medicalAppointmentInfoEntity.getAppointmentMethod());
                            });
                        }
                    }else {
                        log.error("当前延时mq消息内 病案预约支付 订单查询未空orderNumber->{}",id);
                    }
                }catch (Exception e){
                    log.error("病案复印mq查询出现严重错误->{}",e);
                }
            }
        } catch (Exception e) {
            log.error("mq处理异常",e);
        }
    }

    /**
     * 查看订单支付状态，并处理
     */
    public boolean queryOrderStatus(String outTradeNo,PayOrder payOrder){
        // Returns true only when the gateway answers with result code 0. On any other answer, on a
        // null response or on a caught call failure, it schedules the next attempt and returns
        // false. outTradeNo must be a numeric string, because Long.parseLong throws on null or
        // non-digits. That exception is not caught here, so no retry is sent for such an order.
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        orderBarcodeReq.setOutTradeNo(Long.parseLong(outTradeNo));
        HashMap<String,Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}",map);
        HisPayRes hisPayRes = null;
        try {
            // The query is sent with code 003 to the configured order-barcode endpoint. An
            // exception is logged and leaves hisPayRes null, which counts as unpaid.
            hisPayRes = encryptUtils.queryPolymer("003", map, propertiesConstant.getOrderBarcode(), HisPayRes.class);
        }catch (Exception e){
            log.info("查询支付状态异常",e);
        }
        log.info("hisPayRes:{}", JSON.toJSONString(hisPayRes));
        if(hisPayRes != null && Objects.equals(hisPayRes.getResultCode(),"0")){
            return true;
        }

        // The attempt count is incremented, and NumberTimeEnum maps it to a delay. For example, a
        // message with number 0 becomes number 1; if the enum holds a delay for 1, the PayOrder is
        // republished with number 1 and that delay. Once the count passes the enum's entries,
        // getDisplay returns null and retries stop.
        int number = payOrder.getNumber();
        number++;
        Long display = NumberTimeEnum.getDisplay(number);
        if(Objects.nonNull(display)){
            // The new count is written back before serialising, so the next delivery carries it.
            payOrder.setNumber(number);
            OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder),display);
        }
        return false;
    }

}

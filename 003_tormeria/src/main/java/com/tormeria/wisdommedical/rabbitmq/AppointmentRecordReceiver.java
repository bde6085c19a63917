/*
 * Consumes payment-compensation messages from the wisdommedical.pay.compensation queue and
 * completes orders whose payment went through while the local record still shows them unpaid.
 * process parses each message into a PayOrder and branches on its type: 1 and 2 handle appointment
 * registrations, 3 outpatient fees, 4 inpatient deposit top-ups and 7 medical-record copy orders,
 * and any other type is ignored. Branches 1 to 4 query only while their local order is still
 * unpaid, while branch 7 queries whenever the order exists. queryOrderStatus asks the payment
 * query service for the result and, if payment is not confirmed, republishes the PayOrder with a
 * raised retry count after a delay, so repeated checks are carried by the message itself. Only a
 * confirmed payment is handed to the matching service to complete the order.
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
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 订单支付补偿消息
 *
 */
@Component
public class AppointmentRecordReceiver {
    private static final Logger log = LoggerFactory.getLogger(AppointmentRecordReceiver.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Used by queryOrderStatus to send the payment query to the address from
     * propertiesConstant.getOrderBarcode().
     */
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
     * Publishes the delayed retry message when a payment is still unconfirmed.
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
     * 挂号补偿机制接受mq
     *
     * @param data
     */

    @RabbitListener(queues = "wisdommedical.pay.compensation")
    @RabbitHandler
    public void process(String data) {
        // 查询支付状态
        log.info("查询支付状态rabbit mq:{}", JSON.toJSON(data));
        // Blank payloads are dropped with no processing and no retry.
        if (StringUtils.isNotBlank(data)) {
            PayOrder payOrder = JSON.parseObject(data, PayOrder.class);
            int type = payOrder.getType();
            // The id means different things per type: a card pay order sys id for types 1 and 3, a
            // system appointment id for type 2, a deposit order sequence for type 4 and an order
            // number for type 7.
            String id = payOrder.getId();
            if (1 == type) {


                // Type 1 reaches the appointment through the card pay order, whose appointmentId
                // is the system appointment id.
                CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(id);
                AppointmentRecordEntity appointmentRecordEntity =
                        appointmentRecordMapper.selectBySysAppointId(cardPayOrderEntity.getAppointmentId());
                if (Objects.isNull(appointmentRecordEntity)) {
                    log.error("mq处理挂号异常:{}", cardPayOrderEntity);
                    return;
                }
                //如果是待支付状态需要去查询状态 已取消就不查了
                if (Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                    // The appointment's payTransationId is the trade number sent to the payment
                    // query, and an unconfirmed result also schedules the next check.
                    boolean bool = queryOrderStatus(appointmentRecordEntity.getPayTransationId(), payOrder);
                    if (bool) {
                        // bool is always true here; the appointment id and the card order sys id
                        // let the card service match both records.
                        UpdateStatusVoReq updateStatusVoReq = new UpdateStatusVoReq();
                        updateStatusVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                        updateStatusVoReq.setSysId(id);
                        updateStatusVoReq.setBool(bool);
                        try {
                            iCardService.queryCardPayStatusAppoint(updateStatusVoReq);
                        } catch (InHospitalException e) {
                            // The exception is not rethrown, so the listener returns normally, and
                            // since payment was confirmed no further check is scheduled.
                            log.error("mq处理挂号异常", e);
                        }
                    }

                }

            } else if (2 == type) {

                // Type 2 finds the appointment directly by the message id, without a card pay
                // order in between.
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(payOrder.getId());
                if (Objects.isNull(appointmentRecordEntity)) {
                    log.error("mq处理挂号异常:{}", appointmentRecordEntity);
                    return;
                }

                //如果是待支付状态需要去查询状态 已取消就不查了
                if (Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                    boolean bool = queryOrderStatus(appointmentRecordEntity.getPayTransationId(), payOrder);
                    if (bool) {
                        UpdateStatusVoReq updateStatusVoReq = new UpdateStatusVoReq();
                        updateStatusVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                        updateStatusVoReq.setSysId(id);
                        updateStatusVoReq.setBool(bool);

                        // An AppointmentException from this call is logged with its cause.
                        // Neither exception is rethrown, so the message is consumed either way.
                        try {
                            try {
                                // Uses the sub-appointment variant of the card service update,
                                // unlike type 1.
                                iCardService.queryCardPayStatusSubAppoint(updateStatusVoReq);
                            } catch (AppointmentException e) {
                                log.error("mq三取消锁号异常", e);
                            }
                        } catch (InHospitalException e) {
                            log.error("mq处理挂号异常", e);
                        }
                    }

                }


            } else if (3 == type) {
                // Outpatient payments are keyed by the card pay order, whose outpatientId leads to
                // the business order.
                CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(id);
                OpBusinessOrderEntity opBusinessOrderEntity =
                        opBusinessOrderEntityMapper.selectByOutPatientId(cardPayOrderEntity.getOutpatientId());
                if (Objects.isNull(opBusinessOrderEntity)) {
                    log.error("mq处理门诊缴费异常:{}", cardPayOrderEntity);
                    return;
                }

                //如果是待支付状态需要去查询状态 已取消就不查了
                if (Objects.equals(opBusinessOrderEntity.getStatus(), BusinessOrderStatusEnum.NOT_PAY.getValue())) {
                    // Here the trade number is the card pay order's dealSeq, not a field of the
                    // business order.
                    boolean bool = queryOrderStatus(cardPayOrderEntity.getDealSeq(), payOrder);
                    if (bool) {
                        // Extra request fields carried in payOrder.getData() are parsed first,
                        // then the outpatient id, hospital name, clinic number (admId) and sys id
                        // are overwritten from the local records.
                        QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO = JSONObject.parseObject(payOrder.getData(), QueryOutPatientPayStatusReqVO.class);
                        queryOutPatientPayStatusReqVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
                        queryOutPatientPayStatusReqVO.setHospitalName(opBusinessOrderEntity.getOrganName());
                        queryOutPatientPayStatusReqVO.setClinicNo(opBusinessOrderEntity.getAdmId());
                        queryOutPatientPayStatusReqVO.setSysId(id);
                        try {
                            iCardService.queryCardPayStatusOutPatient(queryOutPatientPayStatusReqVO);
                        } catch (Exception e) {
                            log.error("mq处理门诊缴费异常", e);
                        }
                    }
                }


            } else if (4 == type) {
                log.info("mq消费处理住院充值");
                // The deposit detail is found by the order sequence, and its id leads to the pay
                // order whose dealSeq is queried.
                InpatientDepositDetailEntity inpatientDepositDetailEntity =
                        inpatientDepositDetailEntityMapper.selectByOrderSeq(id);
                InpatientPayorderEntity inpatientPayorderEntity =
                        inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
                log.info("mq消费处理住院获取的住院实体信息为:{}", JSON.toJSONString(inpatientDepositDetailEntity));
                if (Objects.equals(inpatientDepositDetailEntity.getStatus().intValue(), BusinessOrderStatusEnum.NOT_PAY.getValue())) {
                    boolean bool = queryOrderStatus(inpatientPayorderEntity.getDealSeq(), payOrder);
                    log.info("mq处理住院充值获取支付结果:{}", bool);
                    if (bool) {
                        // Both entities are passed so the deposit and its pay order are completed
                        // together.
                        inHospitalService.inHospDepositPaySuccess(inpatientDepositDetailEntity, inpatientPayorderEntity);
                    }
                }

            } else if (7 == type) {

                // 病案复印

                try {
                    log.info("当前为第几次查询->{}", payOrder.getNumber());
                    QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
                    queryWrapper.eq("orderNumber", id);
                    MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
                    log.info("病案复印支付查询订单->{}", JSON.toJSONString(medicalAppointmentInfoEntity, SerializerFeature.WriteMapNullValue));
                    if (null != medicalAppointmentInfoEntity) {
                        // No status check comes first, so an order that is already paid or
                        // cancelled is still queried and may be republished while it exists.
                        boolean b = queryOrderStatus(medicalAppointmentInfoEntity.getTransactionId(), payOrder);
                        // 支付成功
                        if (b) {
                            // The order's appointment method is passed with the order number to
                            // mark the record paid.
                            medicalAppointmentInfoService.medicalRecordsPaidSuccessfully(id, medicalAppointmentInfoEntity.getAppointmentMethod());
                        }
                    } else {
                        log.error("当前延时mq消息内 病案预约支付 订单查询未空orderNumber->{}", id);
                    }
                } catch (Exception e) {
                    // Any failure, including one from queryOrderStatus, is logged and ends
                    // handling of this message.
                    log.error("病案复印mq查询出现严重错误->{}", e);
                    return;
                }
            }
        }
    }

    /**
     * 查询支付状态
     *
     * @param outTradeNo
     * @param payOrder
     */
    public boolean queryOrderStatus(String outTradeNo, PayOrder payOrder) {


        // Returns true only when the query answers with resultCode "0"; every other outcome,
        // including a failed call, returns false and may schedule another check.
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();

        // outTradeNo must be a decimal number in long range; null or other text throws
        // NumberFormatException here, outside the try, so it reaches the caller.
        orderBarcodeReq.setOutTradeNo(Long.parseLong(outTradeNo));
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}", map.toString());

        HisPayRes hisPayRes = null;
        try {

            hisPayRes = encryptUtils.queryPolymer("003", map, propertiesConstant.getOrderBarcode(),
                    HisPayRes.class);
        } catch (Exception e) {
            // A failed call is logged at info level and leaves hisPayRes null, which is handled
            // like an unpaid result.
            log.info("查询支付状态异常", e);

        }
        log.info("hisPayRes:{}", JSON.toJSONString(hisPayRes));

        if (hisPayRes != null && Objects.equals(hisPayRes.getResultCode(), "0")) {
            return true;

        } else {
            //延迟发送
            int number = payOrder.getNumber() + 1;
            // NumberTimeEnum maps the next attempt number to a delay, and null ends the chain; for
            // example a still-unpaid message with number 2 looks up 3, and if 3 has a delay it is
            // republished with number 3 after that delay.
            Long display = NumberTimeEnum.getDisplay(number);
            if (Objects.nonNull(display)) {
                // The raised count is written into the caller's PayOrder before it is serialized,
                // so the next message carries it.
                payOrder.setNumber(number);
                OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), display);
            }

        }
        // Returned both when a retry was scheduled and when retries ran out; callers cannot tell
        // these apart.
        return false;
    }

}

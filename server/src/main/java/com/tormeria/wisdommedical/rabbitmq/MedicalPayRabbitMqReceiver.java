/*
 * Consumes delayed-queue messages that ask for a payment or refund result to be polled, and uses
 * each message as its own retry counter. medicalPayReceive routes on the message type to one of
 * three query methods. Each query method decrements the remaining count, picks a delay from that
 * count and queries using order data parsed from the JSON param. When the result is not yet final,
 * it sends the same message back through the delayed sender with the new count. A confirmed
 * self-pay or refund result is mapped into a notify object and handed to the business service
 * chosen by the message's bizType.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.dto.MqBizParamDTO;
import com.tormeria.wisdommedical.pojo.vo.MedicalPayRabbitMqSenVo;
import com.tormeria.wisdommedical.pojo.vo.MedicalPayReqVo;
import com.tormeria.wisdommedical.pojo.vo.PaymentReqVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.service.MedicalPayService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PaymentService;
import com.tormeria.wisdommedical.util.MedicalPayRabbitMqSender;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description : med_pay　支付
 */
@Component
public class MedicalPayRabbitMqReceiver {
    private static final Logger log = LoggerFactory.getLogger(MedicalPayRabbitMqReceiver.class);

    @Autowired
    private MedicalPayService medicalPayService;
    /**
     * Used by each query method to requeue the same message object, carrying its updated count and
     * delay.
     */
    @Autowired
    private MedicalPayRabbitMqSender medicalPayRabbitMqSender;
    @Autowired
    private PaymentService paymentService;
    @Autowired
    private PayCallBackService payCallBackService;
    @Autowired
    private ICardService iCardService;
    @Autowired
    private InHospitalService inHospitalService;
    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;

    /**
     * Exceptions from any handler end here and are only logged; since nothing new is sent in that
     * case, a failure while parsing, querying or resending stops further polling for that message.
     * Types other than 1, 2 and 3 are ignored.
     */
    @RabbitListener(queues = "medicalpay_delayed_queue_name")
    @RabbitHandler
    public void medicalPayReceive(MedicalPayRabbitMqSenVo medicalPayRabbitMqSenVo) {
        log.info("MedicalPayRabbitMqReceiver.medicalPayReceive 接收到消息:{}", JSON.toJSONString(medicalPayRabbitMqSenVo, SerializerFeature.WriteMapNullValue));
        try {
            switch (medicalPayRabbitMqSenVo.getType()) {
                //医保消息处理
                case 1:
                    this.medicalPayQueryPayResult(medicalPayRabbitMqSenVo);
                    break;
                //工行自费支付消息处理
                case 2:
                    this.ownPayQueryPayResult(medicalPayRabbitMqSenVo);
                    break;
                //退款/撤销
                case 3:
                    this.queryRefundResult(medicalPayRabbitMqSenVo);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.error("MedicalPayRabbitMqReceiver.medicalPayReceive mq接收参数:{}", medicalPayRabbitMqSenVo, e);
        }
    }

    /**
     * 医保支付结果查询
     *
     * @param medicalPayRabbitMqSenVo
     */
    public void medicalPayQueryPayResult(MedicalPayRabbitMqSenVo medicalPayRabbitMqSenVo) {
        log.info("MedicalPayRabbitMqReceiver.medicalPayQueryPayResult mq接收参数:{}", medicalPayRabbitMqSenVo);
        //取出次数 延时发送
        int times = medicalPayRabbitMqSenVo.getTimes();
        // The count is decremented before use, so a message carrying times 1 is dropped without a
        // query, and a message starting at n makes at most n-1 queries along its chain.
        if (--times == 0) {
            return;
        }
        // Counts 1 to 10 get a 10-second delay and 11 to 20 a 4-second delay, so the later
        // attempts in a chain are spaced further apart; above 20 the delay already in the message
        // is kept. Example: a message arriving with times 15 becomes 14 and gets a 4-second delay.
        if (times <= 10) {
            medicalPayRabbitMqSenVo.setDelayTime(10 * 1000L);
        } else if (times > 10 && times <= 20) {
            medicalPayRabbitMqSenVo.setDelayTime(4 * 1000L);
        }
        // The param holds a JSON MedicalPayReqVo that is passed unchanged to queryMedicalPay.
        String param = medicalPayRabbitMqSenVo.getParam();
        MedicalPayReqVo medicalPayReqVo = JSON.parseObject(param, MedicalPayReqVo.class);
        BaseResponse baseResponse = medicalPayService.queryMedicalPay(medicalPayReqVo);
        // Any non-success answer triggers another attempt with the decremented count; on success
        // nothing further happens in this method.
        if (!baseResponse.isSuccess()) {
            medicalPayRabbitMqSenVo.setTimes(times);
            medicalPayRabbitMqSender.sendDelay(medicalPayRabbitMqSenVo);
        }
    }

    /**
     * 工行自费支付结果查询
     *
     * @param medicalPayRabbitMqSenVo
     */
    public void ownPayQueryPayResult(MedicalPayRabbitMqSenVo medicalPayRabbitMqSenVo) {
        log.info("MedicalPayRabbitMqReceiver.ownPayQueryPayResult mq接收参数:{}", medicalPayRabbitMqSenVo);
        //取出次数 延时发送
        int times = medicalPayRabbitMqSenVo.getTimes();
        if (--times == 0) {
            return;
        }
        // Same tiering as the medical insurance path, with thresholds shifted by one: counts 1 to
        // 11 get 10 seconds and 12 to 21 get 4 seconds.
        if (times <= 11) {
            medicalPayRabbitMqSenVo.setDelayTime(10 * 1000L);
        } else if (times > 11 && times <= 21) {
            medicalPayRabbitMqSenVo.setDelayTime(4 * 1000L);
        }

        String param = medicalPayRabbitMqSenVo.getParam();
        MqBizParamDTO bizParamDTO = JSON.parseObject(param, MqBizParamDTO.class);
        // Here the param is an MqBizParamDTO, and only its orderId is used for the bank order
        // query.
        BaseResponse<CardbusinessAggregatepayB2cOnlineOrderqryResponseV1> baseResponse = paymentService.paymentQuery(bizParamDTO.getOrderId());
        // Only a successful call whose pay_status is "0" counts as paid; every other answer,
        // including a successful call with another status, goes to the resend branch below.
        if (baseResponse.isSuccess() && baseResponse.getData().getPay_status().equals("0")) {
            log.info("工行自费支付结果查询成功 mq接收参数:{}, 工行返回参数:{}", medicalPayRabbitMqSenVo, JSON.toJSONString(baseResponse, SerializerFeature.WriteMapNullValue));
            // 查询成功，进行后续业务处理
            CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 onlineOrderqryResponseV1 = baseResponse.getData();
            ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
            responseNotifyRestVo.setReturnCode("0");
            responseNotifyRestVo.setReturnMsg("支付结果查询成功");
            responseNotifyRestVo.setResultCode("SUCCESS");

            // The channel is fixed to "ALIPAY" whatever the query returned.
            responseNotifyRestVo.setPayChannel("ALIPAY");
            //工行订单
            responseNotifyRestVo.setDealTradeNo(onlineOrderqryResponseV1.getOrder_id());
            //预下单号
            responseNotifyRestVo.setOutTradeNo(onlineOrderqryResponseV1.getOut_trade_no());
            String totalAmt = onlineOrderqryResponseV1.getTotal_amt();
            // total_amt is in cents and becomes a two-decimal amount: "12345" gives 123.45 and
            // "100" gives 1.00. Dividing by 100 always terminates, so divide without a rounding
            // mode cannot throw here.
            BigDecimal bigDecimal = new BigDecimal(totalAmt);
            responseNotifyRestVo.setTotalAmount(bigDecimal.divide(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP));
            String payTime = onlineOrderqryResponseV1.getPay_time();
            // pay_time is a 14-digit yyyyMMddHHmmss string without a zone, so it is read as local
            // time in the server's default zone; a differently shaped value throws outside the
            // inner try and ends polling through the catch in medicalPayReceive.
            DateTimeFormatter sourceFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
            LocalDateTime localDateTime = LocalDateTime.parse(payTime, sourceFormatter);
            Date formartDate = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
            responseNotifyRestVo.setPayTime(formartDate);
            //商户号
            responseNotifyRestVo.setMchId(onlineOrderqryResponseV1.getMer_id());
            // The merchant id fills both mchId and merchatNo.
            responseNotifyRestVo.setMerchatNo(onlineOrderqryResponseV1.getMer_id());
            //流水号
            responseNotifyRestVo.setTradeNo(onlineOrderqryResponseV1.getThird_trade_no());
            // Errors from the business callbacks are logged here and the message is resent with the
            // decremented count, so the callback is tried again while attempts remain.
            try {
                // 调用业务逻辑
                switch (medicalPayRabbitMqSenVo.getBizType()) {
                    // Each bizType sets serviceCode to its label and calls one service; an unknown
                    // bizType is only logged, and the message is not resent.
                    case 1:
                        responseNotifyRestVo.setServiceCode("预约挂号");
                        payCallBackService.appointmentCallBack(responseNotifyRestVo);
                        break;
                    case 2:
                        responseNotifyRestVo.setServiceCode("当日挂号");
                        iCardService.rechargeCardPaySuccessToDayRegistion(responseNotifyRestVo);
                        break;
                    case 3:
                        responseNotifyRestVo.setServiceCode("门诊缴费");
                        iCardService.rechargeCardPaySuccessToOutPatient(responseNotifyRestVo);
                        break;
                    case 4:
                        responseNotifyRestVo.setServiceCode("住院预交金");
                        inHospitalService.paySuccessToInHospDeposit(responseNotifyRestVo);
                        break;
                    case 5:
                        responseNotifyRestVo.setServiceCode("病案复印");
                        medicalAppointmentInfoService.alipayMedicalRecordsPaidSuccessfully(responseNotifyRestVo);
                        break;
                    default:
                        log.info("工行自费支付结果查询成功 mq接收参数:{}, 工行返回参数:{}", medicalPayRabbitMqSenVo, JSON.toJSONString(baseResponse, SerializerFeature.WriteMapNullValue));
                        break;
                }
            } catch (Exception e) {
                log.error("工行自费支付结果查询成功,业务逻辑执行异常 mq接收参数:{}, 工行返回参数:{}, 异常信息:{}", medicalPayRabbitMqSenVo, JSON.toJSONString(baseResponse, SerializerFeature.WriteMapNullValue), e);
                medicalPayRabbitMqSenVo.setTimes(times);
                medicalPayRabbitMqSender.sendDelay(medicalPayRabbitMqSenVo);
            }

        } else {
            // The message is resent with the already decremented count and the delay chosen above.
            medicalPayRabbitMqSenVo.setTimes(times);
            medicalPayRabbitMqSender.sendDelay(medicalPayRabbitMqSenVo);
        }
    }

    /**
     * 退款/撤销结果查询
     *
     * @param medicalPayRabbitMqSenVo
     */
    private void queryRefundResult(MedicalPayRabbitMqSenVo medicalPayRabbitMqSenVo) {
        log.info("退款结果查询 mq接收参数:{}", medicalPayRabbitMqSenVo);
        //取出次数 延时发送
        int times = medicalPayRabbitMqSenVo.getTimes();
        if (--times == 0) {
            return;
        }
        // Refund polling uses the same count and delay rules as self-pay polling.
        if (times <= 11) {
            medicalPayRabbitMqSenVo.setDelayTime(10 * 1000L);
        } else if (times > 11 && times <= 21) {
            medicalPayRabbitMqSenVo.setDelayTime(4 * 1000L);
        }
        String param = medicalPayRabbitMqSenVo.getParam();
        MqBizParamDTO bizParamDTO = JSON.parseObject(param, MqBizParamDTO.class);
        // orderId and refundId from the param become outTradeNo and outRefundNo for the refund
        // query.
        PaymentReqVo paymentReqVo = new PaymentReqVo();
        paymentReqVo.setOutTradeNo(bizParamDTO.getOrderId());
        paymentReqVo.setOutRefundNo(bizParamDTO.getRefundId());
        BaseResponse<CardbusinessAggregatepayB2cOnlineRefundqryResponseV1> baseResponse = paymentService.refundQuery(paymentReqVo);
        // As with payments, a refund counts as done only when the call succeeds and pay_status is
        // "0".
        if (baseResponse.isSuccess() && baseResponse.getData().getPay_status().equals("0")) {
            ResponseRefundNotifyRestVo responseNotifyRestVo = new ResponseRefundNotifyRestVo();
            responseNotifyRestVo.setRefundNo(baseResponse.getData().getIntrx_serial_no());
            responseNotifyRestVo.setOutRefundNo(paymentReqVo.getOutRefundNo());
            // real_reject_amt is in cents and converts like the payment total: "2500" gives 25.00.
            BigDecimal bigDecimal = new BigDecimal(baseResponse.getData().getReal_reject_amt());
            responseNotifyRestVo.setRefundMoney(bigDecimal.divide(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP));
            try {
                switch (medicalPayRabbitMqSenVo.getBizType()) {
                    case 1:
                        responseNotifyRestVo.setServiceCode("预约挂号");
                        payCallBackService.appointmentRefundCallBack(responseNotifyRestVo);
                        break;
                    case 2:
                        //todo 当日挂号
                        break;
                    case 3:
                        //todo 门诊缴费
                        break;
                    case 4:
                        //todo 住院预交金
                        break;
                    case 5:
                        //todo 病案复印
                        break;
                    default:
                        log.info("工行自费退款结果查询成功 mq接收参数:{}, 工行返回参数:{}", medicalPayRabbitMqSenVo, JSON.toJSONString(baseResponse, SerializerFeature.WriteMapNullValue));
                        break;
                }
            } catch (Exception e) {
                // A failing refund callback is only logged here and the message is not resent, so
                // polling for this refund stops.
                log.error("工行自费退款结果查询成功,业务逻辑执行异常 mq接收参数:{}, 工行返回参数:{}, 异常信息:{}", medicalPayRabbitMqSenVo, JSON.toJSONString(baseResponse, SerializerFeature.WriteMapNullValue), e);
            }

        } else {
            // Unfinished or failed refund queries resend the message with the decremented count.
            medicalPayRabbitMqSenVo.setTimes(times);
            medicalPayRabbitMqSender.sendDelay(medicalPayRabbitMqSenVo);
        }
    }


}

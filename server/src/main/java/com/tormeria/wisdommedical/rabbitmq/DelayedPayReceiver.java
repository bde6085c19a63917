/*
 * Polls the payment platform for orders whose payment result is still pending. When an order turns
 * out to be paid, it builds a notification and passes it to the payment callback service.
 * Pay-queue messages are JSON PayOrder objects carrying a type (1, 2 or 3), an order number, an
 * amount, a pay time and an attempt count. Type 1 goes to dayAppointmentCallBack, type 2 to
 * inHospDepositPayCallBack and type 3 to outpatientPaymentCallBack. queryOrderStatus and requeue
 * share the attempt count inside the PayOrder. Each resend through RabbitMqUtils raises the count
 * and takes a delay from NumberTimeEnum for the new count, and resending stops once the count
 * would pass 10.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.NumberTimeEnum;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.dto.PaymentResultsDTO;
import com.tormeria.wisdommedical.model.PayOrder;
import com.tormeria.wisdommedical.pojo.vo.PaymentInquiryVO;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SdyPayUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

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
 * 查询支付状态 延时队列
 */
@Component
public class DelayedPayReceiver {
    private static final Logger log = LoggerFactory.getLogger(DelayedPayReceiver.class);


    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private PayCallBackService payCallBackService;

    @Autowired
    private InHospitalService inHospitalService;

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Sent as the service code in the notifications of all three order types.
     */
    public static final String SERVICE_CODE = "ZHJY-APPOINTMENT";

    @RabbitListener(queues = "wisdommedical.appointment.delayed.pay.sdy")
    @RabbitHandler
    public void process(String data) {
        // Every exception is caught and only logged, so the listener returns normally and the
        // broker does not redeliver the message. Repeated checks come only from requeueing the
        // message through the delay queue.
        try {
            log.info("查询支付状态rabbit mq:{}", JSON.toJSON(data));
            if (StringUtils.isNotBlank(data)) {
                PayOrder payOrder = JSON.parseObject(data, PayOrder.class);
                // Types other than 1, 2 and 3 reach the default branch, so the message is consumed
                // without any query.
                int type = payOrder.getType();
                String orderNo = payOrder.getOrderNo();
                switch (type) {
                    case 1:
                        //通过orderNo查询挂号记录
                        AppointmentRecordEntity dayAppointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(orderNo);
                        //待支付时查询支付平台订单状态
                        if (Objects.equals(dayAppointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                            PaymentResultsDTO queryOrderRes = queryOrderStatus(payOrder);

                            // An unpaid order has already been requeued inside queryOrderStatus,
                            // so this branch handles only the paid case.
                            if (queryOrderRes.getOrdSts().equals("1")) {
                                try {
                                    log.info("=======>当日挂号支付开始回调");
                                    ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                                    responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                    // The trade number is the platform's payment id and the
                                    // out-trade number is the order number the platform echoes
                                    // back. Amount and pay time come from the queued PayOrder, not
                                    // from the platform.
                                    responseNotifyRestVo.setDealTradeNo(queryOrderRes.getTsPayId());
                                    responseNotifyRestVo.setOutTradeNo(queryOrderRes.getOrdNo());
                                    responseNotifyRestVo.setTotalAmount(payOrder.getTotalAmount());
                                    responseNotifyRestVo.setPayChannel("WECHAT");
                                    responseNotifyRestVo.setPayTime(payOrder.getPayTime());
                                    responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                    payCallBackService.dayAppointmentCallBack(responseNotifyRestVo);
                                } catch (AppointmentException e) {
                                    log.error("挂号充值回调异常", e);
                                    requeue(payOrder);
                                }
                                log.info("=======>挂号支付回调结束");
                            }
                        }
                        break;
                    case 2:
                        //查询支付平台订单状态
                        PaymentResultsDTO paymentResultsDTO1 = queryOrderStatus(payOrder);

                        if (paymentResultsDTO1.getOrdSts().equals("1")) {
                            log.info("=======》住院预交金回调开始");
                            try {
                                ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                                responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                responseNotifyRestVo.setDealTradeNo(paymentResultsDTO1.getTsPayId());
                                responseNotifyRestVo.setOutTradeNo(paymentResultsDTO1.getOrdNo());
                                responseNotifyRestVo.setTotalAmount(payOrder.getTotalAmount());
                                responseNotifyRestVo.setPayChannel("WECHAT");
                                responseNotifyRestVo.setPayTime(payOrder.getPayTime());
                                responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                // Only type 2 signs its notification. The signature covers the
                                // key-value pairs of the fields already set, using the apply key
                                // from the merchant config found by merchant code and inpatient
                                // business-system sequence. It must be set after every other field
                                // so those fields are included.
                                responseNotifyRestVo.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(responseNotifyRestVo), serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY()).getApplyKey()));
                                payCallBackService.inHospDepositPayCallBack(responseNotifyRestVo);
                            } catch (InHospitalException e) {
                                log.error("住院预交金回调异常", e);
                                requeue(payOrder);
                            }
                            log.info("========》住院预交金回调结束");
                        }
                        break;
                    case 3:
                        //通过orderNo查询支付状态
                        PaymentResultsDTO paymentResultsDTO = queryOrderStatus(payOrder);

                        if (paymentResultsDTO.getOrdSts().equals("1")) {
                            log.info("=======》门诊缴费回调开始");
                            //回调函数传参
                            try {
                                ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                                responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                responseNotifyRestVo.setDealTradeNo(paymentResultsDTO.getTsPayId());
                                responseNotifyRestVo.setOutTradeNo(paymentResultsDTO.getOrdNo());
                                responseNotifyRestVo.setTotalAmount(payOrder.getTotalAmount());
                                // Type 3 sends the channel WX, while types 1 and 2 send WECHAT.
                                responseNotifyRestVo.setPayChannel("WX");
                                responseNotifyRestVo.setPayTime(payOrder.getPayTime());
                                responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                payCallBackService.outpatientPaymentCallBack(responseNotifyRestVo);
                            } catch (OutpatientPaymentException e) {
                                log.error("门诊缴费支付回调异常", e);
                            }
                            log.info("=======》门诊缴费回调结束");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            log.error("监听到mq异常：{}", e.getMessage(), e);
        }
    }


    /**
     * Queries the payment platform once. A paid order (status "1") is returned at once. Otherwise,
     * or when the query fails, the same order is sent back to the delay queue with its attempt
     * count raised, so callers requeue it themselves only when recording a paid order fails.
     */
    public PaymentResultsDTO queryOrderStatus(PayOrder payOrder) throws Exception {
        PaymentInquiryVO queryOrderReq = new PaymentInquiryVO();
        queryOrderReq.setOrdNo(payOrder.getOrderNo());
        PaymentResultsDTO queryOrderRes;
        try {
            // A failed platform call requeues the order and rethrows, so the caller's callback
            // never runs for this delivery and process's outer catch logs the error.
            queryOrderRes = SdyPayUtils.queryOrder(queryOrderReq);
        } catch (Exception e) {
            requeue(payOrder);
            throw e;
        }
        // A paid result returns before the attempt count changes, so a requeue after a failed
        // callback in process starts from the count the message arrived with.
        if ("1".equals(queryOrderRes.getOrdSts())){
            log.info("支付状态"+queryOrderRes.getOrdSts());
            return queryOrderRes;
        }
        // 未支付：按查询次数取延时，最多重新投递10次
        int number = payOrder.getNumber();
        // Example: a message arriving with count 0 is resent with count 1 and the delay for 1. A
        // message with count 9 is resent with count 10. A message with count 10 computes 11 and is
        // not resent, which ends polling for that order.
        number = number + 1;
        Long display = NumberTimeEnum.getDisplay(number);
        if (number <= 10) {
            payOrder.setNumber(number);
            // The payload carries the raised count, so the next delivery continues the sequence
            // rather than restarting it.
            RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), display);
        }
        // The unpaid result is still returned, and callers do nothing with it because its status
        // is not "1".
        return queryOrderRes;
    }

    /**
     * Same counting and delay rule as the unpaid branch of queryOrderStatus. It changes the given
     * PayOrder's count in place before serializing it.
     */
    private void requeue(PayOrder payOrder) throws Exception {
        int number = payOrder.getNumber() + 1;
        if (number <= 10) {
            payOrder.setNumber(number);
            RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(number));
        }
    }
}

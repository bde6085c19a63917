/*
 * Starts paid top-ups of a patient's hospital card account and, once a payment is confirmed,
 * credits that account through MedicalCardApi.recharge and hands off to the appointment or
 * outpatient flow the money was for. recharge opens a payment, through PaymentService when the pay
 * channel is "ALIPAY" and through EncryptUtils.encrypt otherwise, writes a CardPayOrderEntity row
 * and queues delayed compensation messages. The queryCardPayStatus* pollers and the two
 * rechargeCardPaySuccess* notification handlers look up that row, confirm the payment, credit the
 * card and set the row's orderStatus to 1; queryCardPayStatusSubAppoint is the exception and only
 * confirms and updates the appointment. Each confirming path takes a RedisTemplate setIfAbsent
 * lock with a 600 second expiry, re-reads state inside it and deletes the key in a finally block.
 * iCardRefund reverses a card order and sets its status to 2, while queryCardAccount and
 * rechargeRecord only read from the hospital gateway.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.MedicalCardApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.card.QueryAccountInfoResVo;
import com.tormeria.his.pojo.vo.card.RechargeRecordItemResVo;
import com.tormeria.his.pojo.vo.card.RechargeRecordReqVo;
import com.tormeria.his.pojo.vo.card.RechargeRecordResVo;
import com.tormeria.his.pojo.vo.card.RechargeReqVo;
import com.tormeria.his.pojo.vo.card.RechargeResVo;
import com.tormeria.his.pojo.vo.card.RegisteredCardReqVO;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.NumberTimeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.CardPayOrderMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.CardPayOrderEntity;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.OrderBarcodeReq;
import com.tormeria.wisdommedical.model.PayOrder;
import com.tormeria.wisdommedical.model.PolymerizationReq;
import com.tormeria.wisdommedical.model.PolymerizationRes;
import com.tormeria.wisdommedical.model.RefundReq;
import com.tormeria.wisdommedical.pojo.dto.MqBizParamDTO;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.CardRechargeResVo;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredReqVo;
import com.tormeria.wisdommedical.pojo.vo.MedicalPayRabbitMqSenVo;
import com.tormeria.wisdommedical.pojo.vo.PaymentReqVo;
import com.tormeria.wisdommedical.pojo.vo.QueryCardPayStatusReqVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardReqVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardToHosReqVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.pojo.vo.WisdomRechargeRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.MedicalPayRabbitMqSender;
import com.tormeria.wisdommedical.util.OrderMqUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * Spring service bean. Per-order state lives only in the injected mappers, Redis clients and
 * message senders, so the instance keeps nothing between requests.
 */
@Service
public class ICardServiceImpl implements ICardService {
    private static final Logger log = LoggerFactory.getLogger(ICardServiceImpl.class);

    /** 设置缓存值过期时间为两小时 单位为秒 */
    public static final int TWO_HOURS = 2 * 60 * 60;

    /** 医保挂号的挂号类型 */
    public static final int HEALTH_APPOINTMENT = 3;

    /**
     * Hospital gateway client. Every call made through it in this class checks for a null
     * response, and only code "1" is treated as carrying a usable result.
     */
    @Autowired
    private MedicalCardApi medicalCardApi;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private PayUtil payUtil;

    /**
     * Supplies the gateway addresses (polymerization, orderBarcode, refund) and the subAppid used
     * when building payment and query requests.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Posts wrapped requests to the payment gateway. encrypt is called with code "001" to start a
     * payment and with "004" to refund, and queryPolymer is called with "003" to read a payment's
     * status.
     */
    @Autowired
    private EncryptUtils encryptUtils;

    /**
     * Table of card top-up orders. sysId is the lookup key for most status queries and callbacks,
     * and dealSeq is the payment trade number. orderStatus is set to 1 after a successful
     * hospital-account credit and to 2 after a refund.
     */
    @Autowired
    private CardPayOrderMapper cardPayOrderMapper;

    /**
     * Source of the new sysId for card orders in the non-"ALIPAY" route, and of a fresh
     * transaction id, trace id or lock value for every gateway call, refund and lock in this
     * class.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;


    @Autowired
    private PayCallBackService payCallBackService;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    /**
     * Used only through OrderMqUtils.senderPayCompensation, which sends the compensation messages
     * of the non-"ALIPAY" recharge route.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private RedissonClient redisson;

    /**
     * Cluster client used only for the outpatient query snapshot that recharge stores under a new
     * sysId. Locks and payment-status keys go through redisTemplate instead.
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * Holds both the per-order setIfAbsent locks, which expire after 600 seconds, and the
     * "payment_order_status_" keys that mark an appointment as in payment for 60 minutes.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Sends the delayed message that the "ALIPAY" branch of recharge queues after starting a
     * payment. The other branch uses OrderMqUtils with rabbitTemplate instead.
     */
    @Autowired
    private MedicalPayRabbitMqSender medicalPayRabbitMqSender;

    @Autowired
    private AppointmentService appointmentService;

    /**
     * Starts the payment for the "ALIPAY" branch of recharge. When it succeeds, its response is
     * returned to the caller unchanged.
     */
    @Autowired
    private PaymentService paymentService;



    /**
     * 就诊卡充值
     */
    @Override
    public BaseResponse recharge(RechargeCardReqVo rechargeCardReqVo) {

        // 业务类型
        if (rechargeCardReqVo.getPayType().equals("3")) {
            // payType "3" is refused before any channel check, so neither payment route starts for
            // it. payType must be non-null, because equals is called on it.
            return BaseResponse.error("该功能已暂停使用，请使用其他功能");
        }

        // The "ALIPAY" route runs only when the nested QueryOutPatientPayStatusReqVO and its
        // payChannel are both present and the channel equals "ALIPAY". Every other request,
        // including one without the nested object, goes to the EncryptUtils route further down.
        if (null != rechargeCardReqVo.getQueryOutPatientPayStatusReqVO()
                && null != rechargeCardReqVo.getQueryOutPatientPayStatusReqVO().getPayChannel()
                && rechargeCardReqVo.getQueryOutPatientPayStatusReqVO().getPayChannel().equals("ALIPAY")) {
            log.info("支付宝进入支付逻辑，当前订单类型为1当日挂号 2门诊缴费->{}，订单号为-->{}",rechargeCardReqVo.getPayType(),rechargeCardReqVo.getAppointmentId()+"-挂号---缴费-"+rechargeCardReqVo.getOutPatientId());
            PaymentReqVo paymentReqVo = new PaymentReqVo();
            String money = rechargeCardReqVo.getMoney();
            // Converts the amount to hundredths using rounding mode 4 (ROUND_HALF_UP). For
            // example, "12.345" times 100 is 1234.5, which becomes "1235". A non-numeric money
            // string throws NumberFormatException here.
            BigDecimal totalfee = new BigDecimal(money).multiply(new BigDecimal("100")).setScale(0,4);
            paymentReqVo.setOpenId(rechargeCardReqVo.getOpenId());
            paymentReqVo.setTotalFee(totalfee.toString());
            paymentReqVo.setBody(rechargeCardReqVo.getPatientName()+"HLWYY_就诊卡充值");

            // 设置对应的业务订单号
            if (rechargeCardReqVo.getPayType().equals("1")) {
                // The business id doubles as the payment trade number, so repeating the request
                // for the same appointment or outpatient bill sends the same outTradeNo again.
                paymentReqVo.setOutTradeNo(rechargeCardReqVo.getAppointmentId());
            } else if (rechargeCardReqVo.getPayType().equals("2")) {
                paymentReqVo.setOutTradeNo(rechargeCardReqVo.getOutPatientId());
            } else {
                // Only payType "1" (same-day registration, per the comments below) and "2"
                // (outpatient payment) get past this point. Any other value is refused before the
                // payment call.
                return BaseResponse.error("不支持的业务功能");
            }
            // 调用工行支付
            BaseResponse baseResponse = paymentService.payment(paymentReqVo);
            // When the payment call fails, nothing is written to the database, Redis or the queue,
            // so a failed attempt leaves no card order behind.
            if (!baseResponse.isSuccess()) {
                return BaseResponse.error("调用工行支付失败，请稍后重试！");
            }
            CardPayOrderEntity cardPayOrderEntity = new CardPayOrderEntity();
            if (rechargeCardReqVo.getPayType().equals("1")) {
                cardPayOrderEntity.setSysId(rechargeCardReqVo.getAppointmentId());
            } else if (rechargeCardReqVo.getPayType().equals("2")) {
                cardPayOrderEntity.setSysId(rechargeCardReqVo.getOutPatientId());
            } else {
                cardPayOrderEntity.setSysId(String.valueOf(snowflakeIdWorker.nextId()));
            }
            // The card order is inserted only when no row with this sysId exists. Repeating the
            // request for the same business id therefore keeps the first row, with its original
            // amount and paymentTime, and adds no duplicate.
            CardPayOrderEntity cardPayOrderEntityRes = cardPayOrderMapper.selectBySysId(cardPayOrderEntity.getSysId());
            if (Objects.isNull(cardPayOrderEntityRes)) {
                // In this route dealSeq equals sysId, because both come from the business id. The
                // notification handlers rely on that when they look the row up by outTradeNo.
                cardPayOrderEntity.setDealSeq(paymentReqVo.getOutTradeNo());
                cardPayOrderEntity.setDealMoney(new BigDecimal(rechargeCardReqVo.getMoney()));
                cardPayOrderEntity.setPatientName(rechargeCardReqVo.getPatientName());
                cardPayOrderEntity.setPaymentTime(new Date());
                cardPayOrderEntity.setAppointmentId(rechargeCardReqVo.getAppointmentId());
                cardPayOrderEntity.setOutpatientId(rechargeCardReqVo.getOutPatientId());
                cardPayOrderEntity.setPatientCardNo(rechargeCardReqVo.getCardNo());
                cardPayOrderMapper.insertSelective(cardPayOrderEntity);
            }
            // 发送mq
            MedicalPayRabbitMqSenVo  medicalPayRabbitMqSenVo= new MedicalPayRabbitMqSenVo();
            medicalPayRabbitMqSenVo.setType(2);
            medicalPayRabbitMqSenVo.setDelayTime(2000L);
            medicalPayRabbitMqSenVo.setTimes(36);

            // 设置对应的业务类型
            if (rechargeCardReqVo.getPayType().equals("1")) { // 当日挂号
                medicalPayRabbitMqSenVo.setBizType(2);
            } else if (rechargeCardReqVo.getPayType().equals("2")) { //门诊缴费
                medicalPayRabbitMqSenVo.setBizType(3);
            } else { // 就诊卡充值
                medicalPayRabbitMqSenVo.setBizType(99);
            }
            // The message parameter is the JSON of MqBizParamDTO, carrying only orderId, set to
            // the same outTradeNo that was used for the payment.
            MqBizParamDTO mqBizParamDTO = new MqBizParamDTO();
            mqBizParamDTO.setOrderId(paymentReqVo.getOutTradeNo());
            medicalPayRabbitMqSenVo.setParam(JSON.toJSONString(mqBizParamDTO));
            medicalPayRabbitMqSender.sendDelay(medicalPayRabbitMqSenVo);

            // 处于支付中 - 将此时的状态存入redis中
            if (rechargeCardReqVo.getPayType().equals("1")) { // 当日挂号
                // 存入信息
                String key = "payment_order_status_" + rechargeCardReqVo.getAppointmentId();
                // The key is "payment_order_status_" plus the appointment id, the same key the
                // other route sets. In this route it is set only for payType "1", and it clears
                // itself after 60 minutes.
                redisTemplate.opsForValue().set(key, AppointmentStatusEnum.IN_PAYMENT.getValue(), 60L, TimeUnit.MINUTES);
            }

            // The payment service's response is returned directly, so this route hands back
            // whatever payment data that service produced rather than a CardRechargeResVo.
            return baseResponse;
        }

        // Route for every request that did not take the "ALIPAY" branch. The payment request is
        // put under the key "polymerizationReq" and posted by EncryptUtils.encrypt to the
        // configured polymerization address.
        HashMap<String, Object> map = new HashMap<>();
        PolymerizationReq polymerizationReq = new PolymerizationReq();

        // 设置请求信息
        polymerizationReq.setBody(rechargeCardReqVo.getPatientName() + "HLWYY_就诊卡充值");
        polymerizationReq.setCardNo(rechargeCardReqVo.getCardNo());//就诊卡号
        // machineNo, method, type, showUrl and returnUrl are fixed literals. Only body, subject,
        // card number, fee, openid, patient name and subAppid vary between requests.
        polymerizationReq.setMachineNo("wechat");
        polymerizationReq.setMethod("8");
        polymerizationReq.setType("0");
        polymerizationReq.setShowUrl("showUrl");
        polymerizationReq.setSubAppid(propertiesConstant.getSubAppid());
        BigDecimal bigDecimal = new BigDecimal("100");
        // intValue drops any fraction after scaling, so "12.345" becomes "1234" in this route,
        // while the "ALIPAY" route rounds the same amount to "1235".
        String totalfee = String.valueOf( new BigDecimal(rechargeCardReqVo.getMoney()).multiply(bigDecimal).intValue());
        polymerizationReq.setTotalFee(totalfee);
        polymerizationReq.setSubject(rechargeCardReqVo.getPatientName() + "HLWYY_就诊卡充值");
        polymerizationReq.setReturnUrl("ReturnUrl");
        polymerizationReq.setOpenid(rechargeCardReqVo.getOpenId());
        polymerizationReq.setPatientName(rechargeCardReqVo.getPatientName());

        map.put("polymerizationReq", polymerizationReq);

        // The gateway's reply supplies both the payUrl returned to the client and the outTradeNo
        // that is stored as the card order's dealSeq.
        PolymerizationRes encrypt = encryptUtils
                .encrypt("001", map, propertiesConstant.getPolymerization(), PolymerizationRes.class);

        new BaseResponse();
        // Result code "0" is the only success case. Any other code ends this route with the
        // generic payment-failure error at the bottom.
        if (Objects.equals(encrypt.getResultCode(), "0")) {

            String payUrl = encrypt.getPayUrl();
            String outTradeNo = encrypt.getOutTradeNo();

            // Unlike the "ALIPAY" route, each successful call creates a fresh snowflake sysId and
            // a new card order. The caller must keep the returned sysId, because the
            // queryCardPayStatus* methods look the order up by it.
            String sysId = String.valueOf(snowflakeIdWorker.nextId());
            CardPayOrderEntity cardPayOrderEntity = new CardPayOrderEntity();
            cardPayOrderEntity.setSysId(sysId);
            cardPayOrderEntity.setDealSeq(outTradeNo);
            cardPayOrderEntity.setDealMoney(new BigDecimal(rechargeCardReqVo.getMoney()));
            cardPayOrderEntity.setPatientName(rechargeCardReqVo.getPatientName());
            cardPayOrderEntity.setPaymentTime(new Date());
            cardPayOrderEntity.setAppointmentId(rechargeCardReqVo.getAppointmentId());
            cardPayOrderEntity.setOutpatientId(rechargeCardReqVo.getOutPatientId());
            cardPayOrderEntity.setPatientCardNo(rechargeCardReqVo.getCardNo());
            cardPayOrderMapper.insertSelective(cardPayOrderEntity);

            // payOrder names this card order for the compensation queue. number 1 is passed to
            // NumberTimeEnum.getDisplay to pick the delay, and type is set below according to the
            // business.
            PayOrder payOrder = new PayOrder();
            payOrder.setNumber(1);
            payOrder.setId(sysId);

            CardRechargeResVo cardRechargeResVo = new CardRechargeResVo();
            cardRechargeResVo.setPayUrl(payUrl);
            cardRechargeResVo.setSysId(sysId);

            // An appointment id takes precedence. When both an appointment id and an outpatient id
            // are present, only the appointment steps run, and the method returns inside this
            // block.
            if (StringUtils.isNotBlank(rechargeCardReqVo.getAppointmentId())) {
                // 存入信息
                String key = "payment_order_status_" + rechargeCardReqVo.getAppointmentId();
                redisTemplate.opsForValue().set(key, AppointmentStatusEnum.IN_PAYMENT.getValue(), 60L, TimeUnit.MINUTES);
                // Stores the gateway trade number on the appointment. queryCardPayStatusSubAppoint
                // later reads it from payTransationId and parses it with Long.parseLong to query
                // the payment.
                appointmentRecordMapper.updatePayTransationIdBysysId(rechargeCardReqVo.getAppointmentId(), encrypt.getOutTradeNo());
                AppointmentRecordEntity appointmentRecord = appointmentRecordMapper
                        .selectBySysAppointId(rechargeCardReqVo.getAppointmentId());
                // Appointment type 3 returns without queuing a compensation message, so nothing in
                // this method schedules a later check for such an appointment.
                if (HEALTH_APPOINTMENT == appointmentRecord.getAppointmentType()) {
                    return BaseResponse.success(cardRechargeResVo);
                }

                // 判断挂号日期是否为今日
                if (Objects.equals(appointmentRecord.getAdmDate(), DateUtils.getCurrentDateSimpleToString())) {
                    // Type 1 marks an admission date equal to today's date string, and type 2 any
                    // other date. The comparison is plain string equality, so admDate must be in
                    // the format that DateUtils.getCurrentDateSimpleToString produces.
                    payOrder.setType(1);
                    OrderMqUtils.senderPayCompensation(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
                    return BaseResponse.success(cardRechargeResVo);
                } else {
                    payOrder.setType(2);
                    OrderMqUtils.senderPayCompensation(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
                    return BaseResponse.success(cardRechargeResVo);
                }
            }

            // Outpatient path. The gateway trade number is written onto the business order's
            // receipt id and, when a recharge-payment order exists for the same outpatient id,
            // onto that order's dealSeq as well.
            if (StringUtils.isNotBlank(rechargeCardReqVo.getOutPatientId())) {
                OpRechargePaymentOrderEntity paymentOrderEntity = opRechargePaymentOrderEntityMapper
                        .selectByOutPatientId(rechargeCardReqVo.getOutPatientId());
                opBusinessOrderEntityMapper
                        .updateReceiptIdByOutPatientId(rechargeCardReqVo.getOutPatientId(), encrypt.getOutTradeNo());

                if (!Objects.isNull(paymentOrderEntity)) {
                    OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
                    opRechargePaymentOrderEntity.setId(paymentOrderEntity.getId());
                    opRechargePaymentOrderEntity.setDealSeq(encrypt.getOutTradeNo());
                    opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective((opRechargePaymentOrderEntity));
                }

                // Caches the caller's QueryOutPatientPayStatusReqVO as JSON under the new sysId
                // for TWO_HOURS (7200 seconds) and also embeds it in payOrder.data. Both the cache
                // entry and the queued message therefore carry the outpatient query parameters.
                String jsonString = JSON.toJSONString(rechargeCardReqVo.getQueryOutPatientPayStatusReqVO());
                jedisCluster.set(sysId, jsonString);
                jedisCluster.expire(sysId, TWO_HOURS);
                payOrder.setData(JSONObject.toJSONString(rechargeCardReqVo.getQueryOutPatientPayStatusReqVO()));

                payOrder.setType(3);
                OrderMqUtils.senderPayCompensation(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
                return BaseResponse.success(cardRechargeResVo);
            }
            // With neither an appointment id nor an outpatient id, the message is sent with no
            // type set, and the caller still receives the pay URL and sysId.
            OrderMqUtils.senderPayCompensation(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
            return BaseResponse.success(cardRechargeResVo);

        }

        // Reached for any gateway result code other than "0"; no card order is written in that
        // case.
        return BaseResponse.error("支付失败，请稍后重试！");
    }

    /**
     * Confirms payment for a type 3 appointment top-up and completes it through
     * PayCallBackService.healthRegistered. It loads the card order by sysId, queries the payment
     * with its dealSeq, and only on result "0" takes a lock and credits the hospital account.
     * Exceptions are not caught, so they propagate after the lock is released.
     */
    @Override
    public BaseResponse queryCardPayStatusHealth(HealthRegisteredReqVo healthRegisteredReqVo) throws InHospitalException {

        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(healthRegisteredReqVo.getSysId());
        if (Objects.isNull(cardPayOrderEntity)) {
            return BaseResponse.error("交易记录异常,请稍候重试");
        }
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        // dealSeq must parse as a long. A non-numeric trade number throws NumberFormatException
        // before any query is made.
        orderBarcodeReq.setOutTradeNo(Long.parseLong(cardPayOrderEntity.getDealSeq()));

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}", String.valueOf(map));
        // queryPolymer with code "003" posts to the orderBarcode address. A null result skips
        // straight to the generic lookup-failure error at the end.
        HisPayRes hisPayRes = encryptUtils
                .queryPolymer("003", map, propertiesConstant.getOrderBarcode(), HisPayRes.class);

        if (!Objects.isNull(hisPayRes)) {
            if (Objects.equals(hisPayRes.getResultCode(), "0")) {

                // 加入redis锁 开锁 锁的继续时间 10 * 60s = 600s
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
                        .selectBySysAppointId(healthRegisteredReqVo.getSysAppointmentId());
                // The lock key is "YBGH_ZFBC_ ", including its trailing space, plus the
                // appointment id. Concurrent polls for the same appointment therefore race for one
                // key, and the loser skips the credit.
                String key = "YBGH_ZFBC_ " + appointmentRecordEntity.getSysAppointmentId();
                boolean locked = redisTemplate.opsForValue()
                        .setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600, TimeUnit.SECONDS);
                // 若锁已存在 则不进行预约 阻截多次点击
                if (locked) {
                    // When another caller already holds the lock, control skips this block and
                    // falls to the error return below. That error carries the query's result
                    // message even though the result code was "0".
                    try {
                    // 判断订单是否已预约成功
                    AppointmentRecordEntity appointmentRecordEntityDb = appointmentRecordMapper
                            .selectBySysAppointId(healthRegisteredReqVo.getSysAppointmentId());
                    // Re-read inside the lock. Any appointment status other than WAIT_PAY counts
                    // as already handled and is reported as success without touching the card
                    // account.
                    if (!Objects
                            .equals(appointmentRecordEntityDb.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                        log.info("医保挂号支付补偿机制订单已成功支付");
                        return BaseResponse.success("医保挂号成功");
                    }
                    // 再次查询是否已存在已支付的充值记录,存在则直接返回
                    CardPayOrderEntity payOrderEntity = cardPayOrderMapper
                            .selectByDealSeqAndStatus(cardPayOrderEntity.getDealSeq(), "1");
                    // A card order with the same dealSeq already at status 1 means the account was
                    // credited before. The method stops here with an empty-message error instead
                    // of crediting again.
                    if (Objects.nonNull(payOrderEntity)) {
                        return BaseResponse.error("");
                    }
                    // healthBuildRecharge reloads the card order by sysId and takes the card
                    // number, name, channel and hospital code from the appointment.
                    GatewayRequest<RechargeReqVo> gatewayRequest = healthBuildRecharge(appointmentRecordEntity, healthRegisteredReqVo.getSysId());
                    GatewayResponse<RechargeResVo> recharge = medicalCardApi.recharge(gatewayRequest);

                    log.info("医保挂号院内账户充值返回值为:{}", recharge);
                    if (Objects.isNull(recharge)) {
                        return BaseResponse.error("院内账户充值失败,请联系管理员处理");
                    }
                    // Gateway code "1" means success. A null response or any other code returns an
                    // error and leaves the card order unchanged, so a later poll can attempt the
                    // credit again.
                    if (!"1".equals(recharge.getCode())) {
                        return BaseResponse.error(recharge.getMsg());
                    }
                    // Only id and orderStatus are set on this fresh entity, so the selective
                    // update changes no other column of the card order.
                    CardPayOrderEntity cardPayOrderEntityDb = new CardPayOrderEntity();
                    cardPayOrderEntityDb.setId(cardPayOrderEntity.getId());
                    cardPayOrderEntityDb.setOrderStatus(1);
                    cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntityDb);

                    // The card order is already at status 1 when healthRegistered runs. If
                    // registration fails, a later poll therefore stops at the status-1 check and
                    // does not credit again.
                    BaseResponse baseResponse = payCallBackService.healthRegistered(healthRegisteredReqVo);
                    return baseResponse;
                    } finally {
                        // Deleted in finally so that every exit inside the lock, including an
                        // exception from the gateway or callback service, frees the key at once
                        // rather than after the 600 second expiry.
                        redisTemplate.opsForValue().getOperations().delete(key);
                    }
                }
            }
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
        return BaseResponse.error("支付结果查询失败,请联系管理员");
    }


    /**
     * Reads the hospital account for a card number using the gateway keyword "queryAccountInfo",
     * with a fresh snowflake transaction id on each call. A null or non-"1" response becomes an
     * error, and a success returns only the data part.
     */
    @Override
    public BaseResponse<QueryAccountInfoResVo> queryCardAccount(RechargeCardToHosReqVo rechargeCardToHosReqVo) {
        GatewayRequest<RegisteredCardReqVO> gatewayRequest = new GatewayRequest<>();
        RegisteredCardReqVO registeredCardReqVO = new RegisteredCardReqVO();
        registeredCardReqVO.setCardNo(rechargeCardToHosReqVo.getCardNo());
        gatewayRequest.setBody(registeredCardReqVO);
        gatewayRequest.setChannel(rechargeCardToHosReqVo.getChannelCode());
        gatewayRequest.setOrganCode(rechargeCardToHosReqVo.getHosCode());
        gatewayRequest.setKeyWord("queryAccountInfo");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        GatewayResponse<QueryAccountInfoResVo> queryAccountInfoResVoGatewayResponse = medicalCardApi
                .queryAccountInfo(gatewayRequest);
        if (Objects.isNull(queryAccountInfoResVoGatewayResponse)) {
            return BaseResponse.error("his查询院内账户异常");
        }

        if (!"1".equals(queryAccountInfoResVoGatewayResponse.getCode())) {
            return BaseResponse.error(queryAccountInfoResVoGatewayResponse.getMsg());
        }

        return BaseResponse.success(queryAccountInfoResVoGatewayResponse.getData());
    }

    /**
     * 挂号使用该接口, 进行无卡挂号业务
     */
    @Override
    public BaseResponse queryCardPayStatusAppoint(UpdateStatusVoReq updateStatusVoReq) throws InHospitalException {
        // Follows the same sequence as queryCardPayStatusHealth, with three differences: the lock
        // prefix is "DRGH_ZFBC_ ", completion goes through PayCallBackService.updateStatus, and an
        // AppointmentException thrown inside the lock becomes an error response.
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(updateStatusVoReq.getSysId());
        if (Objects.isNull(cardPayOrderEntity)) {
            return BaseResponse.error("交易记录异常,请稍候重试");
        }
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        // As in the other status queries, dealSeq is parsed with Long.parseLong and must therefore
        // be numeric.
        orderBarcodeReq.setOutTradeNo(Long.parseLong(cardPayOrderEntity.getDealSeq()));

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}", String.valueOf(map));
        HisPayRes hisPayRes = encryptUtils
                .queryPolymer("003", map, propertiesConstant.getOrderBarcode(), HisPayRes.class);

        if (!Objects.isNull(hisPayRes)) {
            if (Objects.equals(hisPayRes.getResultCode(), "0")) {

                // 加入redis锁 开锁 锁的继续时间 10 * 60s = 600s
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
                        .selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
                // rechargeCardPaySuccessToDayRegistion locks with this same prefix, keyed by the
                // notified outTradeNo. When that trade number equals the appointment id, as the
                // "ALIPAY" branch of recharge sets it, the poll and the handler exclude each
                // other.
                String key = "DRGH_ZFBC_ " + appointmentRecordEntity.getSysAppointmentId();
                boolean locked = redisTemplate.opsForValue()
                        .setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600, TimeUnit.SECONDS);
                // 若锁已存在 则不进行预约 阻截多次点击
                if (locked) {
                    try {
                    // 判断订单是否已预约成功
                    AppointmentRecordEntity appointmentRecordEntityDb = appointmentRecordMapper
                            .selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
                    if (!Objects
                            .equals(appointmentRecordEntityDb.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                        log.info("挂号支付补偿机制订单已成功支付");
                        return BaseResponse.success("挂号成功");
                    }
                    // 再次查询是否已存在已支付的充值记录,存在则直接返回
                    CardPayOrderEntity payOrderEntity = cardPayOrderMapper
                            .selectByDealSeqAndStatus(cardPayOrderEntity.getDealSeq(), "1");
                    // Unlike queryCardPayStatus, an existing status-1 card order here yields an
                    // error with an empty message rather than a success.
                    if (Objects.nonNull(payOrderEntity)) {
                        return BaseResponse.error("");
                    }
                        GatewayRequest<RechargeReqVo> gatewayRequest = healthBuildRecharge(appointmentRecordEntity,
                                updateStatusVoReq.getSysId());
                        log.info("挂号院内账户充值参数为:{}", gatewayRequest);
                        GatewayResponse<RechargeResVo> recharge = medicalCardApi.recharge(gatewayRequest);
                        log.info("挂号院内账户充值返回值为:{}", recharge);
                        if (Objects.isNull(recharge)) {
                            return BaseResponse.error("院内账户充值失败,请联系管理员处理");
                        }
                        if (!"1".equals(recharge.getCode())) {
                            return BaseResponse.error(recharge.getMsg());
                        }

                        CardPayOrderEntity cardPayOrderEntityDb = new CardPayOrderEntity();
                        cardPayOrderEntityDb.setId(cardPayOrderEntity.getId());
                        cardPayOrderEntityDb.setOrderStatus(1);
                        cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntityDb);

                        // updateStatus runs after the card order has been marked 1. An
                        // AppointmentException it throws is caught below and returned as an error,
                        // and the lock is still released in finally.
                        payCallBackService.updateStatus(updateStatusVoReq);
                        return BaseResponse.success("挂号成功");
                    } catch (AppointmentException e){
                        return BaseResponse.error(e.getMessage());
                    } finally {
                        redisTemplate.opsForValue().getOperations().delete(key);
                    }
                }
            }
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
        return BaseResponse.error("支付结果查询失败,请联系管理员");
    }

    /**
     * 预约挂号使用该接口 进行无卡挂号业务
     */
    @Override
    public BaseResponse queryCardPayStatusSubAppoint(UpdateStatusVoReq updateStatusVoReq) throws InHospitalException, AppointmentException {
        // Confirms payment for a booked appointment directly from the appointment record, with no
        // card order lookup and no hospital-account credit. The trade number comes from
        // payTransationId, which recharge writes for requests that carry an appointment id.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
                .selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());

        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        // payTransationId must be set and numeric; otherwise Long.parseLong throws before the
        // payment query is made.
        orderBarcodeReq.setOutTradeNo(Long.parseLong(appointmentRecordEntity.getPayTransationId()));

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}", String.valueOf(map));
        HisPayRes hisPayRes = encryptUtils.queryPolymer("003", map, propertiesConstant.getOrderBarcode(), HisPayRes.class);

        if (!Objects.isNull(hisPayRes)) {
            if (Objects.equals(hisPayRes.getResultCode(), "0")) {
                // 加入redis锁 开锁 锁的继续时间 10 * 60s = 600s
                String key = "YYGH_ZFBC_ " + appointmentRecordEntity.getSysAppointmentId();
                boolean locked = redisTemplate.opsForValue()
                        .setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600, TimeUnit.SECONDS);
                // 若锁已存在 则不进行预约 阻截多次点击
                if (locked) {
                    try {
                    // 判断订单是否已预约成功
                    AppointmentRecordEntity appointmentRecordEntityDb = appointmentRecordMapper
                            .selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
                    if (!Objects
                            .equals(appointmentRecordEntityDb.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                        log.info("挂号支付补偿机制订单已成功支付");
                        return BaseResponse.success("挂号成功");
                    }

                        payCallBackService.updateStatus(updateStatusVoReq);
                        return BaseResponse.success("挂号成功");
                    } catch (AppointmentException e) {
                        return BaseResponse.error(e.getMessage());
                    } finally {
                        redisTemplate.opsForValue().getOperations().delete(key);
                    }
                }
            } else {
                // 查询未支付成功 取消锁号
                try {
                    // A query that returns a result code other than "0" releases the booked slot.
                    // cancelAppointment receives the id and the time range split at characters 0-4
                    // and 6-10, so "08:00-08:30" gives "08:00" and "08:30". Any failure here,
                    // including a range shorter than 11 characters, is only logged.
                    CancelAppointmentVoReq cancelAppointmentVoReq = new CancelAppointmentVoReq();
                    cancelAppointmentVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                    cancelAppointmentVoReq.setBeginTime(appointmentRecordEntity.getAdmTimeRange().substring(0, 5));
                    cancelAppointmentVoReq.setEndTime(appointmentRecordEntity.getAdmTimeRange().substring(6, 11));
                    appointmentService.cancelAppointment(cancelAppointmentVoReq);
                } catch (Exception e) {
                    log.info("queryCardPayStatusSubAppoint取消锁号异常 - >{}", e.getMessage());
                }
            }
            // Reached when the lock was held elsewhere or the payment was not confirmed. In both
            // cases the response is an error carrying the query's result message.
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
        // A null query result also cancels the slot. Here only AppointmentException is caught, so
        // any other exception, such as a substring failure on a short time range, propagates to
        // the caller.
        try {
            CancelAppointmentVoReq cancelAppointmentVoReq = new CancelAppointmentVoReq();
            cancelAppointmentVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            cancelAppointmentVoReq.setBeginTime(appointmentRecordEntity.getAdmTimeRange().substring(0, 5));
            cancelAppointmentVoReq.setEndTime(appointmentRecordEntity.getAdmTimeRange().substring(6, 11));
            appointmentService.cancelAppointment(cancelAppointmentVoReq);
        } catch (AppointmentException e) {
            log.info("queryCardPayStatusSubAppoint2取消锁号异常 - >{}", e.getMessage());
        }
        return BaseResponse.error("支付结果查询失败,请联系管理员");
    }

    /**
     * Outpatient version of the status query. After payment result "0" it locks on the outpatient
     * id and credits the card using outPatientBuildRecharge. It then marks the card order 1 and
     * runs OutpatientPaymentService.queryOutPatientPayStatus with the same request.
     */
    @Override
    public BaseResponse queryCardPayStatusOutPatient(QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO) throws InHospitalException {
        BaseResponse<String> stringBaseResponse = null;
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(queryOutPatientPayStatusReqVO.getSysId());
        if (Objects.isNull(cardPayOrderEntity)) {
            return BaseResponse.error("交易记录异常,请稍候重试");
        }
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        // The trade number is again the card order's dealSeq parsed as a long, so a non-numeric
        // value fails before the gateway is queried.
        orderBarcodeReq.setOutTradeNo(Long.parseLong(cardPayOrderEntity.getDealSeq()));

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}", String.valueOf(map));
        HisPayRes hisPayRes = encryptUtils.queryPolymer("003", map, propertiesConstant.getOrderBarcode(), HisPayRes.class);
        log.info("查询支付结果的返回值为:{}", hisPayRes);

        if (!Objects.isNull(hisPayRes)) {
            log.info("开始查支付结果后门诊缴费:{}", hisPayRes);
            if (Objects.equals(hisPayRes.getResultCode(), "0")) {
                log.info("开始");
                // 加入redis锁 开锁 锁的继续时间 10 * 60s = 600s
                OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper
                        .selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());
                log.info("门诊缴费订单为:{}", opBusinessOrderEntity);
                // The key is "MZ_ZFBC_ " plus the outpatient id.
                // rechargeCardPaySuccessToOutPatient uses the same prefix with its outTradeNo, so
                // the two paths exclude each other whenever those ids are equal.
                String key = "MZ_ZFBC_ " + opBusinessOrderEntity.getOutPatientId();
                boolean locked = redisTemplate.opsForValue()
                        .setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600, TimeUnit.SECONDS);
                log.info("获取锁的结果为:{}", locked);
                // 若锁已存在 则不进行缴费 阻截多次点击
                if (locked) {
                    try {
                    // 判断订单是否已缴费成功
                    OpBusinessOrderEntity opBusinessOrderEntityDb = opBusinessOrderEntityMapper
                            .selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());
                    // Any business-order status other than NOT_PAY counts as already paid, and
                    // success is returned without a credit.
                    if (!Objects
                            .equals(opBusinessOrderEntityDb.getStatus(), BusinessOrderStatusEnum.NOT_PAY.getValue())) {
                        log.info("门诊缴费支付补偿机制订单已成功支付");
                        return BaseResponse.success("缴费成功");
                    }
                    // 再次查询是否已存在已支付的充值记录,存在则直接返回
                    CardPayOrderEntity payOrderEntity = cardPayOrderMapper
                            .selectByDealSeqAndStatus(cardPayOrderEntity.getDealSeq(), "1");
                    if (Objects.nonNull(payOrderEntity)) {
                        return BaseResponse.error("");
                    }
                        // The card number, name, channel and organ code come from the business
                        // order loaded before the lock. The amount and trade numbers come from the
                        // card order, which is reloaded by sysId.
                        GatewayRequest<RechargeReqVo> gatewayRequest = outPatientBuildRecharge(opBusinessOrderEntity,
                                queryOutPatientPayStatusReqVO.getSysId());

                        log.info("门诊缴费院内账户充值参数为:{}", gatewayRequest);
                        GatewayResponse<RechargeResVo> recharge = medicalCardApi.recharge(gatewayRequest);
                        log.info("门诊缴费院内账户充值返回值为:{}", recharge);
                        if (Objects.isNull(recharge)) {
                            return BaseResponse.error("院内账户充值失败,请联系管理员处理");
                        }
                        if (!"1".equals(recharge.getCode())) {
                            return BaseResponse.error(recharge.getMsg());
                        }

                        CardPayOrderEntity cardPayOrderEntityDb = new CardPayOrderEntity();
                        cardPayOrderEntityDb.setId(cardPayOrderEntity.getId());
                        cardPayOrderEntityDb.setOrderStatus(1);
                        cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntityDb);

                        // When the outpatient status service returns a code other than "1", its
                        // response is passed back as is. On "1" the caller gets a plain success
                        // without that service's data.
                        stringBaseResponse = outpatientPaymentService.queryOutPatientPayStatus(queryOutPatientPayStatusReqVO);
                        if (!"1".equals(stringBaseResponse.getCode())) {
                            return stringBaseResponse;
                        }
                        return BaseResponse.success();
                    } catch (Exception e) {
                        // Every exception inside the lock, from the gateway, a mapper or the
                        // outpatient service, is logged and replaced with a generic error. If the
                        // failure came after the update, the card order may already be at status
                        // 1.
                        log.error("门诊缴费异常:{}",e.getMessage());
                        return BaseResponse.error("门诊缴费异常");
                    } finally {
                        redisTemplate.opsForValue().getOperations().delete(key);
                    }
                }
            }
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
        return BaseResponse.error("支付结果查询失败,请联系管理员");
    }

    /**
     * 查询就诊卡充值支付结果, 支付成功后进行院内账户充值
     */
    @Override
    public BaseResponse queryCardPayStatus(QueryCardPayStatusReqVo queryCardPayStatusReqVo) throws InHospitalException {
        // Handles a plain card top-up. After payment result "0" it locks on the card order's
        // dealSeq and credits the hospital account with the card number, name and amount stored on
        // the card order. The channel and hospital code come from the request.
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(queryCardPayStatusReqVo.getSysId());
        if (Objects.isNull(cardPayOrderEntity)) {
            return BaseResponse.error("交易记录异常,请稍候重试");
        }
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        orderBarcodeReq.setOutTradeNo(Long.parseLong(cardPayOrderEntity.getDealSeq()));

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}", String.valueOf(map));
        HisPayRes hisPayRes = encryptUtils
                .queryPolymer("003", map, propertiesConstant.getOrderBarcode(), HisPayRes.class);

        if (!Objects.isNull(hisPayRes)) {
            if (Objects.equals(hisPayRes.getResultCode(), "0")) {
                // 加入redis锁 开锁 锁的继续时间 10 * 60s = 600s
                String key = "JZKCZ_ZFBC_ " + cardPayOrderEntity.getDealSeq();
                // The key is built from dealSeq rather than a business id, so card orders that
                // share a dealSeq also share this lock. Boolean.TRUE.equals treats a null reply
                // from Redis as not locked.
                Boolean locked = redisTemplate.opsForValue()
                        .setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600, TimeUnit.SECONDS);
                // 若锁已存在 则不进行充值 阻截多次点击
                if (Boolean.TRUE.equals(locked)) {
                    try {
                        // 再次查询是否已存在已支付的充值记录,存在则直接返回
                        CardPayOrderEntity payOrderEntity = cardPayOrderMapper
                                .selectByDealSeqAndStatus(cardPayOrderEntity.getDealSeq(), "1");
                        // A previous status-1 row is reported as success here, so repeated polls
                        // after a credit return success without crediting again.
                        if (Objects.nonNull(payOrderEntity)) {
                            return BaseResponse.success("充值成功");
                        }
                        GatewayRequest<RechargeReqVo> gatewayRequest = new GatewayRequest<>();
                        RechargeReqVo rechargeReqVo = new RechargeReqVo();
                        rechargeReqVo.setCardNO(cardPayOrderEntity.getPatientCardNo());
                        rechargeReqVo.setName(cardPayOrderEntity.getPatientName());
                        // The amount is sent as BigDecimal.toString of dealMoney, in the units the
                        // caller passed to recharge, not the hundredths sent for payment.
                        rechargeReqVo.setCost(cardPayOrderEntity.getDealMoney().toString());
                        rechargeReqVo.setOrderNO(cardPayOrderEntity.getDealSeq());
                        rechargeReqVo.setTransNO(cardPayOrderEntity.getDealSeq());
                        // PayType is the fixed literal "CP" in every gateway recharge request
                        // built in this class.
                        rechargeReqVo.setPayType("CP");
                        gatewayRequest.setBody(rechargeReqVo);
                        gatewayRequest.setChannel(queryCardPayStatusReqVo.getChannelCode());
                        gatewayRequest.setChannelName(queryCardPayStatusReqVo.getChannelCode());
                        gatewayRequest.setOrganCode(queryCardPayStatusReqVo.getHosCode());
                        // Each gateway request gets a new snowflake transactionId, so every
                        // attempt is a distinct transaction to the gateway, while orderNO and
                        // transNO stay fixed to dealSeq.
                        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

                        log.info("院内账户充值参数为:{}", gatewayRequest);
                        GatewayResponse<RechargeResVo> recharge = medicalCardApi.recharge(gatewayRequest);
                        log.info("院内账户充值返回值为:{}", recharge);

                        if (Objects.isNull(recharge)) {
                            return BaseResponse.error("院内账户充值失败,请联系管理员处理");
                        }
                        if (!"1".equals(recharge.getCode())) {
                            return BaseResponse.error(recharge.getMsg());
                        }
                        CardPayOrderEntity cardPayOrderEntityDb = new CardPayOrderEntity();
                        cardPayOrderEntityDb.setId(cardPayOrderEntity.getId());
                        cardPayOrderEntityDb.setOrderStatus(1);
                        cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntityDb);
                        return BaseResponse.success("充值成功");
                    } finally {
                        redisTemplate.opsForValue().getOperations().delete(key);
                    }
                }
            }
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
        return BaseResponse.error("支付结果查询失败,请联系管理员");
    }

    /**
     * 就诊人充值记录查询
     */
    @Override
    public BaseResponse<List<RechargeRecordItemResVo>> rechargeRecord(WisdomRechargeRecordReqVo wisdomRechargeRecordReqVo) {
        // Lists a card's hospital-account top-ups between the given start and end dates through
        // the gateway, with a fresh transaction id per call.
        GatewayRequest<RechargeRecordReqVo> gatewayRequest = new GatewayRequest<>();
        RechargeRecordReqVo rechargeRecordReqVo = new RechargeRecordReqVo();
        rechargeRecordReqVo.setCardNo(wisdomRechargeRecordReqVo.getCardNo());
        rechargeRecordReqVo.setStartDate(wisdomRechargeRecordReqVo.getStartDate());
        rechargeRecordReqVo.setEndDate(wisdomRechargeRecordReqVo.getEndDate());
        gatewayRequest.setBody(rechargeRecordReqVo);
        gatewayRequest.setChannel(wisdomRechargeRecordReqVo.getChannelCode());
        gatewayRequest.setChannelName(wisdomRechargeRecordReqVo.getChannelCode());
        gatewayRequest.setOrganCode(wisdomRechargeRecordReqVo.getHosCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        log.info("院内账户充值记录查询参数为:{}", gatewayRequest);
        GatewayResponse<RechargeRecordResVo> rechargeRecordResVoGatewayResponse = medicalCardApi
                .rechargeRecord(gatewayRequest);
        log.info("院内账户充值记录查询返回值为:{}", rechargeRecordResVoGatewayResponse);

        if (Objects.isNull(rechargeRecordResVoGatewayResponse)) {
            return BaseResponse.error("院内账户充值记录查询失败");
        }
        // A non-"1" gateway code is answered with an empty success, not an error, so callers see
        // no records rather than a failure. Only a null response is reported as an error.
        if (!"1".equals(rechargeRecordResVoGatewayResponse.getCode())) {
            return BaseResponse.success();
        }

        // getData() is read without a check, so a "1" response must carry data. An empty or null
        // item list also ends in an empty success.
        if (CollectionUtils.isEmpty(rechargeRecordResVoGatewayResponse.getData().getRechargeRecordItemResVoList())) {
            return BaseResponse.success();
        }

        for (RechargeRecordItemResVo rechargeRecordItemResVo : rechargeRecordResVoGatewayResponse.getData()
                .getRechargeRecordItemResVoList()) {
            // Each rechargeTime is rewritten in place by DateUtils.simpleStringToSimpleString. The
            // sort below compares these reformatted strings in reverse natural order, so the
            // output format alone decides the order of the list.
            String date = DateUtils.simpleStringToSimpleString(rechargeRecordItemResVo.getRechargeTime());
            rechargeRecordItemResVo.setRechargeTime(date);
        }

        List<RechargeRecordItemResVo> collect = rechargeRecordResVoGatewayResponse.getData()
                .getRechargeRecordItemResVoList().stream()
                .sorted(Comparator.comparing(RechargeRecordItemResVo::getRechargeTime).reversed())
                .collect(Collectors.toList());

        return BaseResponse.success(collect);
    }

    /**
     * Refunds a card order found by sysId, calling EncryptUtils.encrypt with code "004" and a
     * fresh snowflake trace. The order's dealSeq is sent as outTradeNo, along with its card
     * number. On result "0" it marks the linked appointment and/or outpatient order as
     * ALREADY_REFUND_CONFIRM and sets the card order's status to 2.
     */
    @Override
    public BaseResponse<String> iCardRefund(String sysId) {

        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(sysId);
        if (Objects.isNull(cardPayOrderEntity)) {
            return BaseResponse.error("订单号有误");
        }

        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        RefundReq refundReq = new RefundReq();

        refundReq.setMachineNo("wechat");
        refundReq.setTrace(String.valueOf(snowflakeIdWorker.nextId()));
        refundReq.setCardNo(cardPayOrderEntity.getPatientCardNo());
        BigDecimal bigDecimal = new BigDecimal("100");
        // The amount is dealMoney times 100 truncated by intValue, so 12.34 becomes "1234".
        String totalfee = String.valueOf( cardPayOrderEntity.getDealMoney().multiply(bigDecimal).intValue());
        refundReq.setTotalFee(totalfee);
        refundReq.setOutTradeNo(cardPayOrderEntity.getDealSeq());

        log.info("管理员退款请求参数为:{}", JSON.toJSONString(refundReq));

        HashMap<String, Object> map = new HashMap<>();
        map.put("refundReq", refundReq);
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, propertiesConstant.getRefund(), HisPayRes.class);

        log.info("管理员退款返回参数为hisPayRes:{}", JSON.toJSONString(hisPayRes));

        // Any result code other than "0" leaves every local record unchanged and returns the
        // gateway's message.
        if (Objects.equals(hisPayRes.getResultCode(), "0")) {
            // Both blocks run when the card order has both an appointment id and an outpatient id.
            // Each one reads its linked record and writes it back with the refund status.
            if (StringUtils.isNotBlank(cardPayOrderEntity.getAppointmentId())) {
                // 挂号退款 更新为退款状态
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
                        .selectBySysAppointId(cardPayOrderEntity.getAppointmentId());
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            }

            if (StringUtils.isNotBlank(cardPayOrderEntity.getOutpatientId())) {
                // 门诊退款
                OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper
                        .selectByOutPatientId(cardPayOrderEntity.getOutpatientId());
                // Status and remark both come from AppointmentStatusEnum.ALREADY_REFUND_CONFIRM,
                // the same values written to the appointment above.
                orderEntity.setStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                orderEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                opBusinessOrderEntityMapper.updateByPrimaryKeySelective(orderEntity);
            }

            // Status 2 is written only after a "0" refund result and after the linked records have
            // been updated. This is the only place in the class that sets that value.
            CardPayOrderEntity cardPayOrderEntityDb = new CardPayOrderEntity();
            cardPayOrderEntityDb.setId(cardPayOrderEntity.getId());
            cardPayOrderEntityDb.setOrderStatus(2);
            cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntityDb);
            return BaseResponse.success();
        }
        return BaseResponse.error(hisPayRes.getResultMsg());

    }

    /**
     * 充值当日挂号支付成功
     */
    @Override
    public void rechargeCardPaySuccessToDayRegistion(ResponseNotifyRestVo responseNotifyRestVo)  {
        // 加入支付锁
        String key = "DRGH_ZFBC_ " + responseNotifyRestVo.getOutTradeNo();
        // Notification handler for same-day registration. It locks "DRGH_ZFBC_ " plus outTradeNo,
        // loads the card order whose sysId equals outTradeNo, credits the hospital account and
        // then calls PayCallBackService.dayRegistCallBackV2. locked starts false so that the
        // finally block deletes the key only when this call set it.
        boolean locked = false;
        try {
            // The lock value is 1 with a 600 second expiry. If a concurrent notification or poll
            // holds the key, this call returns at once, and because locked is false, the holder's
            // key is left in place.
            locked = redisTemplate.opsForValue().setIfAbsent(key, 1, 10 * 60, TimeUnit.SECONDS);
            if (!locked) {
                return;
            }

            CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(responseNotifyRestVo.getOutTradeNo());
            if (Objects.isNull(cardPayOrderEntity)) {
                log.error("交易记录异常,请稍候重试");
                return;
            }

            // Status 1 means the account was already credited for this order, so a repeated
            // notification stops here.
            if (Objects.equals(cardPayOrderEntity.getOrderStatus(), 1)) {
                log.error("挂号订单已支付--订单号{}", responseNotifyRestVo.getOutTradeNo());
                return;
            }

            // The appointment is found through the card order's appointmentId, not through
            // outTradeNo. WriteMapNullValue makes null fields appear in the logged JSON.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
                    .selectBySysAppointId(cardPayOrderEntity.getAppointmentId());
            log.info("当日挂号支付成功，查询到订单信息-->{}", JSON.toJSONString(appointmentRecordEntity, SerializerFeature.WriteMapNullValue));

            GatewayRequest<RechargeReqVo> gatewayRequest = this
                    .buildCardRechargeOfDayRegistion(cardPayOrderEntity, appointmentRecordEntity);
            log.info("挂号院内账户充值参数为:{}", gatewayRequest);
            GatewayResponse<RechargeResVo> recharge = medicalCardApi.recharge(gatewayRequest);
            log.info("挂号院内账户充值返回值为:{}", recharge);
            if (Objects.isNull(recharge)) {
                log.error("挂号院内账户充值失败,请联系管理员处理-->订单号为:{}", responseNotifyRestVo.getOutTradeNo());
                return;
            }
            // Only code "1" updates the card order and continues with registration. The whole
            // entity loaded earlier is written back with status 1, so its non-null fields are
            // rewritten with the values read at the start.
            if ("1".equals(recharge.getCode())) {
                // 支付成功后更新支付订单数据
                cardPayOrderEntity.setOrderStatus(1);
                cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntity);
                // dayRegistCallBackV2 runs after the card order is at status 1, so a later
                // duplicate notification stops at the status check even if this call fails.
                payCallBackService.dayRegistCallBackV2(responseNotifyRestVo, appointmentRecordEntity);
                return;
            }
            log.error("挂号院内账户充值失败,请联系管理员处理-->订单号为:{},his返回异常信息为:{}", responseNotifyRestVo.getOutTradeNo(), recharge.getMsg());
        } catch (Exception e) {
            // Any exception is logged by its message and swallowed, so callers never see a failure
            // from this method.
            log.error("当日挂号支付成功业务处理出现异常:{}", e.getMessage());
        } finally {
            if (locked) {
                redisTemplate.opsForValue().getOperations().delete(key);
            }
        }

    }

    @Override
    public void rechargeCardPaySuccessToOutPatient(ResponseNotifyRestVo responseNotifyRestVo)  {
        // 加入支付锁
        String key = "MZ_ZFBC_ " + responseNotifyRestVo.getOutTradeNo();
        // Outpatient counterpart of the handler above. Both the card order (by sysId) and the
        // business order (by outpatient id) are looked up with outTradeNo, so the handler only
        // matches orders where both ids equal the notified trade number.
        boolean locked = false;
        try {
            locked = redisTemplate.opsForValue().setIfAbsent(key, 1, 10 * 60, TimeUnit.SECONDS);
            if (!locked) {
                return;
            }

            CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(responseNotifyRestVo.getOutTradeNo());
            if (Objects.isNull(cardPayOrderEntity)) {
                log.error("门诊缴费支付回调未查询到就诊卡充值记录订单，交易记录异常,请稍候重试");
                return;
            }

            if (Objects.equals(cardPayOrderEntity.getOrderStatus(), 1)) {
                log.error("缴费订单已支付--订单号{}", responseNotifyRestVo.getOutTradeNo());
                return;
            }

            // This matches the card orders that the "ALIPAY" branch of recharge creates for
            // payType "2", where sysId and outTradeNo are both the outpatient id.
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(responseNotifyRestVo.getOutTradeNo());
            log.info("门诊缴费订单为:{}", opBusinessOrderEntity);
            if (Objects.isNull(opBusinessOrderEntity)) {
                log.error("门诊缴费支付回调未查询到门诊缴费订单，交易记录异常,请稍候重试");
                return;
            }

            GatewayRequest<RechargeReqVo> gatewayRequest = this
                    .buildCardRechargeOfOutPatient(opBusinessOrderEntity, cardPayOrderEntity, responseNotifyRestVo);

            log.info("门诊缴费院内账户充值参数为:{}", gatewayRequest);
                GatewayResponse<RechargeResVo> recharge = medicalCardApi.recharge(gatewayRequest);
            log.info("门诊缴费院内账户充值返回值为:{}", recharge);
            if (Objects.isNull(recharge)) {
                log.error("门诊缴费院内账户充值失败,请联系管理员处理-->订单号为:{}", responseNotifyRestVo.getOutTradeNo());
                return;
            }
            // On gateway code "1", the card order moves to status 1 and the business order to
            // WAIT_CONFIRM with a pay time. Both happen before outPatientCallBackV2, which
            // receives the updated entity.
            if ("1".equals(recharge.getCode())) {
                // 支付成功后更新支付订单数据
                cardPayOrderEntity.setOrderStatus(1);
                cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntity);
                opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
                opBusinessOrderEntity.setRemark("支付完成，待调用his缴费接口确认");
                opBusinessOrderEntity.setPayTime(new Date());
                opBusinessOrderEntityMapper.updateByPrimaryKeySelective(opBusinessOrderEntity);
                outpatientPaymentService.outPatientCallBackV2(opBusinessOrderEntity,responseNotifyRestVo);
                return;
            }
            log.error("门诊缴费院内账户充值失败,请联系管理员处理-->订单号为:{},his返回异常信息为:{}", responseNotifyRestVo.getOutTradeNo(), recharge.getMsg());
        } catch (Exception e) {
            // Errors are only logged and nothing is rethrown, so the caller cannot tell a failed
            // credit from a successful one.
            log.error("门诊缴费支付成功业务处理出现异常:{}", e);
        } finally {
            if (locked) {
                redisTemplate.opsForValue().getOperations().delete(key);
            }
        }

    }

    /**
     * Builds the gateway credit from two sources. The appointment supplies the card number, name,
     * pay channel (as both channel and channel name) and hospital code. The card order, reloaded
     * by sysId, supplies the amount and the dealSeq used as both orderNO and transNO; if that
     * order is missing, reading its amount throws.
     */
    private GatewayRequest<RechargeReqVo> healthBuildRecharge(AppointmentRecordEntity appointmentRecordEntity,
            String sysId) {
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(sysId);
        GatewayRequest<RechargeReqVo> gatewayRequest = new GatewayRequest<>();
        RechargeReqVo rechargeReqVo = new RechargeReqVo();
        rechargeReqVo.setCardNO(appointmentRecordEntity.getPatientCardNo());
        rechargeReqVo.setName(appointmentRecordEntity.getPatientName());
        rechargeReqVo.setCost(cardPayOrderEntity.getDealMoney().toString());
        rechargeReqVo.setOrderNO(cardPayOrderEntity.getDealSeq());
        rechargeReqVo.setTransNO(cardPayOrderEntity.getDealSeq());
        rechargeReqVo.setPayType("CP");
        gatewayRequest.setBody(rechargeReqVo);
        gatewayRequest.setChannel(appointmentRecordEntity.getPayChannel());
        gatewayRequest.setChannelName(appointmentRecordEntity.getPayChannel());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Sets the same fields as healthBuildRecharge but takes the card order already loaded by the
     * caller instead of querying it again.
     */
    private GatewayRequest<RechargeReqVo> buildCardRechargeOfDayRegistion(CardPayOrderEntity cardPayOrderEntity,
            AppointmentRecordEntity appointmentRecordEntity) {

        GatewayRequest<RechargeReqVo> gatewayRequest = new GatewayRequest<>();
        RechargeReqVo rechargeReqVo = new RechargeReqVo();
        rechargeReqVo.setCardNO(appointmentRecordEntity.getPatientCardNo());
        rechargeReqVo.setName(appointmentRecordEntity.getPatientName());
        rechargeReqVo.setCost(cardPayOrderEntity.getDealMoney().toString());
        rechargeReqVo.setOrderNO(cardPayOrderEntity.getDealSeq());
        rechargeReqVo.setTransNO(cardPayOrderEntity.getDealSeq());
        rechargeReqVo.setPayType("CP");
        gatewayRequest.setBody(rechargeReqVo);
        gatewayRequest.setChannel(appointmentRecordEntity.getPayChannel());
        gatewayRequest.setChannelName(appointmentRecordEntity.getPayChannel());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Outpatient variant. The card number, name, channel and organ code come from the business
     * order, and the amount and dealSeq come from the card order reloaded by sysId.
     */
    private GatewayRequest<RechargeReqVo> outPatientBuildRecharge(OpBusinessOrderEntity opBusinessOrderEntity,
            String sysId) {
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(sysId);

        GatewayRequest<RechargeReqVo> gatewayRequest = new GatewayRequest<>();
        RechargeReqVo rechargeReqVo = new RechargeReqVo();
        rechargeReqVo.setCardNO(opBusinessOrderEntity.getCardNo());
        rechargeReqVo.setName(opBusinessOrderEntity.getPatientName());
        rechargeReqVo.setCost(cardPayOrderEntity.getDealMoney().toString());
        rechargeReqVo.setOrderNO(cardPayOrderEntity.getDealSeq());
        rechargeReqVo.setTransNO(cardPayOrderEntity.getDealSeq());
        rechargeReqVo.setPayType("CP");
        gatewayRequest.setBody(rechargeReqVo);
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setChannelName(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setOrganCode(opBusinessOrderEntity.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Used by the outpatient notification handler. Unlike the other builders, it sets orderNO to
     * the notified outTradeNo, while transNO stays the card order's dealSeq.
     */
    private GatewayRequest<RechargeReqVo> buildCardRechargeOfOutPatient(OpBusinessOrderEntity opBusinessOrderEntity,
            CardPayOrderEntity cardPayOrderEntity, ResponseNotifyRestVo responseNotifyRestVo) {

        GatewayRequest<RechargeReqVo> gatewayRequest = new GatewayRequest<>();
        RechargeReqVo rechargeReqVo = new RechargeReqVo();
        rechargeReqVo.setCardNO(opBusinessOrderEntity.getCardNo());
        rechargeReqVo.setName(opBusinessOrderEntity.getPatientName());
        rechargeReqVo.setCost(cardPayOrderEntity.getDealMoney().toString());
        rechargeReqVo.setOrderNO(responseNotifyRestVo.getOutTradeNo());
        rechargeReqVo.setTransNO(cardPayOrderEntity.getDealSeq());
        rechargeReqVo.setPayType("CP");
        gatewayRequest.setBody(rechargeReqVo);
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setChannelName(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setOrganCode(opBusinessOrderEntity.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

}

package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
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
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.CardRechargeResVo;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredReqVo;
import com.tormeria.wisdommedical.pojo.vo.QueryCardPayStatusReqVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardReqVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardToHosReqVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.pojo.vo.WisdomRechargeRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.OrderMqUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * Spring service bean whose collaborators are field-injected. The Redis state it uses is split
 * between two clients: jedisCluster holds the pay-response cache and the outpatient query data,
 * and redisTemplate holds the per-order locks and the cashier outpatient request data.
 */
@Service
public class ICardServiceImpl implements ICardService {

    private static final Logger log = LoggerFactory.getLogger(ICardServiceImpl.class);
    /**
     * Expiry in seconds, 2 × 60 × 60 = 7200. It is applied to the outpatient query data that
     * recharge's aggregated branch stores under the newly generated sysId.
     */
    public static final int TWO_HOURS = 2 * 60 * 60;
    /**
     * Compared with the appointment record's appointmentType in recharge; an appointment of this
     * type returns its pay URL without a delayed order message being queued.
     */
    public static final int HEALTH_APPOINTMENT = 3;

    /**
     * Gateway to the hospital card system; each gateway reply handled in this class treats a null
     * response as failure and a code of "1" as success.
     */
    @Autowired
    private MedicalCardApi medicalCardApi;
    /**
     * Supplies the merchant configuration row: its merchant sequence becomes the cashier applyCode
     * and its applyKey signs the cashier request.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    /**
     * Sends the signed cashier order in recharge's ALIPAY branch.
     */
    @Autowired
    private PayUtil payUtil;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    /**
     * Carries every aggregated-payment call in this class: encrypt for creating orders and
     * refunds, queryPolymer for pay-status queries. Each call takes a request code, a map holding
     * one named request object, a URL from propertiesConstant and the response type.
     */
    @Autowired
    private EncryptUtils encryptUtils;
    /**
     * Stores the local payment record. sysId is the key clients pass back, dealSeq holds the
     * third-party trade number on the aggregated path, and orderStatus is set to 1 after the
     * hospital account is credited and to 2 after a refund.
     */
    @Autowired
    private CardPayOrderMapper cardPayOrderMapper;
    /**
     * Produces the numeric ids used here for sysId, gateway transaction ids, refund trace numbers,
     * lock values and the generated order id of card top-ups.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Finishes an appointment after payment: healthRegistered in the health flow, updateStatus in
     * the other appointment flows.
     */
    @Autowired
    private PayCallBackService payCallBackService;
    /**
     * Completes the outpatient bill in queryCardPayStatusOutPatient once the account credit has
     * gone through.
     */
    @Autowired
    private OutpatientPaymentService outpatientPaymentService;
    /**
     * Outpatient business orders: the trade number is written as receipt id in recharge, status is
     * checked in the outpatient query and set to refunded in iCardRefund.
     */
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    /**
     * Appointment records: the trade number is stored as payTransationId, status is re-read under
     * each lock and set to refunded in iCardRefund.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    /**
     * Recharge-payment rows whose dealSeq recharge replaces with the new trade number for an
     * outpatient payment.
     */
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    /**
     * 队列消息
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;
    /**
     * 分布式锁
     */
    @Autowired
    private RedissonClient redisson;

    /**
     * Holds the cashier response under <orderId>_pay for 30 minutes and, on the aggregated
     * outpatient path, the status-query request under sysId for two hours.
     */
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * Used for the per-order locks in the status queries and, in the cashier outpatient branch, to
     * store the query request under the bare order id with no expiry set.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Cancels the held appointment slot when queryCardPayStatusSubAppoint finds the payment
     * unknown or unpaid.
     */
    @Autowired
    private AppointmentService appointmentService;



    /**
     * Starts a payment and returns what the client needs in order to pay. A missing merchant
     * config row fails before either branch is chosen. A request whose status object names
     * payChannel ALIPAY goes to the cashier service. Every other request goes to the
     * aggregated-payment service, including one with no status object. On the cashier branch
     * getPayType() is compared with equals, so it must be non-null there.
     */
    @Override
    public BaseResponse recharge(RechargeCardReqVo rechargeCardReqVo) {

        //根据业务编码去查询配置信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        // Without a merchant row there is no applyCode or signing key, so neither payment branch
        // can proceed.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        //在此判断是否走收银台支付
        if (null != rechargeCardReqVo.getQueryOutPatientPayStatusReqVO() && null != rechargeCardReqVo.getQueryOutPatientPayStatusReqVO().getPayChannel()
                && rechargeCardReqVo.getQueryOutPatientPayStatusReqVO().getPayChannel().equals("ALIPAY") ) {

            // Card top-ups (pay type "3") carry no appointment, so a fresh snowflake id is written
            // into appointmentId. From here on that id serves as the cache key, the out trade
            // number and the record's sysId and appointmentId.
            if(rechargeCardReqVo.getPayType().equals("3")){
                rechargeCardReqVo.setAppointmentId(String.valueOf(snowflakeIdWorker.nextId()));
            }
            log.info("当前挂号订单号为->{}", JSON.toJSONString(rechargeCardReqVo.getAppointmentId()));
            log.info("当前缴费订单号为->{}", JSON.toJSONString(rechargeCardReqVo.getOutPatientId()));
            log.info("当前支付方式为->{}", rechargeCardReqVo.getQueryOutPatientPayStatusReqVO().getPayChannel());
            // The order id is the appointment id when that is non-blank, otherwise the outpatient
            // id. With the suffix _pay it keys the cached cashier response. For example, an empty
            // appointmentId and outPatientId OP9 give the key OP9_pay.
            log.info("获取缓存中的支付信息key为->{}", StrUtil.isBlank(rechargeCardReqVo.getAppointmentId()) ? rechargeCardReqVo.getOutPatientId()+"_pay" : rechargeCardReqVo.getAppointmentId()+"_pay");
            //先检测缓存中是否有数据
            String payment = jedisCluster.get(StrUtil.isBlank(rechargeCardReqVo.getAppointmentId()) ? rechargeCardReqVo.getOutPatientId()+"_pay" : rechargeCardReqVo.getAppointmentId()+"_pay");
            log.info("获取缓存中的支付信息为->{}", payment);
            // A cached response means an order was created within the last 30 minutes. It is
            // returned as is, and no second cashier order or card record is made.
            if(!StrUtil.isBlank(payment)){
                return JSON.parseObject(payment, BaseResponse.class);
            }

            PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
            payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
            payRequestVoReq.setOutTradeNo(StrUtil.isBlank(rechargeCardReqVo.getAppointmentId()) ? rechargeCardReqVo.getOutPatientId() : rechargeCardReqVo.getAppointmentId());
            payRequestVoReq.setPayChannel(rechargeCardReqVo.getQueryOutPatientPayStatusReqVO().getPayChannel());
            payRequestVoReq.setPayType(rechargeCardReqVo.getQueryOutPatientPayStatusReqVO().getPayType());

            // The money string is parsed as yuan and sent unchanged as both actual and total
            // amount. A non-numeric value throws NumberFormatException before anything is sent.
            payRequestVoReq.setActuallyAmount(new BigDecimal(rechargeCardReqVo.getMoney()));
            payRequestVoReq.setTotalAmount(new BigDecimal(rechargeCardReqVo.getMoney()));
            payRequestVoReq.setUserSign(rechargeCardReqVo.getOpenId());
            payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
            payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            payRequestVoReq.setProductInfo(rechargeCardReqVo.getPatientName()+"HLWYY_就诊卡充值");
            String serviceCode = null;
            String payNotifyUrl = null;
            // Pay type selects the service code and notify URL: "1" day appointment, "2"
            // outpatient, "3" card recharge. Any other value leaves both null.
            if(rechargeCardReqVo.getPayType().equals("1")){
                serviceCode = ServiceCodeEnum.DAY_APPOINTMENT.getValue();
                payNotifyUrl = propertiesConstant.getDayPayNotifyUrl();
            }
            if(rechargeCardReqVo.getPayType().equals("2")){
                serviceCode = ServiceCodeEnum.OUTPATIENT.getValue();
                payNotifyUrl = propertiesConstant.getJfPayNotifyUrl();
                log.info("保存缴费信息key为->{}", StrUtil.isBlank(rechargeCardReqVo.getAppointmentId()) ? rechargeCardReqVo.getOutPatientId() : rechargeCardReqVo.getAppointmentId());
                //如果是门诊缴费 则放入缓存数据
                // 先存储数据
                redisTemplate.opsForValue().set(StrUtil.isBlank(rechargeCardReqVo.getAppointmentId()) ? rechargeCardReqVo.getOutPatientId() : rechargeCardReqVo.getAppointmentId(), JSONObject.toJSONString(rechargeCardReqVo.getQueryOutPatientPayStatusReqVO()));
            }
            if(rechargeCardReqVo.getPayType().equals("3")){
                serviceCode = ServiceCodeEnum.CARD_RECHARGE.getValue();
                payNotifyUrl = propertiesConstant.getCardRechargePayNotifyUrl();
            }
            payRequestVoReq.setServiceCode(serviceCode);
            payRequestVoReq.setPayNotifyUrl(payNotifyUrl);
            // The signature covers the request's field map and uses the merchant applyKey. setSign
            // must therefore follow every other setter; changing a field afterwards makes the sign
            // no longer match the content.
            Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            payRequestVoReq.setSign(sign);
            BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);

            //判断支付接口是否调用成功
            if(baseResponse.getCode().equals("0")){
                return null;
            }

            //生成卡缴收银台交易记录
            CardPayOrderEntity cardPayOrderEntity = new CardPayOrderEntity();
            // On the cashier path sysId equals the order id itself and no dealSeq is written,
            // unlike the aggregated path, which generates a separate sysId.
            cardPayOrderEntity.setSysId(StrUtil.isBlank(rechargeCardReqVo.getAppointmentId()) ? rechargeCardReqVo.getOutPatientId() : rechargeCardReqVo.getAppointmentId());
            cardPayOrderEntity.setDealMoney(new BigDecimal(rechargeCardReqVo.getMoney()));
            cardPayOrderEntity.setPatientName(rechargeCardReqVo.getPatientName());
            cardPayOrderEntity.setPaymentTime(DateUtil.date());
            cardPayOrderEntity.setAppointmentId(rechargeCardReqVo.getAppointmentId());
            cardPayOrderEntity.setOutpatientId(rechargeCardReqVo.getOutPatientId());
            cardPayOrderEntity.setPatientCardNo(rechargeCardReqVo.getCardNo());
            cardPayOrderMapper.insertSelective(cardPayOrderEntity);

            //如果支付成功则存储支付信息缓存半个小时
            log.info("保存支付信息key为->{}", StrUtil.isBlank(rechargeCardReqVo.getAppointmentId()) ? rechargeCardReqVo.getOutPatientId()+"_pay" : rechargeCardReqVo.getAppointmentId()+"_pay");
            // NX keeps any existing entry, so when two calls race the first cached response stays.
            // The entry expires after 60 × 30 = 1800 seconds, matching the cache check at the
            // start of this branch.
            jedisCluster.set(StrUtil.isBlank(rechargeCardReqVo.getAppointmentId()) ? rechargeCardReqVo.getOutPatientId() + "_pay" : rechargeCardReqVo.getAppointmentId() + "_pay", JSON.toJSONString(baseResponse), "NX", "EX",  60 * 30);
            return baseResponse;
        }

        //组装聚合支付参数
        HashMap<String, Object> map = new HashMap<>();
        // Aggregated branch. Method, type, machine number and the show and return URLs are fixed
        // values. Body, subject, card, fee, openid, patient name and sub-appid come from the
        // request and config.
        PolymerizationReq polymerizationReq = new PolymerizationReq();
        polymerizationReq.setBody(rechargeCardReqVo.getPatientName()+"HLWYY_就诊卡充值");
        polymerizationReq.setCardNo(rechargeCardReqVo.getCardNo());
        polymerizationReq.setMachineNo("wechat");
        //门诊缴费
        polymerizationReq.setMethod("8");
        //公众号支付
        polymerizationReq.setType("0");
        polymerizationReq.setShowUrl("showUrl");
        polymerizationReq.setSubAppid(propertiesConstant.getSubAppid());
        BigDecimal bigDecimal = new BigDecimal("100");
        // The fee is sent in fen: yuan times 100, truncated by intValue. For "12.34" that is 1234;
        // for "12.345" it is 1234.5, truncated to 1234.
        String totalfee = String.valueOf(new BigDecimal(rechargeCardReqVo.getMoney()).multiply(bigDecimal).intValue());
        polymerizationReq.setTotalFee(totalfee);
        polymerizationReq.setSubject(rechargeCardReqVo.getPatientName()+"HLWYY_就诊卡充值");
        polymerizationReq.setReturnUrl("ReturnUrl");
        polymerizationReq.setOpenid(rechargeCardReqVo.getOpenId());
        polymerizationReq.setPatientName(rechargeCardReqVo.getPatientName());
        map.put("polymerizationReq",polymerizationReq);
        // encrypt sends the map under request code 001 to the polymerization URL and maps the
        // reply to PolymerizationRes.
        PolymerizationRes encrypt = encryptUtils.encrypt("001", map, propertiesConstant.getPolymerization(), PolymerizationRes.class);
        BaseResponse baseResponse = new BaseResponse();
        // Only resultCode "0" counts as a created order; anything else falls through to the
        // generic failure at the end of the method.
        if(Objects.equals(encrypt.getResultCode(),"0")){
            String payUrl = encrypt.getPayUrl();
            String outTradeNo = encrypt.getOutTradeNo();
            // A new snowflake id becomes sysId, the key the client later passes to the status
            // queries. dealSeq keeps the third-party out trade number that those queries send back
            // to the payment service.
            String sysId = String.valueOf(snowflakeIdWorker.nextId());
            //生成交易记录
            CardPayOrderEntity cardPayOrderEntity = new CardPayOrderEntity();
            cardPayOrderEntity.setSysId(sysId);
            cardPayOrderEntity.setDealSeq(outTradeNo);//设置第三方交易流水号
            cardPayOrderEntity.setDealMoney(new BigDecimal(rechargeCardReqVo.getMoney()));
            cardPayOrderEntity.setPatientName(rechargeCardReqVo.getPatientName());
            cardPayOrderEntity.setPaymentTime(new Date());
            cardPayOrderEntity.setAppointmentId(rechargeCardReqVo.getAppointmentId());
            cardPayOrderEntity.setOutpatientId(rechargeCardReqVo.getOutPatientId());
            cardPayOrderEntity.setPatientCardNo(rechargeCardReqVo.getCardNo());
            cardPayOrderMapper.insertSelective(cardPayOrderEntity);
            // PayOrder carries sysId and a count of 1; the count selects the delay through
            // NumberTimeEnum. The type set below marks the message as same-day appointment (1),
            // advance appointment (2) or outpatient (3).
            PayOrder payOrder = new PayOrder();
            payOrder.setNumber(1);
            payOrder.setId(sysId);
            CardRechargeResVo cardRechargeResVo = new CardRechargeResVo();
            cardRechargeResVo.setPayUrl(payUrl);
            cardRechargeResVo.setSysId(sysId);
            //当前为挂号场景
            if(StringUtils.isNotBlank(rechargeCardReqVo.getAppointmentId())) {
                //挂号回调支付事务ID
                appointmentRecordMapper.updatePayTransationIdBysysId(rechargeCardReqVo.getAppointmentId(),encrypt.getOutTradeNo());
                AppointmentRecordEntity appointmentRecord = appointmentRecordMapper.selectBySysAppointId(rechargeCardReqVo.getAppointmentId());
                // Health appointments (type 3) return the pay URL without queuing a delayed
                // message.
                if (HEALTH_APPOINTMENT == appointmentRecord.getAppointmentType()){
                    return baseResponse.success(cardRechargeResVo);
                }
                // admDate is compared as text with today's date string. It counts as same-day only
                // when written in the same format that DateUtils.getCurrentDateSimpleToString()
                // produces.
                if (Objects.equals(appointmentRecord.getAdmDate(), DateUtils.getCurrentDateSimpleToString())) {
                    //当天有效的挂号单
                    payOrder.setType(1);
                    OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder),  NumberTimeEnum.getDisplay(payOrder.getNumber()));
                    return baseResponse.success(cardRechargeResVo);
                } else {
                    payOrder.setType(2);
                    OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder),  NumberTimeEnum.getDisplay(payOrder.getNumber()));
                    return baseResponse.success(cardRechargeResVo);
                }
            //当前是缴费场景
            }else if (StringUtils.isNotBlank(rechargeCardReqVo.getOutPatientId())){
                // Read before the business order update. If a recharge-payment row exists, a
                // selective update that sets only id and dealSeq replaces its dealSeq with the new
                // trade number.
                OpRechargePaymentOrderEntity paymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(rechargeCardReqVo.getOutPatientId());
                // 支付回调ID
                opBusinessOrderEntityMapper.updateReceiptIdByOutPatientId(rechargeCardReqVo.getOutPatientId(),encrypt.getOutTradeNo());
                //修改充值缴费表事务ID
                if(!Objects.isNull(paymentOrderEntity)){
                    OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
                    opRechargePaymentOrderEntity.setId(paymentOrderEntity.getId());
                    opRechargePaymentOrderEntity.setDealSeq(encrypt.getOutTradeNo());
                    opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrderEntity);
                }
                String jsonString = JSON.toJSONString(rechargeCardReqVo.getQueryOutPatientPayStatusReqVO());
                // The outpatient query request is kept under sysId, then given a 7200-second
                // expiry by a separate expire call.
                jedisCluster.set(sysId, jsonString);
                // 设置过期时间为2小时
                jedisCluster.expire(sysId, TWO_HOURS);
                // Outpatient messages also carry the query request as data, which the appointment
                // messages do not.
                payOrder.setData(JSONObject.toJSONString(rechargeCardReqVo.getQueryOutPatientPayStatusReqVO()));
                payOrder.setType(3);
                OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder),  NumberTimeEnum.getDisplay(payOrder.getNumber()));
                return baseResponse.success(cardRechargeResVo);
            }else {
                // With neither an appointment id nor an outpatient id present, the message is sent
                // with no type set.
                OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder),  NumberTimeEnum.getDisplay(payOrder.getNumber()));
                return baseResponse.success(cardRechargeResVo);
            }
        }
        // Reached when the aggregated service returns any resultCode other than "0".
        return baseResponse.error("支付失败，请稍后重试！");
    }


    /**
     * Confirms payment for a health appointment and completes it. The steps are: find the card
     * record by sysId, query the aggregated service with its dealSeq, lock on the appointment,
     * recheck its state, credit the hospital account, mark the record 1, then call
     * healthRegistered. dealSeq goes through Long.parseLong, so a blank or non-numeric value
     * throws NumberFormatException.
     */
    @Override
    public BaseResponse queryCardPayStatusHealth(HealthRegisteredReqVo healthRegisteredReqVo) throws InHospitalException {

        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(healthRegisteredReqVo.getSysId());
        if(Objects.isNull(cardPayOrderEntity)){
            return BaseResponse.error("交易记录异常,请稍候重试");
        }
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        orderBarcodeReq.setOutTradeNo(Long.parseLong(cardPayOrderEntity.getDealSeq()));//这里存的是第三方的交易流水号
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq",orderBarcodeReq);
        log.info("map:{}",String.valueOf(map));
        HisPayRes hisPayRes = encryptUtils.queryPolymer("003", map,propertiesConstant.getOrderBarcode(), HisPayRes.class);

        if(Objects.isNull(hisPayRes)){
            return BaseResponse.error("支付结果查询失败,请联系管理员");
        }
        // Any resultCode other than "0" is returned as an error carrying the payment service's
        // message.
        if(!Objects.equals(hisPayRes.getResultCode(),"0")){
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
        //通过此消息监听挂号失败的回退处理毁单重挂
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(healthRegisteredReqVo.getSysAppointmentId());
        // The key combines this flow's prefix with the appointment id, so polls for the same
        // appointment in this flow run one at a time.
        String key = "YBGH_ZFBC_ " + appointmentRecordEntity.getSysAppointmentId();
        // The lock value is the key plus a snowflake id and expires after 600 seconds. A holder
        // that never reaches finally therefore blocks the appointment for at most ten minutes.
        boolean locked = redisTemplate.opsForValue().setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600L, TimeUnit.SECONDS);
        if(locked) {
            try {
            //如果A成功支付后回调给医保挂号B进行修改订单状态为待支付（未支付），此时监听到消息后进行补偿机制处理，防止出现充值成功，后面挂号出现异常回退等导致登录还是待支付
            AppointmentRecordEntity appointmentRecordEntityDb = appointmentRecordMapper.selectBySysAppointId(healthRegisteredReqVo.getSysAppointmentId());
            if (!Objects.equals(appointmentRecordEntityDb.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                log.info("医保挂号支付补偿机制订单已成功支付");
                return BaseResponse.success("医保挂号成功");
            }

            // A record with this trade number already at status 1 means the account was credited
            // before, so the credit is not sent again.
            CardPayOrderEntity payOrderEntity = cardPayOrderMapper.selectByDealSeqAndStatus(cardPayOrderEntity.getDealSeq(), "1");
            if (Objects.nonNull(payOrderEntity)) {
                return BaseResponse.error("");
            }
            GatewayRequest<RechargeReqVo> gatewayRequest = healthBuildRecharge(appointmentRecordEntity,healthRegisteredReqVo.getSysId());//构造充值请求信息

            GatewayResponse<RechargeResVo> recharge = medicalCardApi.recharge(gatewayRequest);
            log.info("医保挂号院内账户充值返回值为:{}", recharge);
            if (Objects.isNull(recharge)) {
                return BaseResponse.error("院内账户充值失败,请联系管理员处理");
            }
            if (!"1".equals(recharge.getCode())) {
                return BaseResponse.error(recharge.getMsg());
            }
            // Status 1 is written before healthRegistered runs. If that call then fails, a later
            // poll stops at the status-1 check above instead of crediting twice.
            CardPayOrderEntity cardPayOrderEntityDb = new CardPayOrderEntity();
            cardPayOrderEntityDb.setId(cardPayOrderEntity.getId());
            cardPayOrderEntityDb.setOrderStatus(1);
            cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntityDb);
            BaseResponse baseResponse=payCallBackService.healthRegistered(healthRegisteredReqVo);
            return baseResponse;
            } finally {
                // Deleting in finally releases the lock on every return and exception path inside
                // the try.
                redisTemplate.opsForValue().getOperations().delete(key);
            }
        }else {
            // When another caller holds the lock, this one returns an error carrying the payment
            // service's message.
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
    }

    /**
     * Reads the hospital account for a card. Card number, channel and hospital code go into a
     * gateway request with keyword queryAccountInfo and a fresh transaction id. A null reply or a
     * code other than "1" becomes an error; otherwise the reply data is returned.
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

        GatewayResponse<QueryAccountInfoResVo> queryAccountInfoResVoGatewayResponse = medicalCardApi.queryAccountInfo(gatewayRequest);

        if(Objects.isNull(queryAccountInfoResVoGatewayResponse)){
            return BaseResponse.error("his查询院内账户异常");
        }

        if(!"1".equals(queryAccountInfoResVoGatewayResponse.getCode())){
            return BaseResponse.error(queryAccountInfoResVoGatewayResponse.getMsg());
        }

        return BaseResponse.success(queryAccountInfoResVoGatewayResponse.getData());
    }





    /**
     * Same flow as queryCardPayStatusHealth for ordinary appointments. It uses its own lock
     * prefix, so the two flows never share a lock for the same appointment, and it completes
     * through payCallBackService.updateStatus. An AppointmentException from inside the lock
     * becomes an error response.
     */
    @Override
    public BaseResponse queryCardPayStatusAppoint(UpdateStatusVoReq updateStatusVoReq) throws InHospitalException {

        // Fails early when sysId matches no card record, before any remote query is made.
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(updateStatusVoReq.getSysId());
        if(Objects.isNull(cardPayOrderEntity)){
            return BaseResponse.error("交易记录异常,请稍候重试");
        }
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        orderBarcodeReq.setOutTradeNo(Long.parseLong(cardPayOrderEntity.getDealSeq()));//这里存的是第三方的交易流水号
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq",orderBarcodeReq);
        log.info("map:{}",String.valueOf(map));
        HisPayRes hisPayRes = encryptUtils.queryPolymer("003", map,propertiesConstant.getOrderBarcode(), HisPayRes.class);

        if(Objects.isNull(hisPayRes)){
            return BaseResponse.error("支付结果查询失败,请联系管理员");
        }
        if(!Objects.equals(hisPayRes.getResultCode(),"0")){
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
        //通过此消息监听挂号失败的回退处理毁单重挂
        String key = "DRGH_ZFBC_ " + appointmentRecordEntity.getSysAppointmentId();
        boolean locked = redisTemplate.opsForValue().setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600L, TimeUnit.SECONDS);
        if(locked) {
            try {
            //如果A成功支付后回调给东软挂号A进行修改订单状态为待支付（未支付），此时监听到消息后进行补偿机制处理，防止出现充值成功，后面挂号出现异常回退等导致登录还是待支付
            AppointmentRecordEntity appointmentRecordEntityDb = appointmentRecordMapper.selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
            if (!Objects.equals(appointmentRecordEntityDb.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                log.info("挂号支付补偿机制订单已成功支付");
                return BaseResponse.success("挂号成功");
            }
            CardPayOrderEntity payOrderEntity = cardPayOrderMapper.selectByDealSeqAndStatus(cardPayOrderEntity.getDealSeq(), "1");
            if (Objects.nonNull(payOrderEntity)) {
                return BaseResponse.error("");
            }
                // Built by the same helper the health flow uses, so channel, channel name and
                // hospital come from the appointment record and amount and trade number from the
                // card record.
                GatewayRequest<RechargeReqVo> gatewayRequest = healthBuildRecharge(appointmentRecordEntity,updateStatusVoReq.getSysId());//构造充值请求信息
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
                // Runs after the record is marked 1. Its return value is not inspected; only an
                // AppointmentException changes the response.
                payCallBackService.updateStatus(updateStatusVoReq);
                return BaseResponse.success("挂号成功");
            } catch (AppointmentException e) {
                return BaseResponse.error(e.getMessage());
            } finally {
                redisTemplate.opsForValue().getOperations().delete(key);
            }
        }else {
            return BaseResponse.error(hisPayRes.getResultMsg());
        }
    }

    /**
     * Checks an appointment payment from the appointment record alone, with no card record and no
     * account credit. The trade number comes from payTransationId, which recharge's aggregated
     * branch writes. A paid result completes the appointment under a lock. A null result or an
     * unpaid result cancels the held slot through appointmentService.
     */
    @Override
    public BaseResponse queryCardPayStatusSubAppoint(UpdateStatusVoReq updateStatusVoReq) throws InHospitalException, AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());

        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        // payTransationId must be numeric text; a missing appointment or trade number fails here,
        // before any query is sent.
        orderBarcodeReq.setOutTradeNo(Long.parseLong(appointmentRecordEntity.getPayTransationId()));//这里存的是第三方的交易流水号
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq",orderBarcodeReq);
        log.info("map:{}",String.valueOf(map));
        HisPayRes hisPayRes = encryptUtils.queryPolymer("003", map,propertiesConstant.getOrderBarcode(), HisPayRes.class);

        if(Objects.isNull(hisPayRes)){
            //支付结果查询失败取消锁号
            try {
                CancelAppointmentVoReq cancelAppointmentVoReq = new CancelAppointmentVoReq();
                cancelAppointmentVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                // The time range is cut at fixed positions, characters 0–4 and 6–10, so
                // "08:00-08:30" gives begin 08:00 and end 08:30. A string shorter than 11
                // characters throws StringIndexOutOfBoundsException, which this catch, limited to
                // AppointmentException, does not take.
                cancelAppointmentVoReq.setBeginTime(appointmentRecordEntity.getAdmTimeRange().substring(0,5));
                cancelAppointmentVoReq.setEndTime(appointmentRecordEntity.getAdmTimeRange().substring(6,11));
                appointmentService.cancelAppointment(cancelAppointmentVoReq);
            }catch (AppointmentException e){
                log.info("queryCardPayStatusSubAppoint2取消锁号异常 - >{}", e.getMessage());
            }
            // The caller gets the query failure whether or not the cancellation succeeded.
            return BaseResponse.error("支付结果查询失败,请联系管理员");
        }
        if(Objects.equals(hisPayRes.getResultCode(),"0")){
            //支付成功
            String key = "YYGH_ZFBC_ " + appointmentRecordEntity.getSysAppointmentId();
            boolean locked = redisTemplate.opsForValue().setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600L, TimeUnit.SECONDS);
            if(locked) {
                try {
                //如果A成功支付后回调给东软挂号A进行修改订单状态为待支付（未支付），此时监听到消息后进行补偿机制处理，防止出现充值成功，后面挂号出现异常回退等导致登录还是待支付
                AppointmentRecordEntity appointmentRecordEntityDb = appointmentRecordMapper.selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
                if (!Objects.equals(appointmentRecordEntityDb.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
                    log.info("挂号支付补偿机制订单已成功支付");
                    return BaseResponse.success("挂号成功");
                }
                    // No account credit happens on this path; the paid appointment goes straight
                    // to updateStatus.
                    payCallBackService.updateStatus(updateStatusVoReq);
                    return BaseResponse.success("挂号成功");
                } catch (AppointmentException e) {
                    return BaseResponse.error(e.getMessage());
                } finally {
                    redisTemplate.opsForValue().getOperations().delete(key);
                }
            }
        }else {
            //支付失败取消锁号
            try {
                CancelAppointmentVoReq cancelAppointmentVoReq = new CancelAppointmentVoReq();
                cancelAppointmentVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                cancelAppointmentVoReq.setBeginTime(appointmentRecordEntity.getAdmTimeRange().substring(0,5));
                cancelAppointmentVoReq.setEndTime(appointmentRecordEntity.getAdmTimeRange().substring(6,11));
                appointmentService.cancelAppointment(cancelAppointmentVoReq);
            }catch (Exception e){
                log.info("queryCardPayStatusSubAppoint取消锁号异常 - >{}", e.getMessage());
            }
        }
        // Reached on an unpaid result, and also after a paid result when the lock was held
        // elsewhere. In both cases the payment service's message is returned as an error.
        return BaseResponse.error(hisPayRes.getResultMsg());
    }

    /**
     * Outpatient counterpart of the appointment flows. It confirms the card record's payment,
     * locks on the outpatient id and checks that the business order is still NOT_PAY. It then
     * credits the account through outPatientBuildRecharge, marks the record 1 and asks
     * outpatientPaymentService to complete the bill. Inside the lock every exception is caught and
     * reported as a generic outpatient payment error.
     */
    @Override
    public BaseResponse queryCardPayStatusOutPatient(QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO) throws InHospitalException {
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(queryOutPatientPayStatusReqVO.getSysId());
        if(Objects.isNull(cardPayOrderEntity)){
            return BaseResponse.error("交易记录异常,请稍候重试");
        }
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        orderBarcodeReq.setOutTradeNo(Long.parseLong(cardPayOrderEntity.getDealSeq()));//这里存的是第三方的交易流水号
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq",orderBarcodeReq);
        log.info("map:{}",String.valueOf(map));

        //获取支付返回结果
        HisPayRes hisPayRes = encryptUtils.queryPolymer("003", map,propertiesConstant.getOrderBarcode(), HisPayRes.class);
        log.info("查询支付结果的返回值为:{}", hisPayRes);
        if(Objects.isNull(hisPayRes)){
            return BaseResponse.error("支付结果查询失败,请联系管理员");
        }
        log.info("开始查支付结果后门诊缴费:{}", hisPayRes);
        if(Objects.equals(hisPayRes.getResultCode(),"0")){
            log.info("开始");
            // This first read supplies the lock key and, later, the builder's card, name, channel
            // and organ code. A missing order throws here, before the lock is taken.
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());
            log.info("门诊缴费订单为:{}", opBusinessOrderEntity);
            //通过此消息监听挂号失败的回退处理毁单重挂
            String key = "MZ_ZFBC_ " + opBusinessOrderEntity.getOutPatientId();
            boolean locked = redisTemplate.opsForValue().setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600L, TimeUnit.SECONDS);
            log.info("获取锁的结果为:{}", locked);
            if(locked) {
                try {
                //如果A门诊成功支付后回调给HIS的时出现异常对订单进行状态更改、处理
                OpBusinessOrderEntity opBusinessOrderEntityDb = opBusinessOrderEntityMapper.selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());
                if (!Objects.equals(opBusinessOrderEntityDb.getStatus(), BusinessOrderStatusEnum.NOT_PAY.getValue())) {
                    log.info("门诊缴费支付补偿机制订单已成功支付");
                    return BaseResponse.success("缴费成功");
                }

                CardPayOrderEntity payOrderEntity = cardPayOrderMapper.selectByDealSeqAndStatus(cardPayOrderEntity.getDealSeq(), "1");
                if (Objects.nonNull(payOrderEntity)) {
                    return BaseResponse.error("");
                }
                    GatewayRequest<RechargeReqVo> gatewayRequest = outPatientBuildRecharge(opBusinessOrderEntity,queryOutPatientPayStatusReqVO.getSysId());//构造充值请求信息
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
                    BaseResponse<String> stringBaseResponse = null;
                    // Bill completion runs after the credit and the status-1 update. A code other
                    // than "1" is passed back to the caller unchanged, while the record stays at
                    // status 1.
                    stringBaseResponse = outpatientPaymentService.queryOutPatientPayStatus(queryOutPatientPayStatusReqVO);
                    if (!"1".equals(stringBaseResponse.getCode())) {
                        return stringBaseResponse;
                    }
                    // Success here carries no data, unlike the appointment flows, which return a
                    // message.
                    return BaseResponse.success();
                } catch (Exception e) {
                    log.error("门诊缴费异常:{}", e.getMessage());
                    return BaseResponse.error("门诊缴费异常");
                } finally {
                    redisTemplate.opsForValue().getOperations().delete(key);
                }
            }else {
                return BaseResponse.error(hisPayRes.getResultMsg());
            }
        }
        return BaseResponse.error(hisPayRes.getResultMsg());
    }

    /**
     * Confirms a plain card top-up and credits the account. It takes no lock; the status-1 lookup
     * by dealSeq is what stops the same payment from being credited twice. Channel and hospital
     * come from the request rather than from a stored order.
     */
    @Override
    public BaseResponse queryCardPayStatus(QueryCardPayStatusReqVo queryCardPayStatusReqVo) throws InHospitalException {

        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(queryCardPayStatusReqVo.getSysId());
        if(Objects.isNull(cardPayOrderEntity)){
            return BaseResponse.error("交易记录异常,请稍候重试");
        }
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        orderBarcodeReq.setOutTradeNo(Long.parseLong(cardPayOrderEntity.getDealSeq()));//这里存的是第三方的交易流水号
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq",orderBarcodeReq);
        log.info("map:{}",String.valueOf(map));
        HisPayRes hisPayRes = encryptUtils.queryPolymer("003", map,propertiesConstant.getOrderBarcode(), HisPayRes.class);

        if(Objects.isNull(hisPayRes)){
            return BaseResponse.error("支付结果查询失败,请联系管理员");
        }
        if(!Objects.equals(hisPayRes.getResultCode(),"0")){
            return BaseResponse.error(hisPayRes.getResultMsg());
        }else {
            // Already credited: success is returned again, so repeated polling after a credit
            // reports the same outcome.
            CardPayOrderEntity paidOrderEntity = cardPayOrderMapper.selectByDealSeqAndStatus(cardPayOrderEntity.getDealSeq(), "1");
            if (Objects.nonNull(paidOrderEntity)) {
                return BaseResponse.success("充值成功");
            }
            //支付成功再去进行充值
            GatewayRequest<RechargeReqVo> gatewayRequest = new GatewayRequest<>();
            RechargeReqVo rechargeReqVo = new RechargeReqVo();
            rechargeReqVo.setCardNO(cardPayOrderEntity.getPatientCardNo());
            rechargeReqVo.setName(cardPayOrderEntity.getPatientName());
            // The cost is the stored yuan amount as BigDecimal text, for example 12.34, not fen;
            // only the refund path converts to fen.
            rechargeReqVo.setCost(cardPayOrderEntity.getDealMoney().toString());
            rechargeReqVo.setOrderNO(cardPayOrderEntity.getDealSeq());
            // The third-party trade number fills both the order and the transaction number, tying
            // the hospital credit to the payment; both builders below do the same.
            rechargeReqVo.setTransNO(cardPayOrderEntity.getDealSeq());
            rechargeReqVo.setPayType("CP");
            gatewayRequest.setBody(rechargeReqVo);
            gatewayRequest.setChannel(queryCardPayStatusReqVo.getChannelCode());
            gatewayRequest.setChannelName(queryCardPayStatusReqVo.getChannelCode());
            gatewayRequest.setOrganCode(queryCardPayStatusReqVo.getHosCode());
            gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
            log.info("院内账户充值参数为:{}", gatewayRequest);
            GatewayResponse<RechargeResVo> recharge = medicalCardApi.recharge(gatewayRequest);
            log.info("院内账户充值返回值为:{}", recharge);
            if(Objects.isNull(recharge)){
                return BaseResponse.error("院内账户充值失败,请联系管理员处理");
            }
            // A gateway code other than "1" leaves the record unchanged, so a later poll can try
            // the credit again.
            if(!"1".equals(recharge.getCode())){
                return BaseResponse.error(recharge.getMsg());
            }
            CardPayOrderEntity cardPayOrderEntityDb = new CardPayOrderEntity();
            cardPayOrderEntityDb.setId(cardPayOrderEntity.getId());
            cardPayOrderEntityDb.setOrderStatus(1);
            cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntityDb);
            return BaseResponse.success("充值成功");
        }
    }


    /**
     * Lists top-ups for a card in a date range from the gateway. A null reply is an error. A code
     * other than "1", or an empty list, yields success with no data.
     */
    @Override
    public BaseResponse<List<RechargeRecordItemResVo>> rechargeRecord(WisdomRechargeRecordReqVo wisdomRechargeRecordReqVo) {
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
        GatewayResponse<RechargeRecordResVo> rechargeRecordResVoGatewayResponse = medicalCardApi.rechargeRecord(gatewayRequest);
        log.info("院内账户充值记录查询返回值为:{}", rechargeRecordResVoGatewayResponse);
        if(Objects.isNull(rechargeRecordResVoGatewayResponse)){
            return BaseResponse.error("院内账户充值记录查询失败");
        }
        if(!"1".equals(rechargeRecordResVoGatewayResponse.getCode())){
            return BaseResponse.success();
        }
        if(CollectionUtils.isEmpty(rechargeRecordResVoGatewayResponse.getData().getRechargeRecordItemResVoList())){
            return BaseResponse.success();
        }
        for (RechargeRecordItemResVo rechargeRecordItemResVo : rechargeRecordResVoGatewayResponse.getData().getRechargeRecordItemResVoList()) {
            // Each recharge time is rewritten in place by DateUtils before sorting, so the sort
            // compares the reformatted strings.
            String date = DateUtils.simpleStringToSimpleString(rechargeRecordItemResVo.getRechargeTime());
            rechargeRecordItemResVo.setRechargeTime(date);
        }
        // The comparison is on the time strings as text, reversed, which gives newest first when
        // the format orders like time, as a year-first layout does.
        List<RechargeRecordItemResVo> collect = rechargeRecordResVoGatewayResponse.getData().getRechargeRecordItemResVoList().stream().sorted(Comparator.comparing(RechargeRecordItemResVo::getRechargeTime).reversed()).collect(Collectors.toList());

        return BaseResponse.success(collect);
    }

    /**
     * Refunds a card record through the aggregated service and marks what it touched as refunded.
     * The amount goes in fen: yuan times 100, truncated, so 50.00 becomes 5000. The stored dealSeq
     * is the out trade number and a fresh id is the trace. On resultCode "0", the linked
     * appointment and outpatient order, each only if its id is non-blank, get
     * ALREADY_REFUND_CONFIRM as status and remark, and the record gets status 2.
     */
    @Override
    public BaseResponse<String> iCardRefund(String sysId) {
        //根据交易系统流水号查询生成的交易记录
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(sysId);

        if(Objects.isNull(cardPayOrderEntity)){
            return BaseResponse.error("订单号有误");
        }
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        RefundReq refundReq = new RefundReq();
        refundReq.setMachineNo("wechat");
        // Each refund request gets a new trace number, so a retry reaches the service as a new
        // request.
        refundReq.setTrace(String.valueOf(snowflakeIdWorker.nextId()));//请求序列号
        refundReq.setCardNo(cardPayOrderEntity.getPatientCardNo());//就诊卡号
        BigDecimal bigDecimal = new BigDecimal("100");
        String totalfee = String.valueOf(cardPayOrderEntity.getDealMoney().multiply(bigDecimal).intValue());
        refundReq.setTotalFee(totalfee);//退款总金额  （单位：分）
        refundReq.setOutTradeNo(cardPayOrderEntity.getDealSeq());
        log.info("管理员退款请求参数为:{}", JSON.toJSONString(refundReq));
        HashMap<String, Object> map = new HashMap<>();
        map.put("refundReq", refundReq);
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, propertiesConstant.getRefund(), HisPayRes.class);
        log.info("管理员退款返回参数为hisPayRes:{}", JSON.toJSONString(hisPayRes));

        // Any other resultCode leaves every record unchanged and returns the service's message.
        if(Objects.equals(hisPayRes.getResultCode(),"0")){
            if (StringUtils.isNotBlank(cardPayOrderEntity.getAppointmentId())) {
                //根据系统订单号 修改预约挂号信息
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cardPayOrderEntity.getAppointmentId());
                // The full appointment entity read above is written back with the new status and
                // remark.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
             }
            if (StringUtils.isNotBlank(cardPayOrderEntity.getOutpatientId())) {
                OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(cardPayOrderEntity.getOutpatientId());
                orderEntity.setStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                orderEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                opBusinessOrderEntityMapper.updateByPrimaryKeySelective(orderEntity);
            }

            //将交易记录表状态变更为2  已退款
            CardPayOrderEntity cardPayOrderEntityDb = new CardPayOrderEntity();
            cardPayOrderEntityDb.setId(cardPayOrderEntity.getId());
            cardPayOrderEntityDb.setOrderStatus(2);
            // Only id and status are set, so the selective update leaves the record's other
            // columns as stored.
            cardPayOrderMapper.updateByPrimaryKeySelective(cardPayOrderEntityDb);
            return BaseResponse.success();
        }

        return BaseResponse.error(hisPayRes.getResultMsg());
    }

    /**
     * Builds the hospital-account credit for an appointment. Patient card, name, channel and
     * hospital come from the appointment; amount and trade number come from the card record found
     * by sysId, so that record must exist and hold dealSeq.
     */
    private GatewayRequest<RechargeReqVo> healthBuildRecharge(AppointmentRecordEntity appointmentRecordEntity,String sysId) {
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(sysId);
        //拼装院内账户充值参数
        GatewayRequest<RechargeReqVo> gatewayRequest = new GatewayRequest<>();

        RechargeReqVo rechargeReqVo = new RechargeReqVo();
        rechargeReqVo.setCardNO(appointmentRecordEntity.getPatientCardNo());
        rechargeReqVo.setName(appointmentRecordEntity.getPatientName());
        rechargeReqVo.setCost(cardPayOrderEntity.getDealMoney().toString());
        rechargeReqVo.setOrderNO(cardPayOrderEntity.getDealSeq());
        rechargeReqVo.setTransNO(cardPayOrderEntity.getDealSeq());
        // The same pay type "CP" is sent by both builders and by queryCardPayStatus.
        rechargeReqVo.setPayType("CP");
        gatewayRequest.setBody(rechargeReqVo);
        gatewayRequest.setChannel(appointmentRecordEntity.getPayChannel());
        gatewayRequest.setChannelName(appointmentRecordEntity.getPayChannel());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        // Each build takes a fresh gateway transaction id, so a repeated credit goes out under a
        // new id while the order number stays the dealSeq.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Outpatient version of the same builder. Card, name, channel and organ code come from the
     * business order; amount and trade number come from the card record for sysId.
     */
    private GatewayRequest<RechargeReqVo> outPatientBuildRecharge(OpBusinessOrderEntity opBusinessOrderEntity,String sysId) {
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(sysId);
        //拼装院内账户充值参数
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


}

/*
 * Starts payments for a WeChat mini-program through a front gateway and processes the payment
 * results. handlePay asks the gateway to create a payment and queues a delayed RabbitMQ status
 * query. Results then arrive either as a pushed notification in payNotify or through
 * getPayOrderStatus, which calls payNotify itself once the order status is 20. payNotify guards
 * each transaction with a Redis lock and a WechatPayBill lookup, sends business type 12 to the
 * outpatient flow and 14 to the inpatient deposit flow, then stores the bill and a Redis paid
 * marker that handlePay checks before starting another payment. Both flows first mark the local
 * orders as paid awaiting confirmation, then call the HIS and move the order to paid only when a
 * receipt id comes back.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.api.HospitalizationCline;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.hospitalization.DepositReq;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.model.hospitalization.respmsg.DepositRespmsg;
import com.tormeria.his.model.outpatient.ComfirmPayNewReq;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.PaymentHistoryMapper;
import com.tormeria.wisdommedical.mapper.WechatMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.WechatPayBillMapper;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.WechatMerchantConfig;
import com.tormeria.wisdommedical.model.WechatPayBill;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.dto.WxPayOrderStatusDto;
import com.tormeria.wisdommedical.pojo.vo.BizContent;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.WechatPayRequestVo;
import com.tormeria.wisdommedical.pojo.vo.WxPayCallBackVo;
import com.tormeria.wisdommedical.pojo.vo.WxPayOrderStatusVo;
import com.tormeria.wisdommedical.rabbitmq.NumberTimeEnum;
import com.tormeria.wisdommedical.service.WechatPayService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.params.SetParams;

/**
 * @Description 微信支付对接
 */
@Service
public class WechatPayServiceImpl implements WechatPayService {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(WechatPayServiceImpl.class);
    @Resource
    private ProPropertiesConstant propertiesConstant;
    @Resource
    private WechatMerchantConfigMapper wechatMerchantConfigMapper;
    @Resource
    private WechatPayBillMapper wechatPayBillMapper;
    @Resource
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Resource
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    /**
     * Shared Redis client: it holds the per-transaction notify lock and the per-order "_pay"
     * marker read by handlePay, and it is used to drop the order cache entry keyed by the plain
     * outTradeNo.
     */
    @Resource
    private JedisCluster jedisCluster;
    @Resource
    private PaymentHistoryMapper paymentHistoryMapper;
    @Resource
    private PayCallBackServiceImpl payCallBackServiceImpl;
    @Resource
    private OutpatientPaymentClient outpatientPaymentClient;
    @Resource
    private SnowflakeIdWorker snowflakeIdWorker;
    @Resource
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    @Resource
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;
    @Resource
    private HospitalizationCline hospitalizationCline;

    @Autowired
    private RabbitTemplate rabbitTemplate;
    /**
     * Base address of the front gateway. The operation names "handlePay" and "getPayOrderStatus"
     * are appended to it directly, so it has to end with whatever separator the gateway path
     * needs.
     */
    @Value("${wxpay.hisFrontUrl}")
    private String wxpayHisFrontUrl;
    /**
     * Sent as notifyUrl with every payment request built in handlePay.
     */
    @Value("${wxpay.notifyUrl}")
    private String wxpayNotifyUrl;

    @Override
    public String payNotify(WxPayCallBackVo wxPayCallBackVo) {
        // Only status 20 is processed. Any other status is still answered with "SUCCESS" and
        // nothing is changed locally.
        if (wxPayCallBackVo.getOrderStatus() != 20) {
            log.info("订单{}支付失败，不做回调处理", wxPayCallBackVo.getOutTradeNo());
            return "SUCCESS";
        }
        String notifyLockKey = wxPayCallBackVo.getTransactionNo() + "_notify";
        // SET NX with a 30 * 60 = 1800 second expiry works as a lock per transaction number. Only
        // the call that gets "OK" continues and a concurrent duplicate returns at once. The expiry
        // frees the key even if the finally block never runs.
        if (!"OK".equals(jedisCluster.set(notifyLockKey, "1", SetParams.setParams().nx().ex(30 * 60L)))) {
            log.info("重复回调");
            return "SUCCESS";
        }
        try {
        // The lock only covers calls that overlap in time. A stored bill with the same
        // transaction_no catches a duplicate that arrives after an earlier call finished and
        // released the lock.
        WechatPayBill wechatPayBill =wechatPayBillMapper.selectOne(new QueryWrapper<WechatPayBill>().eq("transaction_no", wxPayCallBackVo.getTransactionNo()));
        if(!ObjectUtils.isEmpty(wechatPayBill)){
            log.info("重复回调");
            return "SUCCESS";
        }
        // The amount object is round-tripped through JSON so its fields can be read by name
        // whatever its declared type. A missing "total" throws here, before any handler runs.
        JSONObject amountObj = JSONObject.parseObject(JSONObject.toJSONString(wxPayCallBackVo.getAmount()));
        int total = Integer.parseInt(amountObj.get("total").toString());
        //微信支付回调返回金额单位为分，转化为元
        BigDecimal tot = new BigDecimal(String.valueOf(total));
        // Converts fen to yuan. A total of 12345 gives 123.45, and a total of 100 gives 1, which
        // setScale turns into 1.00, so the amount always carries two decimals.
        BigDecimal totalAmount = tot.divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
        // Business type 12 goes to the outpatient flow and 14 to the inpatient deposit flow. Any
        // other type skips both, and only the bill is stored.
        if(wxPayCallBackVo.getBusinessType().equals(12)){
            handleOutPatientCallBack(wxPayCallBackVo,totalAmount);
        }
        if(wxPayCallBackVo.getBusinessType().equals(14)){
            handleInHospDepositCallBack(wxPayCallBackVo,totalAmount);
        }
        // The bill is built and inserted only after the handler returned. If the handler throws,
        // no bill exists, and a later retry of the same transaction runs the handler again.
        WechatPayBill payBill = new WechatPayBill();
        BeanUtils.copyProperties(wxPayCallBackVo,payBill);
        payBill.setTotal(total);
        payBill.setCurrency(amountObj.get("currency").toString());
        payBill.setSceneInfo(JSONObject.toJSONString(wxPayCallBackVo.getSceneInfo()));
        payBill.setPayer(JSONObject.toJSONString(wxPayCallBackVo.getPayer()));
        payBill.setTransactionsAffiliated(JSONObject.toJSONString(wxPayCallBackVo.getTransactionsAffiliated()));
        payBill.setIsAllRefund(String.valueOf(wxPayCallBackVo.isAllRefund()));

        // The "_pay" marker is written only after this insert succeeds. It is keyed by outTradeNo
        // rather than by transaction number, it expires after 1800 seconds, and it is what
        // handlePay reads to refuse a new payment for the same order.
        wechatPayBillMapper.insert(payBill);
        //标记订单已支付，防止重复支付
        jedisCluster.set(
                wxPayCallBackVo.getOutTradeNo() + "_pay",
                JSON.toJSONString(wxPayCallBackVo),
                SetParams.setParams().nx().ex(30 * 60L)
        );
        return "SUCCESS";
        } finally {
            // Releasing the lock in finally means every path, including exceptions from the
            // handlers, frees the transaction for the next notification. Later duplicates are then
            // stopped by the bill lookup.
            jedisCluster.del(notifyLockKey);
        }
    }

    /**
     * Inpatient deposit flow: marks the deposit detail and its pay order as WAIT_CONFIRM with the
     * channel identifiers, then sends the deposit to the HIS. The detail moves to PAID with the
     * HIS receipt id only when one is returned; on either failure branch both records stay
     * WAIT_CONFIRM.
     */
    private void handleInHospDepositCallBack(WxPayCallBackVo wxPayCallBackVo, BigDecimal totalAmount) {
        log.info("小程序住院支付回调入参{}", JSONObject.toJSONString(wxPayCallBackVo));
        // The deposit detail is found by its order sequence, which is the outTradeNo the payment
        // was created with.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(wxPayCallBackVo.getOutTradeNo());
        log.info("住院预交金订单为->{}", JSON.toJSONString(inpatientDepositDetailEntity, SerializerFeature.WriteMapNullValue));
        InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
        inHospDepostPayCallDTO.setPayTime(wxPayCallBackVo.getSuccessTime());
        inHospDepostPayCallDTO.setRemark("支付回调成功，支付完成");
        inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
        inHospDepostPayCallDTO.setInpatientIepositId(String.valueOf(inpatientDepositDetailEntity.getId()));
        inHospDepostPayCallDTO.setBankTradeNo("");
        inHospDepostPayCallDTO.setMerchantId(wxPayCallBackVo.getMerchantCode());
        inHospDepostPayCallDTO.setPaymentSeq(wxPayCallBackVo.getChannelCode());
        inHospDepostPayCallDTO.setPayBillNo(wxPayCallBackVo.getTransactionNo());
        inHospDepostPayCallDTO.setDealSeq(wxPayCallBackVo.getChannelTransactionId());
        // Both tables are updated from the same DTO before the HIS call, so the payment is
        // recorded locally even if the HIS call fails or throws.
        inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);
        inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);
        //构建调用his住院充值入参
        FrontRequest<DepositReq> depositReqFrontRequest = buildDepositReq(inpatientDepositDetailEntity, wxPayCallBackVo,totalAmount);
        log.info("调用his住院预交金充值入参{}", JSON.toJSONString(depositReqFrontRequest,SerializerFeature.WriteMapNullValue));
        FrontResponse<DepositRes> deposit = hospitalizationCline.deposit(depositReqFrontRequest);
        log.info("调用his住院预交金充值出参{}", JSON.toJSONString(deposit, SerializerFeature.WriteMapNullValue));
        // A response code of "0" is treated as rejection. The method returns with the records
        // still in WAIT_CONFIRM, and nothing is retried here.
        if ("0".equals(deposit.getCode())) {
            log.error("住院预交充值失败");
            return;
        }
        // Success also needs a receipt id in the body; without one, the deposit is left awaiting
        // confirmation in the same way.
        if (null == deposit.getBody() || null == deposit.getBody().getReceiptId()) {
            log.error("住院预交充值失败 his暂未返回订单发票");
            return;
        }
        inHospDepostPayCallDTO.setReceiptId(deposit.getBody().getReceiptId());
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
        // A separate mapper update writes the receipt id and PAID state. The pay order row updated
        // earlier is not touched again here.
        inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);
    }

    /**
     * Builds the HIS deposit request from the stored deposit detail and the callback. The amount
     * is the callback total in yuan, and each call gets a fresh snowflake id as its gateway
     * transaction id.
     */
    private FrontRequest<DepositReq> buildDepositReq(InpatientDepositDetailEntity inpatientDepositDetailEntity, WxPayCallBackVo wxPayCallBackVo, BigDecimal totalAmount) {
        FrontRequest<DepositReq> frontRequest = new FrontRequest<>();
        DepositReq depositReq = new DepositReq();
        depositReq.setInHospNo(inpatientDepositDetailEntity.getUserId());
        depositReq.setFlowNo(wxPayCallBackVo.getOutTradeNo());
        depositReq.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        depositReq.setName(inpatientDepositDetailEntity.getPatientName());
        DepositRespmsg depositRespmsg = new DepositRespmsg();
        depositRespmsg.setOrderid(wxPayCallBackVo.getChannelTransactionId());
        // accDate is the server time at the moment the request is built, not the payment success
        // time.
        depositRespmsg.setAccDate(DateUtil.now());
        depositReq.setRespmsg(depositRespmsg);
        depositReq.setPayChannel("WECHAT");
        depositReq.setVisitId(inpatientDepositDetailEntity.getVisitId());
        depositReq.setAmount(totalAmount.toString());
        depositReq.setAdmID(inpatientDepositDetailEntity.getPatientOrganId());
        StringBuffer buf1=new StringBuffer();
        //postransNo参数
        String successTime = wxPayCallBackVo.getSuccessTime();
        // successTime is expected as "yyyy-MM-dd HH:mm:ss". The first 10 characters give
        // "yyyy-MM-dd" and index 11 onward gives "HH:mm:ss", skipping the space. A value shorter
        // than 11 characters throws StringIndexOutOfBoundsException.
        String successTimeDateStr = successTime.substring(0, 10);
        String successTimeStr = successTime.substring(11);
        // postransNo is one pipe-separated string with twelve fields: two fixed channel labels,
        // applyId, the amount, the date, the time, "WXZF", a fixed merchant segment, applyId
        // again, the transaction number, the channel transaction id and "WXZF" again.
        String postTransNo = buf1.append("lzbank|兰银聚合支付|").append(wxPayCallBackVo.getApplyId()).append("|")
                .append(totalAmount).append("|").append(successTimeDateStr).append("|")
                .append(successTimeStr).append("|").append("WXZF|")
                .append("MCH_ID_PLACEHOLDER|").append(wxPayCallBackVo.getApplyId()).append("|")
                .append(wxPayCallBackVo.getTransactionNo()).append("|").append(wxPayCallBackVo.getChannelTransactionId())
                .append("|").append("WXZF").toString();
        depositReq.setPostransNo(postTransNo);
        // retstr carries the whole callback serialized as JSON.
        depositReq.setRetstr(JSONObject.toJSONString(wxPayCallBackVo));

        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(depositReq);
        return frontRequest;
    }

    /**
     * Outpatient flow: records the payment on the business order and the recharge payment order,
     * writes a payment history row, then asks the HIS to confirm the charge. The business order
     * ends as PAID with the HIS receipt id, or keeps WAIT_CONFIRM if none is returned.
     */
    private void handleOutPatientCallBack(WxPayCallBackVo wxPayCallBackVo, BigDecimal total) {
        log.info("小程序门诊支付回调入参{}",JSONObject.toJSONString(wxPayCallBackVo));
        //更新支付成功订单信息
        log.info("======>payment表begin");
        // The outTradeNo doubles as the outpatient id used to find both order rows.
        String outPatientId = wxPayCallBackVo.getOutTradeNo();
        //查询订单
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        log.info("======>opBusinessOrderEntity：{}",opBusinessOrderEntity);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        // 清除缓存的订单信息
        jedisCluster.del(wxPayCallBackVo.getOutTradeNo());
        String successTime = wxPayCallBackVo.getSuccessTime();
        // payTime stays null if successTime does not match "yyyy-MM-dd HH:mm:ss". The parse error
        // is only printed, and the null time is then written to both orders.
        Date payTime = null;
        try {
            payTime = DateUtils.parseDate(successTime,"yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //更新
        opBusinessOrderEntity.setPayTime(payTime);
        //支付状态 已支付，待确认(缴费)
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        // This first update saves WAIT_CONFIRM before the HIS is contacted, so the paid state
        // survives a failed or throwing HIS call.
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        // payStatus 1 is written together with the gateway transaction number, merchant code and
        // channel transaction id, whatever the HIS later answers.
        opRechargePaymentOrderEntity.setPayStatus((byte)1);
        opRechargePaymentOrderEntity.setPayBillNo(wxPayCallBackVo.getTransactionNo());
        opRechargePaymentOrderEntity.setPaymentTime(payTime);
        opRechargePaymentOrderEntity.setMerchantId(wxPayCallBackVo.getMerchantCode());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setDealSeq(wxPayCallBackVo.getChannelTransactionId());
        //状态 已支付
        opRechargePaymentOrderEntity.setRemark("已支付");
        log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}",opRechargePaymentOrderEntity);
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
        log.info("======>payment表end");
        //增加存储支付流水参数信息
        PaymentHistory record = new PaymentHistory();
        // Any failure here, including in the duplicate lookup, is only logged and never stops the
        // HIS confirmation below.
        try {
            //查询是否重复调用
            List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(wxPayCallBackVo.getOutTradeNo());
            //不存在重复调用
            if(CollectionUtil.isEmpty(paymentHistories)){
                // A history row is written only when none exists for this outTradeNo. Both refund
                // amount fields receive the paid total in yuan, for example "123.45".
                record.setAppcode("YMDYRMYY");
                record.setStatus((byte)1);
                record.setOuttradeno(wxPayCallBackVo.getOutTradeNo());
                record.setType((byte)1);
                record.setPaystatus((byte)1);
                record.setUsername(opBusinessOrderEntity.getPatientName());
                record.setIdno(opBusinessOrderEntity.getIdCard());
                record.setTotlrefdamt(String.valueOf(total));
                record.setCashrefdamt(String.valueOf(total));
                record.setOrgancode("130213");
                record.setCancelbillnol(wxPayCallBackVo.getOutTradeNo());
                record.setCancelserialno(wxPayCallBackVo.getOutTradeNo());
                record.setTradeno(wxPayCallBackVo.getTransactionNo());
                paymentHistoryMapper.insert(record);
            }else {
                log.info("重复回调");
            }

        }catch (Exception e){
            e.printStackTrace();
            log.info("增加存储支付参数失败");
        }



        //组装his参数
        log.info("======>组装调用his参数begin");
        ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
        responseNotifyRestVo.setOutTradeNo(wxPayCallBackVo.getOutTradeNo());
        responseNotifyRestVo.setTradeNo(wxPayCallBackVo.getTransactionNo());
        responseNotifyRestVo.setPayTime(payTime);
        StringBuffer buf1=new StringBuffer();
        //postransNo参数
        String successTimeDateStr = successTime.substring(0, 10);
        String successTimeStr = successTime.substring(11);
        // Same twelve-field layout as in buildDepositReq, except that the amount field is the
        // business order's stored money instead of the callback total.
        String postTransNo = buf1.append("lzbank|兰银聚合支付|").append(wxPayCallBackVo.getApplyId()).append("|")
                .append(opBusinessOrderEntity.getMoney()).append("|").append(successTimeDateStr).append("|")
                .append(successTimeStr).append("|").append("WXZF|")
                .append("MCH_ID_PLACEHOLDER|").append(wxPayCallBackVo.getApplyId()).append("|")
                .append(wxPayCallBackVo.getTransactionNo()).append("|").append(wxPayCallBackVo.getChannelTransactionId())
                .append("|").append("WXZF").toString();
        responseNotifyRestVo.setPostransNo(postTransNo);
        responseNotifyRestVo.setRetstr(JSONObject.toJSONString(wxPayCallBackVo));

        FrontRequest<ComfirmPayNewReq> gatewayRequest =
                buildComfirmPayNewReq(opBusinessOrderEntity, opRechargePaymentOrderEntity, responseNotifyRestVo);
        log.info("======>组装调用his参数end");
        log.info("调用his门诊缴费支付入参->{}", JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));

        // 去缴费
        FrontResponse<ComfirmPayNewRes> comfirmPayNewResFrontResponse = outpatientPaymentClient.comfirmPayReal(gatewayRequest);
        log.info("调用his门诊缴费支付出参->{}", JSON.toJSONString(comfirmPayNewResFrontResponse, SerializerFeature.WriteMapNullValue));
        // Any code other than "1" is only logged. The flow continues, and the receipt id check
        // below decides the order state.
        if (!"1".equals(comfirmPayNewResFrontResponse.getCode())) {
            log.error("门诊缴费支付失败");
        }


        log.info("调用his门诊缴费 ================>END-^.^" + JSON.toJSONString(comfirmPayNewResFrontResponse));
        // 缴费回调成功修改支付订单状态
        if (null == comfirmPayNewResFrontResponse.getBody().getReceiptId()) {
            // The order is saved again with WAIT_CONFIRM, the pay time and a remark, so it keeps
            // the state set before the HIS call.
            log.error("门诊缴费失败 没有返回his唯一收据号");
            //更新 已支付 待确认
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
            opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
            opBusinessOrderEntity.setRemark("已支付 待确认");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
            return;
        }
        //his已返回唯一收据号，更新收据信息
        String receiptId = comfirmPayNewResFrontResponse.getBody().getReceiptId();
        //更新 已支付
        opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
        // The HIS receipt id overwrites the receiptId field, which buildComfirmPayNewReq had just
        // sent as the pre-settlement number.
        opBusinessOrderEntity.setReceiptId(receiptId);
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
    }

    /**
     * 构造注入his入参
     *
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @param responseNotifyRestVo
     * @return
     */
    public FrontRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // amount comes from the business order's money, while respmsg.payment comes from the
        // recharge order's dealMoney, so the two differ whenever those stored values do.
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getAdmIds());
        //支付金额
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        //wechat
        comfirmPayNewReq.setPaychannel("WECHAT");
        //交易流水号
        comfirmPayNewReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        //预结算号
        comfirmPayNewReq.setPreSettlementNo(opBusinessOrderEntity.getReceiptId());
        //病历号
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        //PatientId，传病历号
        comfirmPayNewReq.setPatientId(opBusinessOrderEntity.getCardNo());

        // respmsg pairs the gateway transaction number with the local order id. accdate is the pay
        // time formatted by DateUtils.dateToFullString.
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        //微信交易流水号
        comfirmPayNewReqMsg.setPosid(responseNotifyRestVo.getTradeNo());
        //商户订单号
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        // 支付金额
        comfirmPayNewReqMsg.setPayment(opRechargePaymentOrderEntity.getDealMoney().toString());
        // 微信交易时间
        comfirmPayNewReqMsg.setAccdate(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        //唯一流水号
        comfirmPayNewReq.setIptOtpNo(responseNotifyRestVo.getOutTradeNo());
        //收单机构+收单机构交易流水号+微信交易流水号+多渠道流水号+移动支付类型
        comfirmPayNewReq.setPostransNo(responseNotifyRestVo.getPostransNo());
        //微信原始json
        comfirmPayNewReq.setRetstr(responseNotifyRestVo.getRetstr());

        FrontRequest<ComfirmPayNewReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(comfirmPayNewReq);
        // Each call draws a new snowflake id, so every HIS request carries a distinct
        // transactionId.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Starts a payment: refuses orders that already carry the "_pay" marker from payNotify, loads
     * the active merchant config for the business type, and posts the request to the gateway. On
     * success it also queues a delayed status query.
     */
    @Override
    public BaseResponse handlePay(BizContent bizContent) {
        WechatPayRequestVo wechatPayRequestVo = new WechatPayRequestVo();
        //防止重复支付
        String payment = jedisCluster.get(bizContent.getOutTradeNo() + "_pay");
        // The marker only lives for 1800 seconds after a processed notification, so this check
        // does not see payments older than that.
        if (payment != null) {
            return BaseResponse.error("订单已支付");
        }
        // One row with status 1 per business type is expected. Finding none returns the config
        // error; MyBatis-Plus selectOne throws if it finds several, and that exception is not
        // caught here.
        WechatMerchantConfig wechatMerchantConfig = wechatMerchantConfigMapper.selectOne(
                new QueryWrapper<WechatMerchantConfig>().eq("business_type", bizContent.getBusinessType()).eq("status",1));
        if(ObjectUtils.isEmpty(wechatMerchantConfig)){
            return  BaseResponse.error("支付配置参数为空");
        }
        String applyId = wechatMerchantConfig.getApplyId();
        String mchid = wechatMerchantConfig.getMchid();
        wechatPayRequestVo.setApplyId(applyId);
        wechatPayRequestVo.setMerchantCode(mchid);
        wechatPayRequestVo.setPaymentChannel("lzbank");
        wechatPayRequestVo.setNotifyUrl(wxpayNotifyUrl);
        wechatPayRequestVo.setBizContent(bizContent);
        log.info("小程序支付对接接口入参{}",JSONObject.toJSONString(wechatPayRequestVo));
        String url = wxpayHisFrontUrl + "handlePay";
        BaseResponse baseResponse= null;
        try{
            //发送post请求
            log.info("小程序支付url={}",url);
            FrontRequest<String> stringFrontRequest = new FrontRequest<>();
            // The payment request is serialized to a JSON string and placed as the body of a
            // FrontRequest, which is serialized again, so the gateway receives the inner request
            // as an escaped string.
            stringFrontRequest.setBody(JSON.toJSONString(wechatPayRequestVo));
            String response = HttpKit.jsonPost(url, JSONObject.toJSONString(stringFrontRequest));
            log.info("小程序支付响应response={}",response);
            // A null or unparsable response throws inside the try and is reported as the generic
            // payment error.
            baseResponse = JSONObject.parseObject(response, BaseResponse.class);
            if(baseResponse.isSuccess()){
                // 访问远程接口拿到数据，设置rabbitMq来 进行 延迟获取结果
                String payOrderInfoStr = bizContent.getOutTradeNo() + "&&" + bizContent.getBusinessType() + "&&" + 1;
                RabbitMqUtils.wechatPayOrderDelayQuery(rabbitTemplate, payOrderInfoStr, NumberTimeEnum.getDisplay(1));
            }
        }catch (Exception e){
            log.error("小程序支付报错",e);
            return BaseResponse.error("小程序支付报错");
        }
        // A failed gateway response is returned as parsed, and no query is queued for it.
        return baseResponse;
    }

    /**
     * Polls the gateway for an order's status and, for status 20, feeds the result into payNotify,
     * so a poll and a pushed notification share the same lock and duplicate checks.
     */
    @Override
    public BaseResponse getPayOrderStatus(WxPayOrderStatusVo wxPayOrderStatusVo) {
        log.info("小程序查询支付订单状态入参{}",JSONObject.toJSONString(wxPayOrderStatusVo));
        WechatMerchantConfig wechatMerchantConfig = wechatMerchantConfigMapper.selectOne(
                new QueryWrapper<WechatMerchantConfig>().eq("business_type", wxPayOrderStatusVo.getBusinessType()).eq("status",1));
        if(ObjectUtils.isEmpty(wechatMerchantConfig)){
            return  BaseResponse.error("支付配置参数为空");
        }
        String localUrl = wxpayHisFrontUrl + "getPayOrderStatus";
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("outTradeNo", wxPayOrderStatusVo.getOutTradeNo());
        jsonObject.put("merchantCode",wechatMerchantConfig.getMchid());
        jsonObject.put("applyId",wechatMerchantConfig.getApplyId());
        log.info("请求订单状态url = {},入参={}",localUrl,jsonObject.toJSONString());
        try {
            // 发送请求--->his接口
            String res = HttpKit.jsonPost(localUrl, jsonObject.toJSONString());
            log.info("请求订单状态返回值{}",res);

            BaseResponse response = JSONObject.parseObject(res, BaseResponse.class);
            if(response.isSuccess()){
                // data is turned into a string with toString and parsed again as
                // WxPayOrderStatusDto. Its fields are then copied by name onto a callback object.
                WxPayOrderStatusDto wxPayOrderStatusDto = JSONObject.parseObject(response.getData().toString(), WxPayOrderStatusDto.class);
                Integer orderStatus = wxPayOrderStatusDto.getOrderStatus();
                // Any status other than 20 yields an error response; a null status throws and is
                // caught below.
                if(orderStatus.toString().equals("20")){
                    WxPayCallBackVo wxPayCallBackVo = new WxPayCallBackVo();
                    BeanUtils.copyProperties(wxPayOrderStatusDto,wxPayCallBackVo);
                    // payNotify's return value is ignored, so success is returned even when
                    // payNotify skipped the work as a duplicate. An exception from payNotify lands
                    // in the catch below as an HTTP error.
                    payNotify(wxPayCallBackVo);
                    return BaseResponse.success();
                }else{
                    return BaseResponse.error(response.getMsg());
                }
            }else{
                return BaseResponse.error(response.getMsg());
            }
        }catch (Exception e){
            // Every exception in the try, whether from the HTTP call, parsing or payNotify, maps
            // to the same error message.
            log.error("http请求报错",e);
            return BaseResponse.error("http请求报错");
        }

    }
}

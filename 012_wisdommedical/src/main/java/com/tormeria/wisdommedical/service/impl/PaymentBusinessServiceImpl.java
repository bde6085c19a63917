/*
 * Refunds WeChat medicare payments for outpatient orders and records the outcome.
 * orderWeChatRefunds loads the payment record and its business order, builds a refund request and
 * hands it to medicareRefund. medicareRefund either posts to the medicare middle platform or, when
 * the cash refund is zero, builds a success response itself. It then runs updateOrder, which marks
 * the payment refunded, sets the business order to REFUND and inserts a refund bill; errors there
 * are logged, not thrown. A private helper polls settlement-order queries every ten seconds, up to
 * a fixed count, and copies settled amounts and patient identity into a payment record.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.UUIDUtils;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.PaymentHistoryMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.model.WeChatMedicareRefundRequest;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderExtData;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.RefundRequestContent;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentRefundRequest;
import com.tormeria.wisdommedical.pojo.YB.TencentRefundResponse;
import com.tormeria.wisdommedical.pojo.vo.PayRefunVo;
import com.tormeria.wisdommedical.service.AlipayService;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.service.PaymentBusinessService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 支付中心交易业务逻辑
 *
 */
@Service
public class PaymentBusinessServiceImpl implements PaymentBusinessService {

    private static final Logger log = LoggerFactory.getLogger(PaymentBusinessServiceImpl.class);

    /**
     * Base address of the medicare middle platform; medicareRefund appends /tencent/tencentRefund
     * to it.
     */
    @Value("${medicareServiceUrl}")
    private String medicareServiceUrl;

    @Autowired
    private AlipayService alipayService;

    @Autowired
    private PaymentHistoryMapper paymentHistoryMapper;

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    MedicalService medicalService;


    /**
     * The refund amount is not taken from the caller: it is the stored cash refund amount
     * (cashrefdamt) of the payment record. A missing payment record or business order fails with a
     * NullPointerException before any refund request is built.
     */
    @Override
    public BaseResponse orderWeChatRefunds(PayRefunVo payRefunVo) {
        log.info("---->>【微信医保】订单退款入参{}", JSON.toJSONString(payRefunVo));
        // The caller's outtradeno is matched against the pay order id column, not against the
        // record's own outtradeno.
        PaymentHistory paymentHistory = paymentHistoryMapper.selectByPayordid(payRefunVo.getOuttradeno());
        log.info("---->>开始微信退款");
        WeChatMedicareRefundRequest weChatMedicareRefundRequest = new WeChatMedicareRefundRequest();
        //交易号
        weChatMedicareRefundRequest.setPayOrdId(paymentHistory.getPayordid());
        //退款金额
        weChatMedicareRefundRequest.setRefundAmount(paymentHistory.getCashrefdamt());
        weChatMedicareRefundRequest.setRefundReason(payRefunVo.getRefundReason());
        weChatMedicareRefundRequest.setMchId(paymentHistory.getEctoken());
        // A fresh random nonce is generated for every refund request.
        weChatMedicareRefundRequest.setNonceStr(UUIDUtils.getUUID());
        // The business order is found through the payment record's outtradeno, and its outpatient
        // id is used below as both the hospital trade number and the hospital refund number.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByHisYbMedorgord(paymentHistory.getOuttradeno());
        weChatMedicareRefundRequest.setHospOutTradeNo(opBusinessOrderEntity.getOutPatientId());
        weChatMedicareRefundRequest.setHospOutRefundNo(opBusinessOrderEntity.getOutPatientId());
        weChatMedicareRefundRequest.setCancelSerialNo(paymentHistory.getOuttradeno());
        weChatMedicareRefundRequest.setCancelBillNo(paymentHistory.getOuttradeno());
        // medicareRefund also runs updateOrder, so on success the payment record and business
        // order may already be updated once before the block below runs.
        String refund = medicareRefund(weChatMedicareRefundRequest);
        ResultResponse<TencentRefundResponse> response = JSON.parseObject(refund, new TypeReference<ResultResponse<TencentRefundResponse>>() {
        });
        log.info("---->>微信退款结束，返回{}", JSON.toJSONString(response));
        // Success needs both the wrapper code "1" and body result_code "SUCCESS"; a zero-amount
        // refund always meets this, because medicareRefund builds exactly that response without
        // calling out.
        if ("1".equals(response.getCode()) && "SUCCESS".equals(response.getBody().getResult_code())) {
            // The record is read again, so it holds the row as it stands after medicareRefund,
            // including any changes updateOrder made to it.
            paymentHistory = paymentHistoryMapper.selectByPayordid(payRefunVo.getOuttradeno());
            paymentHistory.setRefundreason(payRefunVo.getRefundReason());
            paymentHistory.setUpdateTime(DateUtil.date());
            // 已退款
            paymentHistory.setPaystatus((byte) 2);
            //修改数据
            paymentHistoryMapper.updateByPrimaryKeySelective(paymentHistory);
            log.info("---->>全部退款成功，变更订单状态");
            log.info("---->>全部退款成功，变更订单状态");
            // This entity was loaded before the refund call and is not reloaded, so it is written
            // back with its pre-refund fields plus the status and remark set here.
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
            opBusinessOrderEntity.setPayTime(opBusinessOrderEntity.getPayTime());
            opBusinessOrderEntity.setRemark("已退款");


            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
            return BaseResponse.success("---->>退款完成。订单状态变更成功");
        }
        // On failure the message carries the body's return_msg.
        return BaseResponse.error("---->>退款失败:" + response.getBody().getReturn_msg());
    }


    /**
     * Returns the refund result as a JSON string in ResultResponse form, whether it came from the
     * platform or was built locally, so the caller and updateOrder can parse both the same way.
     */
    public String medicareRefund(WeChatMedicareRefundRequest weChatMedicareRefundRequest) {
        String post = null;
        TencentRefundRequest tencentRefundRequest = buildTencentPayRefuntRequest(weChatMedicareRefundRequest);
        // The HTTP call is made only when cash_refund_fee is present and not equal to
        // BigDecimal.ZERO; BigDecimal.equals compares scale as well as value, so "0" matches but
        // "0.00" does not.
        if (Objects.nonNull(tencentRefundRequest.getCash_refund_fee()) && !Objects.equals(new BigDecimal(tencentRefundRequest.getCash_refund_fee()), BigDecimal.ZERO)) {
            log.info("请求【医保中台】（微信退款）/tencent/tencentRefund入参->{}", JSON.toJSONString(tencentRefundRequest));
            // The request is posted as a JSON body, and the platform's raw response text is kept
            // unparsed in post.
            post = HttpUtil.post(medicareServiceUrl + "/tencent/tencentRefund", JSON.toJSONString(tencentRefundRequest));
            // post is already a String, so serializing it again logs it as one quoted JSON string.
            log.info("请求医保中台/tencent/tencentRefund出参->{}", JSON.toJSONString(post, SerializerFeature.WriteMapNullValue));
        } else {
            log.info("请求【医保中台 退款金额为零元, 跳过退款, 组装参数为:{}", JSON.toJSONString(tencentRefundRequest));
            // The local response copies the cash refund fee and uses the request's med_trans_id as
            // the medical refund id; no insurance refund id is set.
            ResultResponse<TencentRefundResponse> response = new ResultResponse<>();
            response.setCode("1");
            TencentRefundResponse refundResponse = new TencentRefundResponse();
            refundResponse.setCash_refund_fee(tencentRefundRequest.getCash_refund_fee());
            refundResponse.setMed_refund_id(tencentRefundRequest.getMed_trans_id());
            refundResponse.setInsurance_refund_id(null);
            refundResponse.setResult_code("SUCCESS");
            response.setBody(refundResponse);
            post = JSON.toJSONString(response);
        }
        /**
         *
         * 变更业务表中状态
         */
        try {
            // updateOrder runs for both branches. Any exception, including a missing payment
            // record or order, is logged and printed but not rethrown, so post is still returned.
            updateOrder(weChatMedicareRefundRequest, post);
        } catch (Exception e) {
            log.info("变更业务订单信息异常");
            e.printStackTrace();
        }
        return post;
    }


    /**
     * Copies the flat request fields onto the platform's snake_case request; the pay order id and
     * reason go into a nested request_content.
     */
    private TencentRefundRequest buildTencentPayRefuntRequest(WeChatMedicareRefundRequest weChatMedicareRefundRequest) {
        TencentRefundRequest tencentRefundRequest = new TencentRefundRequest();
        RefundRequestContent requestContent = new RefundRequestContent();
        requestContent.setPayOrdId(weChatMedicareRefundRequest.getPayOrdId());
        requestContent.setRef_reason(weChatMedicareRefundRequest.getRefundReason());
        tencentRefundRequest.setRequest_content(requestContent);
        tencentRefundRequest.setMch_id(weChatMedicareRefundRequest.getMchId());
        tencentRefundRequest.setNonce_str(weChatMedicareRefundRequest.getNonceStr());
        tencentRefundRequest.setHosp_out_trade_no(weChatMedicareRefundRequest.getHospOutTradeNo());
        tencentRefundRequest.setHosp_out_refund_no(weChatMedicareRefundRequest.getHospOutRefundNo());
        tencentRefundRequest.setCancel_serial_no(weChatMedicareRefundRequest.getCancelSerialNo());
        tencentRefundRequest.setCancel_bill_no(weChatMedicareRefundRequest.getCancelBillNo());

        // The refund amount is parsed as a BigDecimal and converted to cents, then sent as a
        // string; a value that new BigDecimal cannot parse throws here, before any request is
        // sent.
        tencentRefundRequest.setCash_refund_fee(String.valueOf(AlipayServiceImpl.convertToCents(new BigDecimal(weChatMedicareRefundRequest.getRefundAmount()))));
        // The organ code comes from configured properties, not from the payment record.
        tencentRefundRequest.setOrganCode(propertiesConstant.getOrganCode());
        return tencentRefundRequest;
    }


    /**
     * Acts only when the wrapper code is "1" and does not check result_code. Both records are
     * looked up by hospOutTradeNo, which orderWeChatRefunds filled with the outpatient id. If
     * either record is missing, a RuntimeException is thrown, and medicareRefund catches it.
     */
    private void updateOrder(WeChatMedicareRefundRequest weChatMedicareRefundRequest, String post) throws Exception {
        ResultResponse<TencentRefundResponse> response = JSON.parseObject(post, new TypeReference<ResultResponse<TencentRefundResponse>>() {
        });
        log.info("---->>微信医保退款结束，返回{}", JSON.toJSONString(response));
        //如果退款成功
        if ("1".equals(response.getCode())) {
            log.info("---->>退款成功");//修改支付记录退款状态
            PaymentHistory paymentHistory = paymentHistoryMapper.selectByOuttradeno(weChatMedicareRefundRequest.getHospOutTradeNo());
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(weChatMedicareRefundRequest.getHospOutTradeNo());
            if (ObjectUtils.isEmpty(paymentHistory)) {
                log.info("---->>支付记录查询失败");
                throw new RuntimeException("支付记录查询失败");
            }
            if (ObjectUtils.isEmpty(opBusinessOrderEntity)) {
                log.info("---->>支付订单查询失败");
                throw new RuntimeException("支付订单查询失败");
            }
            // expcontent grows as a log: each refund appends the time, cash and insurance amounts,
            // closed by ";|", after any earlier text.
            String expContent = StringUtils.isEmpty(paymentHistory.getExpcontent()) ? "" : paymentHistory.getExpcontent();
            paymentHistory.setExpcontent(expContent + DateUtil.date() + "现金退款金额:" + response.getBody().getCash_refund_fee() + ",医保退款金额:" + response.getBody().getInsurance_refund_fee() + ";|");
            paymentHistory.setDesignatedrefundasset(response.getBody().getMed_refund_id()); //指定退款资产 医保退款id
            paymentHistory.setCancelbillnol(response.getBody().getCash_refund_id()); //现金类交易退款交易号
            paymentHistory.setCancelserialno(response.getBody().getInsurance_refund_id()); //医保类交易退款交易号
            paymentHistory.setUpdateTime(DateUtil.date());
            // 已退款
            paymentHistory.setPaystatus((byte) 2);
            paymentHistoryMapper.updateByPrimaryKeySelective(paymentHistory);
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
            opBusinessOrderEntity.setPayTime(opBusinessOrderEntity.getPayTime());
            opBusinessOrderEntity.setRemark("已退款");

            // The whole business order entity is written back, with REFUND status and the "已退款"
            // remark.
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
            log.info("---->>生成账单信息");
            // One refund bill is inserted for each successful refund result. DealTradeNo points
            // back to the payment record's id, and OutTradeNo carries the cash refund id.
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue()); // 账单类型 REFUND_BILL：退款账单
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue()); // 账单状态 REFUNDED: 已退款
            servicePayBillEntity.setAppCode(paymentHistory.getAppcode());
            servicePayBillEntity.setOrganId(paymentHistory.getOrgancode());
            servicePayBillEntity.setWorkServiceCode("ZHJYTK");
            servicePayBillEntity.setApplyCode("");
            servicePayBillEntity.setPayChannel(String.valueOf(paymentHistory.getType()));
            servicePayBillEntity.setTradeTime(new Date());
            servicePayBillEntity.setTradeNo("");   // 原支付交易标识
            servicePayBillEntity.setOutTradeNo(response.getBody().getCash_refund_id());// 三方交易标号
            servicePayBillEntity.setTradeStatus("SUCCESS");    // 交易状态
            // Both amounts take the record's total refund amount, not the cash_refund_fee returned
            // by the call. A failure from here on propagates after the payment record and business
            // order were already updated, because this method does not roll them back.
            servicePayBillEntity.setOrderAmount(Double.valueOf(paymentHistory.getTotlrefdamt()));
            servicePayBillEntity.setDealAmount(Double.valueOf(paymentHistory.getTotlrefdamt()));
            servicePayBillEntity.setServiceCode("");
            servicePayBillEntity.setDealTradeNo(String.valueOf(paymentHistory.getId()));  // 业务原始交易号(支付记录表ID）
            servicePayBillEntity.setRemark("微信医保退款记录");
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            log.info("---->>生成账单信息完成");
        } else {
            log.info("---->>退款异常");
        }
    }

    /**
     * 查询是否存在缴费信息 并回写
     *
     * @param queryMedicalSettlementOrderRequest 查询入参
     * @param sum                                次数
     * @param record                             缴费记录
     * @return 医保结算订单查询结果
     */
    private ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> buildQueryMedicalSettlementOrderResponse(QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest, int sum, PaymentHistory record) {
        // sum is incremented before the check, so when the first call passes 0 the query runs at
        // most 19 times and the 20th call returns an error.
        if (++sum >= 20) {
            log.error("递归到最大次数 查询失败");
            return ResultResponse.error("查询失败");
        }
        try {
            // Every attempt, including the first, waits ten seconds before querying, so a full run
            // blocks for about 190 seconds. An interrupt is only logged, and the query still runs.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            log.error("暂停失败->{}", e);
        }
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = medicalService.queryMedicalSettlementOrder(queryMedicalSettlementOrderRequest);
        // Code "0" ends the polling at once with an error and no retry; any other code is treated
        // as having a readable body.
        if ("0".equals(baseMoveResponseResultResponse.getCode())) {
            log.error("获取医保成功缴费信息为空");
            return ResultResponse.error("查询失败");
        }
        //判断是否成功直接回写
        String extData = baseMoveResponseResultResponse.getBody().getData().getExtData();
        // A blank extData means the settlement is not ready yet, so the query is retried with the
        // same counter.
        if (StrUtil.isBlank(extData)) {
            // 递归
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        // The regex "\\\\" matches one backslash, so escaped quotes are unescaped before parsing;
        // for example {\"a\":1} becomes {"a":1}.
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(extData.replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData)) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        //再次判断
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData.getSetlinfo())) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        // Settlement info missing either clrOptins or clrWay is treated as not ready and retried.
        if (StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrOptins()) ||
                StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrWay())) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        // The record is only changed in memory; this method does not persist it.
        record.setUsername(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnName());
        record.setIdno(queryMedicalSettlementOrderExtData.getSetlinfo().getCertno());
        //退款金额
        record.setTotlrefdamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        //现金退款金额
        record.setCashrefdamt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        //医保基金支付金额
        record.setFundrefdamt(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        //医保个人账户支付金额
        record.setPsnacctrefdamt(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        //支付订单号
        record.setPayordid(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        // Returns the query response that passed every check, whose data supplied the values
        // copied above.
        return baseMoveResponseResultResponse;
    }
}

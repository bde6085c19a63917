/*
 * Carries out a full refund of a paid order and looks up refundable orders by ID number.
 * orderRefunds loads the payment history by out-trade number and checks its status flags. For type
 * 2 it posts a national medicare refund through medicalInsuranceRefund and inserts a bill row. For
 * types 1 and 2 it then calls the Alipay refund. Finally it appends a log entry, marks the history
 * refunded and sets the linked business order to REFUND. getStatus returns the out-trade number of
 * the first status-3 record for an ID number.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.UUIDUtils;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.PaymentHistoryMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AliPaymedicareRefundRequest;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.YB.AliPayRefuntResponse;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.vo.PayRefunVo;
import com.tormeria.wisdommedical.service.AlipayService;
import com.tormeria.wisdommedical.service.PaymentBusinessService;
import com.tormeria.wisdommedical.util.DateUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PaymentBusinessServiceImpl implements PaymentBusinessService {

    private static final Logger log = LoggerFactory.getLogger(PaymentBusinessServiceImpl.class);

    /**
     * Base address of the medicare middle platform; medicalInsuranceRefund appends a path that
     * already starts with a slash, joining the two with no separator added.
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
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    /**
     * 订单退款
     *
     * @param payRefunVo
     * @return
     */
    @Override
    public BaseResponse orderRefunds(PayRefunVo payRefunVo) {
        // payRefunVo must be non-null, since its out-trade number is read right after logging.
        log.info("---->>订单退款入参{}", JSON.toJSONString(payRefunVo));
        log.info("---->>订单退款订单号:{}", payRefunVo.getOuttradeno());

        //查询订单
        PaymentHistory paymentHistory = paymentHistoryMapper.selectByOuttradeno(payRefunVo.getOuttradeno());
        log.info("---->>查询的订单支付信息{}", JSON.toJSONString(paymentHistory));
        //异常处理
        if (paymentHistory == null) {
            return BaseResponse.error("---->>订单不存在");
        }
        // Checks run in a fixed order: missing record, then status other than 3, then paystatus
        // other than 1, each returning its own error before any remote call.
        if (paymentHistory.getStatus() != 3) {
            return BaseResponse.error("---->>订单不可退款，请联系管理人员");
        }
        if (paymentHistory.getPaystatus() != 1) {
            return BaseResponse.error("---->>订单已退款，不可再次操作");
        }
        //订单支付类型为2（医保）时先走医保退费
        if (paymentHistory.getType() == 2) {
            // A medicare refund needs the caller's PayAuthNo, so its absence stops the refund
            // before anything is sent.
            if (StringUtils.isEmpty(payRefunVo.getPayAuthNo())) {
                return BaseResponse.error("---->>医保退费需传入PayAuthNo");
            }

            log.info("---->>开始医保退款");
            RefundOrderRequest refundOrderRequest = new RefundOrderRequest();
            refundOrderRequest.setPayOrdId(paymentHistory.getPayordid());    //医保订单ID
            // Each attempt gets a new UUID as the application refund serial, so a retry after a
            // failure sends a different serial.
            refundOrderRequest.setAppRefdSn(UUIDUtils.getUUID());   //应用退款流水号
            refundOrderRequest.setAppRefdTime(DateUtils.getCurrentDateTimeString());
            // All amounts come from the stored history, matching the refund type ALL, which
            // returns the whole payment.
            refundOrderRequest.setTotlRefdAmt(paymentHistory.getTotlrefdamt());    //退款总金额
            refundOrderRequest.setPsnAcctRefdAmt(paymentHistory.getPsnacctrefdamt());
            refundOrderRequest.setFundRefdAmt(paymentHistory.getFundrefdamt());
            refundOrderRequest.setCashRefdAmt(paymentHistory.getCashrefdamt());
            refundOrderRequest.setEcToken("");
            refundOrderRequest.setRefdType("ALL");      //退款种类：全部
            refundOrderRequest.setExpContent("");
            refundOrderRequest.setPayAuthNo(payRefunVo.getPayAuthNo());    //支付授权码
            refundOrderRequest.setUserName(paymentHistory.getUsername());
            refundOrderRequest.setIdNo(paymentHistory.getIdno());
            refundOrderRequest.setTencentRefundRequest(null);
            refundOrderRequest.setInsuplc_admdvs("");
            refundOrderRequest.setMdtrtarea_admvs("");
            refundOrderRequest.setOrganCode(paymentHistory.getOrgancode());

            ResultResponse<BaseMoveResponse<RefundOrderResponse>> resultResponse = medicalInsuranceRefund(refundOrderRequest);
            log.info("---->>医保退款结束，返回{}", JSON.toJSONString(resultResponse));
            //处理结果
            if (!"1".equals(resultResponse.getCode())) {
                return BaseResponse.error("---->>退款失败");
            }
            //记录医保退款信息
            paymentHistory.setPayauthno(refundOrderRequest.getPayAuthNo());  //支付授权码
            paymentHistory.setApprefdtime(refundOrderRequest.getAppRefdTime());
            paymentHistory.setApprefdsn(refundOrderRequest.getAppRefdSn());   //流水号
            paymentHistory.setRefdtype(refundOrderRequest.getRefdType());

            //生成医保退款账单
            log.info("---->>生成账单信息================>BEGIN-^.^");
            // The bill row is inserted at once, before the Alipay step runs, with order and deal
            // amount both set to the full refunded total.
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(paymentHistory.getAppcode());
            servicePayBillEntity.setOrganId(paymentHistory.getOrgancode());
            servicePayBillEntity.setWorkServiceCode("ZHJYTK");   //退款
            servicePayBillEntity.setApplyCode("");
            // The payment type is stored as text, so medicare refunds record channel "2".
            servicePayBillEntity.setPayChannel(String.valueOf(paymentHistory.getType()));
            servicePayBillEntity.setTradeTime(new Date());
            servicePayBillEntity.setTradeNo("");
            servicePayBillEntity.setOutTradeNo(payRefunVo.getOuttradeno());
            servicePayBillEntity.setTradeStatus("SUCCESS");
            servicePayBillEntity.setOrderAmount(Double.valueOf(paymentHistory.getTotlrefdamt()));
            servicePayBillEntity.setDealAmount(Double.valueOf(paymentHistory.getTotlrefdamt()));
            servicePayBillEntity.setServiceCode("");
            // Links the bill to the payment history row through its primary key.
            servicePayBillEntity.setDealTradeNo(String.valueOf(paymentHistory.getId()));
            servicePayBillEntity.setRemark("医保退款全部");
            servicePayBillMapper.insertSelective(servicePayBillEntity);
        }
        // Type 2 passes through both the medicare and Alipay refunds, while type 1 uses only
        // Alipay. Any other type skips both remote calls but is still marked refunded below.
        if (paymentHistory.getType() == 1 || paymentHistory.getType() == 2) {
            log.info("---->>开始支付宝退款");
            AliPaymedicareRefundRequest aliPaymedicareRefundRequest = new AliPaymedicareRefundRequest();
            aliPaymedicareRefundRequest.setOutTradeNo(paymentHistory.getOuttradeno());
            aliPaymedicareRefundRequest.setRefundAmount(paymentHistory.getTotlrefdamt());
            aliPaymedicareRefundRequest.setTradeNo(paymentHistory.getTradeno());
            aliPaymedicareRefundRequest.setRefundReason(payRefunVo.getRefundReason());

            // The Alipay service returns a JSON string, parsed into the same ResultResponse shape,
            // where code "1" means success.
            String refund = alipayService.medicareRefund(aliPaymedicareRefundRequest);
            ResultResponse<AliPayRefuntResponse> aliPayRefuntResponse  = JSON.parseObject(refund, new TypeReference<ResultResponse<AliPayRefuntResponse>>(){});
            log.info("---->>支付宝退款结束，返回{}", JSON.toJSONString(aliPayRefuntResponse));
            if (!"1".equals(aliPayRefuntResponse.getCode())){
                return BaseResponse.error("---->>退款失败");
            }
            // The Alipay refund has already appended its entry to the stored log; keep it.
            paymentHistory.setExpcontent(paymentHistoryMapper.selectByOuttradeno(payRefunVo.getOuttradeno()).getExpcontent());
            paymentHistory.setRefundreason(aliPaymedicareRefundRequest.getRefundReason());
        }
        // A null or empty log is treated as "", and each entry ends with ";|". For example, "X;|"
        // becomes "X;|" + current date + "手动退款:" + total + ";|".
        String expContent = StringUtils.isEmpty(paymentHistory.getExpcontent()) ? "" : paymentHistory.getExpcontent();
        paymentHistory.setExpcontent( expContent + DateUtil.date() + "手动退款:" + paymentHistory.getTotlrefdamt() + ";|");
        log.info("---->>全部退款成功，变更订单状态");
        //退款成功
        paymentHistory.setUpdateTime(DateUtil.date());
        // Paystatus 2 makes any later call fail the paystatus != 1 check, so the same order cannot
        // be refunded twice.
        paymentHistory.setPaystatus((byte) 2);
        // updateByPrimaryKey writes the whole object, saving the medicare fields, refund reason
        // and log set above.
        paymentHistoryMapper.updateByPrimaryKey(paymentHistory);
        //订单状态变更
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(payRefunVo.getOuttradeno());
        // The pay time read here is written back unchanged, so the full-row update keeps the
        // stored value.
        Date originalPayTime = opBusinessOrderEntity.getPayTime();
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
        opBusinessOrderEntity.setPayTime(originalPayTime);
        opBusinessOrderEntity.setRemark("已退款");

        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        log.info("---->>退款完成。订单状态变更成功");
        return BaseResponse.success("处理完成");
    }

    /**
     * 按身份证号查询status=3的订单，返回第一条的订单号
     * @param payRefunVo
     * @return
     */
    @Override
    public BaseResponse getStatus(PayRefunVo payRefunVo) {
        // A null request or blank ID number fails early, before the mapper is queried.
        if (payRefunVo == null || StringUtils.isEmpty(payRefunVo.getIdNo())) {
            return BaseResponse.error("---->>参数不能为空");
        }
        // Status is passed as the string "3". The first element taken below follows whatever order
        // the mapper query returns.
        List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByidNo(payRefunVo.getIdNo(), "3");
        if (CollectionUtils.isEmpty(paymentHistories)) {
            // No match is still a success, with an empty string as the data.
            return BaseResponse.success("");
        } else {
            return BaseResponse.success(paymentHistories.get(0).getOuttradeno());
        }
    }

    /**
     * 请求医保中台【国标医保退费】接口 ${url}/cz/medicalBusiness/refundOrder
     * @param refundOrderRequest
     * @return
     */
    private ResultResponse<BaseMoveResponse<RefundOrderResponse>> medicalInsuranceRefund(RefundOrderRequest refundOrderRequest) {
        // Relative path joined to medicareServiceUrl.
        final String url = "/cz/medicalBusiness/refundOrder";
        // WriteMapNullValue keeps null fields, such as tencentRefundRequest, as explicit nulls in
        // both the log and the request body.
        log.info("---->>请求医保中台【国标医保退费】接口" + url + "入参 = {}", JSON.toJSONString(refundOrderRequest, SerializerFeature.WriteMapNullValue));
        // Synchronous POST whose raw JSON reply is logged, then parsed.
        String result = HttpUtil.post(medicareServiceUrl+url, JSON.toJSONString(refundOrderRequest, SerializerFeature.WriteMapNullValue));
        log.info("---->>请求医保中台【国标医保退费】接口" + url + "出参 = {}", result);
        // The anonymous TypeReference subclass keeps the nested generic types, so the data field
        // is parsed as BaseMoveResponse of RefundOrderResponse rather than a plain map.
        return JSON.parseObject(result, new TypeReference<ResultResponse<BaseMoveResponse<RefundOrderResponse>>>(){});
    }


}

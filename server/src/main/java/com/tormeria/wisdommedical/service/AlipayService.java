/*
 * Declares Alipay operations for outpatient payment: creating the pre-order for a
 * medical-insurance outpatient payment, downloading bills as ChannelBill lists, and issuing
 * medicare refunds. The refund returns a plain String, while the other two wrap their result in
 * BaseResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.alipay.request.AliPayownLoadRequest;
import com.tormeria.wisdommedical.model.AliPaymedicareRefundRequest;
import com.tormeria.wisdommedical.model.ChannelBill;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentReqVO;

import java.util.List;

public interface AlipayService {
    /**
     * 门诊支付-预下单
     *
     * @param outpatientYbPaymentReqVO
     * @return
     */
    BaseResponse<String> alipayTradeAppPay(OutpatientYbPaymentReqVO outpatientYbPaymentReqVO);

    /**
     * 下载支付宝账单
     *
     * @param aliPayownLoadRequest
     * @return
     */
    BaseResponse<List<ChannelBill>> downLoadBill(AliPayownLoadRequest aliPayownLoadRequest);

    /**
     * 医保退款
     *
     * @param aliPaymedicareRefundRequest
     * @return
     */
    String medicareRefund(AliPaymedicareRefundRequest aliPaymedicareRefundRequest);
}

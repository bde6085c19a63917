/*
 * Declares aggregate-pay calls for ordering, refund, order query and refund query. Three of them
 * take a PaymentReqVo, but paymentQuery takes a plain String. Every call except payment returns
 * BaseResponse wrapping an ICBC API SDK response type.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.PaymentReqVo;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;

/**
 * @Description: 汇聚支付
 */
public interface PaymentService {

    /**
     * 汇聚第一次下单
     * @param paymentReqVo
     * @return
     */
    BaseResponse payment(PaymentReqVo paymentReqVo);

    /**
     * 汇聚退款
     * @param paymentReqVo
     * @return
     */
    BaseResponse<CardbusinessAggregatepayB2cOnlineMerrefundResponseV1> refund(PaymentReqVo paymentReqVo);

    /**
     * 汇聚订单查询
     * @param paymentReqVo
     * @return
     */
    BaseResponse<CardbusinessAggregatepayB2cOnlineOrderqryResponseV1> paymentQuery(String paymentReqVo);

    /**
     * Unlike paymentQuery, this method takes the full PaymentReqVo rather than a String.
     */
    BaseResponse<CardbusinessAggregatepayB2cOnlineRefundqryResponseV1> refundQuery(PaymentReqVo paymentReqVo);

}

package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentReqVO;
import com.tormeria.wisdommedical.pojo.YB.TencentCreadOrderResponse;

/**
 * 支付宝支付方法
 *
 */
public interface AlipayService {

    /**
     * 医保门诊预支付信息获取接口(支付宝支付)
     */
    BaseResponse<TencentCreadOrderResponse> alipayTradeAppPay(OutpatientYbPaymentReqVO outpatientPayReqVO);

}

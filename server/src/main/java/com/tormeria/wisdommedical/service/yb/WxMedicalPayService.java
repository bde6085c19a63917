package com.tormeria.wisdommedical.service.yb;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentReqVO;
import com.tormeria.wisdommedical.pojo.YB.TencentCreadOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.WeChatMedicareRefundRequest;

/**
 * 微信医保支付接口
 */
public interface WxMedicalPayService {

    /**
     * 门诊医保支付-下单
     */
    BaseResponse<TencentCreadOrderResponse> weChatPayTradeAppPay(OutpatientYbPaymentReqVO outpatientPaymentReqVO);

    /**
     * 医保退款
     */
    String medicareRefund(WeChatMedicareRefundRequest weChatMedicareRefundRequest);
}

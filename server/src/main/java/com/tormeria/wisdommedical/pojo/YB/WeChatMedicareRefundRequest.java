package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * @ClassName WeChatMedicareRefundRequest
 * @Description 微信医保申请退款
 */
@Data
public class WeChatMedicareRefundRequest {
    /**
     * 	微信医保订单号
     */
    private String payOrdId;
    /**
     * 退款金额
     */
    private String refundAmount;
    /**
     * 	退款理由
     */
    private String refundReason;
    /**
     * 	商户号
     */
    private String mchId;
    /**
     * 随机字符串
     */
    private String nonceStr;
    /**
     * 	HIS 医院订单号
     */
    private String hospOutTradeNo;
    /**
     * HIS 医院退款订单号
     */
    private String hospOutRefundNo;
    /**
     * 	待取消的医保流水号
     */
    private String cancelSerialNo;
    /**
     * 待取消的医保订单号
     */
    private String cancelBillNo;
}

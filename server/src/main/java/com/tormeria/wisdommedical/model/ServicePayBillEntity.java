/*
 * Lombok bean for one pay bill record; the fields from outRefundNo down describe a refund, so one
 * object can carry payment and refund data together.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;

@Data
public class ServicePayBillEntity {
    private String appCode;
    private String applyCode;
    private Integer billType;
    /**
     * dealAmount and orderAmount are Double, so arithmetic on them is binary floating point: 0.1 +
     * 0.2 gives 0.30000000000000004, not 0.3.
     */
    private Double dealAmount;
    private String dealTradeNo;
    private String goodsInfo;
    private Double orderAmount;
    private String organId;
    private String outTradeNo;
    private String payChannel;
    private String remark;
    private String serviceCode;
    private Integer status;
    private String tradeNo;
    private String tradeStatus;
    private Date tradeTime;
    private String workServiceCode;

    private String outRefundNo;
    private Double refundAmount;
    private String refundNo;
    private Date refundTime;
}

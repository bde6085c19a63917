/*
 * Payment notice data: order and trade numbers from several parties, return and result codes,
 * channel, merchant ids, visit number and a sign string. Only payTime, a Date, and totalAmount, a
 * BigDecimal, are typed. Every code and identifier is a string, so status checks are string
 * comparisons.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class ResponseNotifyRestVo {
    private String applyId;
    private String dealTradeNo;
    private String errCode;
    private String mchCode;
    private String mchId;
    private String merchatOrderNo;
    private String orderNo;
    private String outTradeNo;
    private String payChannel;
    private Date payTime;
    private String postransNo;
    private String resultCode;
    private String retstr;
    private String returnCode;
    private String returnMsg;
    private String serviceCode;
    private BigDecimal totalAmount;
    private String tradeNo;

    private String merchatNo;
    private String visitNo;
    private String sign;
}

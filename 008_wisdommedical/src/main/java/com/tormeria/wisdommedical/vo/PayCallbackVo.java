package com.tormeria.wisdommedical.vo;

import lombok.Data;

@Data
public class PayCallbackVo {
    private String dealTradeNo;
    private String errCode;
    private String outTradeNo;
    private String payChannel;
    private String resultCode;
    private String totalAmount;
    private String tradeNo;
}

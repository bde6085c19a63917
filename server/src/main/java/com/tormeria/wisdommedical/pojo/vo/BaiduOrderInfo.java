/*
 * Carries one payment order's fields, including amount, title, check and pay URLs and an RSA
 * signature, all as plain strings; Lombok's @Data generates the accessors and value equality.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class BaiduOrderInfo {

    private String chosenChannel;
    private String dealId;
    private String appKey;
    private String tpOrderId;
    private String totalAmount;
    private String dealTitle;
    private String dealSubTitle;
    private String payInfo;
    private String payCheckUrl;
    private String tradeNo;
    private String mchIdMd5;
    private String returnData;
    private String rsaSign;
    private String payUrl;
}

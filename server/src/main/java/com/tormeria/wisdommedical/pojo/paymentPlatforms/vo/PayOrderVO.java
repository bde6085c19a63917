/*
 * Pay order request; amt is an Integer while expireSecond stays a String, so callers must convert
 * it.
 */
package com.tormeria.wisdommedical.pojo.paymentPlatforms.vo;

import lombok.Data;

@Data
public class PayOrderVO {
    /**
     * As an Integer, amt holds only whole units; 12.5 cannot be stored.
     */
    private Integer amt;
    private String bsOrdNo;
    private String busSubTye;
    private String busTye;
    private String cashierName;
    private String cashierNo;
    private String desc;
    private String expireSecond;
    private String hospitalAreaTye;
    private String invoiceNo;
    private String notifyUrl;
    private String openId;
    private String ordNo;
    private String patientId;
    private String patientName;
    private String paySource;
}

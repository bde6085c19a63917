// Stand-in for the push service model library (not served by any registry): only the members this program calls.
package com.tormeria.push.pojo.miniapp;

import lombok.Data;

/**
 * 支付宝医疗智能消息提醒推送
 */
@Data
public class AlibabaMedicalPushReqVO<T> {
    private String type;
    private String clientCode;
    private String authCode;
    private T data;
    private String outBizNo;
    private String orderCreateTime;
    private String orderModifiedTime;
    private String amount;
    private String payAmount;
    private String tradeNno;
    private String itemName;
    private Integer quantity;
    private String skuId;
    private String unitPrice;
    private String department;
    private String deptNum;
    private String deptLoc;
    private String navigation;
    private String doctor;
    private String doctorRank;
    private String doctorId;
    private String doctorAvatar;
    private String patient;
    private String scheduledTime;
    private String takeNumUrl;
    private String takeNumPassword;
    private String callNumUrl;
    private String medicalOrderId;
    private String medicalNum;
    private String merchantOrderLinkPage;
    private String merchantOrderStatus;
}

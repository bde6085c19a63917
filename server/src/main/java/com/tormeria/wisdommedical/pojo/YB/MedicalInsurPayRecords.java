package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 封装下单 支付中心返回的信息
 */
@Data
public class MedicalInsurPayRecords {

    /**      个人账户支出金额       */
    private String psnAcctPay;
    /**      基金支出金额       */
    private String fundPay;
    /**      自费金额       */
    private String ownPayAmt;
    /**      总费用       */
    private String feeSumamt;
    /**
     * 支付订单号  从医保支付中心获取的支付订单号
     */
    private String payOrdId;
}

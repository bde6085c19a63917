/*
 * Carries the result of an insurance consultation and payment step back to callers. It holds the
 * hospital order, settlement and payment IDs, the wallet token and cashier URL, the order status,
 * and a cost split kept as strings. It also keeps the raw 6201 and 6202 output and the payer's
 * card, name and authorization number.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import lombok.Data;

/**
 * Lombok builds accessors from field names as written, so callers use getOuput6201Data and
 * getUser_card_no; amounts stay strings, so any arithmetic needs parsing first.
 */
@Data
public class ConsultationHealtInuranceRes {
    /**
     * 医院业务流水号
     */
    private String medOrgOrd;
    /**
     * 结算ID
     */
    private String insuDivId;
    /**
     * 支付订单ID
     */
    private String payOrdId;
    /**
     * 钱包token
     */
    private String payToken;
    /**
     * 收银台url
     */
    private String cashierUrl;
    /**
     * 订单状态
     */
    private String ordStas;

    /**
     * 总的费用
     */
    private String feeSumamt ;
    /**
     * 自费金额
     */
    private String ownPayAmt ;
    /**
     * 个人账户支付金额
     */
    private String psnAcctPay;
    /**
     * 公共统筹支付金额
     */

    private String fundPay  ;
    /**
     * 押金金额
     */
    private String deposit ;
    /**
     * 参保信息
     */
    private String hiOutput ;
    /**
     * 6201输出信息
     */
    private String Ouput6201Data ;
    /**
     * 6202输出信息
     */
    private String Ouput6202Data ;
    /**
     * 用户卡号
     */
    private String user_card_no  ;
    /**
     * 用户姓名
     */
    private String user_name ;
    /**
     *医保挂号授权号
     */
    private String payAuthNo ;

}

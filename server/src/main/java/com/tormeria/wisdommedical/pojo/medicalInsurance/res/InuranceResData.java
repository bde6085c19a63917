/*
 * Flat holder of order identifiers, status, amounts and raw output text, with every field a String
 * and its accessors and value methods generated by Lombok.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import lombok.Data;

@Data
public class InuranceResData {
    /*
     * 就医地医保区划代码
     */
    private String insuDivId;
    /*
     * 支付订单号
     */
    private String payOrdId;
    /*
     * 支付凭条
     */
    private String payToken;
    /*
     * 扫码入口地址
     */
    private String cashierUrl;
    /*
     * 订单状态
     */
    private String ordStas;

    /*
    总费用
     */
    private String feeSumamt;
    /*
     * 自费金额
     */
    private String ownPayAmt;
    /*
     * 个人账户支付 金额
     */
    private String psnAcctPay;
    /*
     * 基金支付总额
     */
    private String fundPay;
    /*
     * 缴费卡预缴金
     */
    private String deposit;
    /**
     * Output中的内容信息
     */
    private String  hiOutput;
    /**
     * 6201 之后OutPut中的Data数据
     */
    private String Ouput6201Data;

    /**
     *  6202之后OutPut中的Data数据
     */
    private String  Ouput6202Data;
}

/*
 * Holds, as one mutable bean, the inputs for an insurance fee payment request: identity and order
 * numbers, values taken from earlier registration and pre-settlement replies, settlement amounts
 * and a list of UploadChargeList entries. Lombok @Data generates getters, setters, equals,
 * hashCode and toString, so the class only stores state and enforces none of the "cannot be empty"
 * notes.
 */
package com.tormeria.wisdommedical.pojo.YB;

import java.util.List;

import lombok.Data;

/**
 * 线上医保挂号扣费的 入参实体
 */
@Data
public class ClinicYbFeePaymentReqVO {

    /**
     * Every field starts as null, and nothing here checks presence, so callers must fill each
     * field the later request needs.
     */
    private String patientId;
    private String times;
    private String orderNo;
    private String ybOrderType;
    private String mdtrtId;
    private String psnNo;
    private String psnName;
    private String psnCertType;
    private String certno;
    private String gend;
    private String naty;
    private String brdy;
    private String age;
    private String insutype;
    private String psnType;
    private String cvlservFlag;

    /**
     * Money values are kept as String, so this class does no parsing, rounding or range check;
     * "12.50" is passed on exactly as set.
     */
    private String pay;
    private String totalFee;
    private String tradNo;
    private String orderNo1;
    private String otherTradNo;
    /**
     * 就诊ID(挂号返回的收费流水号)
     */
    private String ybIcNo;
    /**
     * 费用批次号(门诊预结算返回信息中获取)
     */
    private String chrgBchno;
    private String mdtrtCertNo;
    private String insuplcAdmdvs;
    /**
     * 门诊预结算返回的“清算 ID”（不能为空）
     */
    private String msgid;
    /**
     * 门诊预结算返回的“前端结算业务流
     * 水号”（不能为空）
     */
    private String signNo;
    /**
     * 门诊预结算返回的“个人结算方式”(不能为空)
     */
    private String psnSetlway;
    /**
     * 门诊预结算返回的“个人账户使用标
     * 志”(不能为空)
     */
    private String acctUsedFlag;
    /**
     * 挂号(普通门诊)预结算返回的“医院
     * 级别流水号”(不能为空)
     */
    private String yylsh;
    /**
     * 挂号返回的“门诊就诊号码”
     */
    private String jkwyMzjsInput;
    /**
     * 门诊预结算返回的 “经办机构编码”
     * (不能为空)
     */
    private String jjjgbm;
    /**
     * 门诊预结算返回的 输出系统
     * 字段(不能为空)
     */
    private String jsOutputinfo;
    /**
     * 挂号返回的输出系统
     * 字段(不能为空)
     */
    private String regOutputinfo;
    /**
     * 门诊预结算返回的 输出
     * 系统字段(不能为空)
     */
    private String cardOutputinfo;
    /**
     * 门诊预结算返回的“结算 ID”
     * (不能为空)
     */
    private String setlId;
    /**
     * 门诊预结算返回的“结算时间”
     */
    private String setlTime;

    /**
     * 参保人员就诊凭证类型（不可为空）
     */
    private String mdtrtCertType;
    /**
     * These values also stay as text, so the generated equals and hashCode compare "5" and "5.00"
     * as different.
     */
    private String medType;
    private String medfeeSumamt;
    private String fulamtOwnpayAmt;
    private String overlmtSelfpay;
    private String preselfpayAmt;
    private String inscpScpAmt;
    private String actPayDedcl;
    private String hifpPay;
    private String poolPropSelfpay;
    private String cvlservPay;
    private String hifesPay;
    private String hifmiPay;
    private String hifobPay;
    private String mafPay;
    private String othPay;
    private String fundPaySumamt;
    private String psnPartAmt;
    private String acctPay;
    private String psnCashPay;
    private String ybJsBackInfo;

    private String  chrgitmLv;
    private String  medChrgitmType;
    private String  basMednFlag;
    private String  hiNegoDrugFlag;
    private String  chldMedcFlag;
    private String  listSpItemFlag;
    private String  lmtUsedFlag;
    private String  drtReimFlag;
    private String  memo;
    private String  expContent;
    private String  orderNo2;
    private String  itemNo;
    private String  hospPartAmt;
    private String  balc;
    private String  acctMulaidPay;
    private String  medinsSetlId;
    private String  clrOptins;
    private String  clrWay;
    private String  clrType;

    private String hifdmPay;

    /**
     * Starts as null until set; the generated getter and setter pass the same List reference in
     * and out, so the caller's later changes to that list show up here.
     */
    private List<UploadChargeList> uploadChargeList;

}

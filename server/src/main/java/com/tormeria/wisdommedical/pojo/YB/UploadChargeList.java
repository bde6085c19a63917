package com.tormeria.wisdommedical.pojo.YB;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 费用明细
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UploadChargeList {


    /**
     * 费用明细流水号
     */
    private String feedetlSn;

    /**
     * 收费项目合计金额
     */
    private String detItemFeeSumamt;

    /**
     * 数量
     */
    private String cnt;

    /**
     * 单价
     */
    private String pric;

    /**
     * 单价上限金额
     */
    private String pricUplmtAmt;

    /**
     * 自费比例
     */
    private String selfpayProp;

    /**
     * 全自费金额
     */
    private String fulamtOwnpayAmt;

    /**
     * 超限价金额
     */
    private String overlmtAmt;

    /**
     * 先行自付金额
     */
    private String preselfpayAmt;

    /**
     * 符合政策范围金额
     */
    private String inscpScpAmt;

    /**
     * 收费项目等级
     */
    private String chrgitmLv;

    /**
     * 医疗收费项目类别
     */
    private String medChrgitmType;

    /**
     * 基本药物标志
     */
    private String basMednFlag;

    /**
     * 医保谈判药品标志
     */
    private String hiNegoDrugFlag;

    /**
     * 儿童用药标志
     */
    private String chldMedcFlag;

    /**
     * 目录特项标志
     */
    private String listSpItemFlag;

    /**
     * 限制使用标志
     */
    private String lmtUsedFlag;

    /**
     * 直报标志
     */
    private String drtReimFlag;

    /**
     * 备注
     */
    private String memo;

    /**
     * 除外内容
     */
    private String expContent;

    /**
     * 处方号/检查号/检验号
     */
    private String orderNo;

    /**
     * 项目序号
     */
    private int itemNo;

}

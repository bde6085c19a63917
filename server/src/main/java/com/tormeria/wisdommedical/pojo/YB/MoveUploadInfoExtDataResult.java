/*
 * Holds the pricing and reimbursement values of one fee-detail line, such as quantity, unit price,
 * policy-scope amount and self-pay ratio. Every value is a String, so this class does no numeric
 * parsing, range checking or rounding.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, keeping the
 * underscores in accessor names, for example getBas_medn_flag.
 */
@Data
public class MoveUploadInfoExtDataResult {

    /**
     * 基本药物标志
     */
    private String bas_medn_flag;
    /**
     * 医疗收费项目类别
     */
    private String med_chrgitm_type;
    /**
     * 明细项目费用总金额
     */
    private String det_item_fee_sumamt;
    /**
     * 谈判药品标识
     */
    private String hi_nego_drug_flag;

    /**
     * 全自费金额
     */
    private String fulamt_ownpay_amt;
    /**
     * 数量
     */
    private String cnt;
    /**
     *单价
     */
    private String pric;
    /**
     *费用明细流水号
     */
    private String feedetl_sn;
    /**
     * 符合政策范围金额
     */
    private String inscp_scp_amt;
    /**
     * 直接报销标志
     */
    private String drt_reim_flag;
    /**
     * 超限价金额
     */
    private String overlmt_amt;
    /**
     *限价上限金额
     */
    private String pric_uplmt_amt;
    /**
     *自付比例
     */
    private String selfpay_prop;
    /**
     * 先行自付金额
     */
    private String preselfpay_amt;
    /**
     * 限制使用标志
     */
    private String lmt_used_flag;
    /**
     * 收费项目等级
     */
    private String chrgitm_lv;

}

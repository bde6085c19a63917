/*
 * Holds a set of personal, visit and payment values for one record. A wrapper object's single
 * field points to a nested object of text fields. Lombok's @Data generates the accessors, equals,
 * hashCode and toString for both classes. No method computes or checks anything: amounts, dates
 * and codes are all kept as Strings exactly as set, so any parsing or arithmetic happens in the
 * calling code.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class PreSetlExtData {
    /**
     * This field stays null until it is set, so callers reading nested values through getPreSetl
     * must allow for a null result.
     */
    private PreSetl preSetl;

    /**
     * PreSetl is a non-static inner class, so code that builds one directly needs an enclosing
     * PreSetlExtData instance, as in outer.new PreSetl().
     */
    @Data
    public class PreSetl{
        /**
         * 公务员医疗补助资金支出
         */
        private String cvlserv_pay;
        /**
         * Like hifmi_pay, hifob_pay and hifes_pay below, this field has no description; it is a
         * plain text value with generated accessors and no format or range check.
         */
        private String hifdm_pay;
        /**
         * 公务员补助标志
         */
        private String cvlserv_flag;

        /**
         * 医疗类别代码
         */
        private String med_type;
        /**
         * 出生日期
         */
        private String brdy;
        /**
         * 民族代码
         */
        private String naty;
        /**
         * 个人现金支付
         */
        private String psn_cash_pay;
        /**
         * 证件号码
         */
        private String certno;

        private String hifmi_pay;

        /**
         * 人员编号
         */
        private String psn_no;

        /**
         * 实际支付起付线
         */
        private String act_pay_dedc;

        /**
         *  就诊凭证代码
         */
        private String mdtrt_cert_type;

        /**
         * 余额
         */
        private String balc;

        /**
         * 医药机构结算Id
         */
        private String medins_setl_id;

        /**
         * 人员证件类型
         */
        private String psn_cert_type;

        /**
         * 帐户共济支付金额
         */
        private String acct_mulaid_pay;

        private String hifob_pay;

        /**
         * 其他支出
         */
        private String oth_pay;

        /**
         * 医疗费总额
         */
        private String medfee_sumamt;

        private String hifes_pay;

        /**
         *性别
         */
        private String gend;

        /**
         * 就诊ID
         */
        private String mdtrt_id;

        /**
         * 账户支付
         */
        private String acct_pay;

        /**
         * 基金支付总额
         */
        private String fund_pay_sumamt;

        /**
         * 全自费金额
         */
        private String fulamt_ownpay_amt;

        /**
         * 医院负担金额
         */
        private String hosp_part_amt;

        /**
         * 符合政策范围金额
         */
        private String inscp_scp_amt;

        /**
         * 险种
         */
        private String insutype;

        /**
         * 医疗救助基金支出
         */
        private String maf_pay;

        /**
         * 人员姓名
         */
        private String psn_name;

        /**
         * 个人负担金额
         */
        private String psn_part_amt;
        /**
         * 统筹金支付比例
         */
        private String pool_prop_selfpay;

        /**
         * 人员类别
         */
        private String psn_type;
        /**
         * 职工基本医疗保险统筹基金支出
         */
        private String hifp_pay;

        /**
         * 超限价自费金额
         */
        private String overlmt_selfpay;

        /**
         * 先行自付金额
         */
        private String preselfpay_amt;

        /**
         * 年龄
         */
        private String age;

        /**
         * 结算类型
         */
        private String clr_type;
    }
}

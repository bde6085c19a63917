/*
 * Carries the values of one create-and-pay request as a mutable bean: string identifiers and
 * codes, four BigDecimal amounts, a callback address and a nested Extend_params holder. Callers
 * fill it through the setters in any order. Nothing is checked, derived or defaulted, so unset
 * fields stay null and the double inside Extend_params stays 0.0. Equality and hashing go by value
 * across all sixteen fields and reach into Extend_params through its own equals and hashCode, so
 * two requests match only when their nested holders match too.
 */
package com.tormeria.wisdommedical.model.alipay;

import java.math.BigDecimal;

public class CreateandPayBizContent {
    private String alipay_user_id;
    private String out_trade_no;
    private String med_org_ord;
    /**
     * The four amounts are independent values; none is computed from the others and no relation
     * among them is enforced. Each keeps the exact scale it was given, which matters for equals
     * and hashCode below.
     */
    private BigDecimal total_amount;
    private BigDecimal gov_amount;
    private BigDecimal account_amount;
    private BigDecimal real_amount;
    private String pay_auth_no;
    private String merchant_name;
    private String pay_order_id;
    private String payment_city_code;
    private String trade_no;
    private String org_no;
    /**
     * A plain String, so no date or time format is parsed or checked here.
     */
    private String gmt_out_create;
    /*商户异步回调地址*/
    private String call_url;

    /**
     * The getter returns this same nested object, not a copy. Edits made through it change this
     * request's equals and hashCode results as well.
     */
    private Extend_params extend_params;

    public String getAlipay_user_id() {
        return alipay_user_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getMed_org_ord() {
        return med_org_ord;
    }

    public BigDecimal getTotal_amount() {
        return total_amount;
    }

    public BigDecimal getGov_amount() {
        return gov_amount;
    }

    public BigDecimal getAccount_amount() {
        return account_amount;
    }

    public BigDecimal getReal_amount() {
        return real_amount;
    }

    public String getPay_auth_no() {
        return pay_auth_no;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getPay_order_id() {
        return pay_order_id;
    }

    public String getPayment_city_code() {
        return payment_city_code;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getOrg_no() {
        return org_no;
    }

    public String getGmt_out_create() {
        return gmt_out_create;
    }

    public String getCall_url() {
        return call_url;
    }

    public Extend_params getExtend_params() {
        return extend_params;
    }

    /**
     * Each setter stores its argument as passed, null included, with no trimming or validation.
     */
    public void setAlipay_user_id(final String alipay_user_id) {
        this.alipay_user_id = alipay_user_id;
    }

    public void setOut_trade_no(final String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setMed_org_ord(final String med_org_ord) {
        this.med_org_ord = med_org_ord;
    }

    /**
     * The amount is kept as passed, with no rounding or scale change.
     */
    public void setTotal_amount(final BigDecimal total_amount) {
        this.total_amount = total_amount;
    }

    public void setGov_amount(final BigDecimal gov_amount) {
        this.gov_amount = gov_amount;
    }

    public void setAccount_amount(final BigDecimal account_amount) {
        this.account_amount = account_amount;
    }

    public void setReal_amount(final BigDecimal real_amount) {
        this.real_amount = real_amount;
    }

    public void setPay_auth_no(final String pay_auth_no) {
        this.pay_auth_no = pay_auth_no;
    }

    public void setMerchant_name(final String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public void setPay_order_id(final String pay_order_id) {
        this.pay_order_id = pay_order_id;
    }

    public void setPayment_city_code(final String payment_city_code) {
        this.payment_city_code = payment_city_code;
    }

    public void setTrade_no(final String trade_no) {
        this.trade_no = trade_no;
    }

    public void setOrg_no(final String org_no) {
        this.org_no = org_no;
    }

    public void setGmt_out_create(final String gmt_out_create) {
        this.gmt_out_create = gmt_out_create;
    }

    public void setCall_url(final String call_url) {
        this.call_url = call_url;
    }

    public void setExtend_params(final Extend_params extend_params) {
        this.extend_params = extend_params;
    }

    @Override
    public boolean equals(final Object o) {
        // A request is equal to itself, so the field walk is skipped for the same reference.
        if (o == this) return true;
        if (!(o instanceof CreateandPayBizContent)) return false;
        final CreateandPayBizContent other = (CreateandPayBizContent) o;
        // Checking canEqual on the other side keeps equality symmetric if a subclass narrows it by
        // overriding canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$alipay_user_id = this.getAlipay_user_id();
        final Object other$alipay_user_id = other.getAlipay_user_id();
        // Fields are compared in declaration order, null matching only null, and the first
        // mismatch returns false without reading the rest.
        if (this$alipay_user_id == null ? other$alipay_user_id != null : !this$alipay_user_id.equals(other$alipay_user_id))
            return false;
        final Object this$out_trade_no = this.getOut_trade_no();
        final Object other$out_trade_no = other.getOut_trade_no();
        if (this$out_trade_no == null ? other$out_trade_no != null : !this$out_trade_no.equals(other$out_trade_no))
            return false;
        final Object this$med_org_ord = this.getMed_org_ord();
        final Object other$med_org_ord = other.getMed_org_ord();
        if (this$med_org_ord == null ? other$med_org_ord != null : !this$med_org_ord.equals(other$med_org_ord))
            return false;
        final Object this$total_amount = this.getTotal_amount();
        final Object other$total_amount = other.getTotal_amount();
        // BigDecimal.equals compares scale as well as value. A total_amount of 10.0 against one of
        // 10.00 therefore makes two requests unequal, even though the sums are the same.
        if (this$total_amount == null ? other$total_amount != null : !this$total_amount.equals(other$total_amount))
            return false;
        final Object this$gov_amount = this.getGov_amount();
        final Object other$gov_amount = other.getGov_amount();
        if (this$gov_amount == null ? other$gov_amount != null : !this$gov_amount.equals(other$gov_amount))
            return false;
        final Object this$account_amount = this.getAccount_amount();
        final Object other$account_amount = other.getAccount_amount();
        if (this$account_amount == null ? other$account_amount != null : !this$account_amount.equals(other$account_amount))
            return false;
        final Object this$real_amount = this.getReal_amount();
        final Object other$real_amount = other.getReal_amount();
        if (this$real_amount == null ? other$real_amount != null : !this$real_amount.equals(other$real_amount))
            return false;
        final Object this$pay_auth_no = this.getPay_auth_no();
        final Object other$pay_auth_no = other.getPay_auth_no();
        if (this$pay_auth_no == null ? other$pay_auth_no != null : !this$pay_auth_no.equals(other$pay_auth_no))
            return false;
        final Object this$merchant_name = this.getMerchant_name();
        final Object other$merchant_name = other.getMerchant_name();
        if (this$merchant_name == null ? other$merchant_name != null : !this$merchant_name.equals(other$merchant_name))
            return false;
        final Object this$pay_order_id = this.getPay_order_id();
        final Object other$pay_order_id = other.getPay_order_id();
        if (this$pay_order_id == null ? other$pay_order_id != null : !this$pay_order_id.equals(other$pay_order_id))
            return false;
        final Object this$payment_city_code = this.getPayment_city_code();
        final Object other$payment_city_code = other.getPayment_city_code();
        if (this$payment_city_code == null ? other$payment_city_code != null : !this$payment_city_code.equals(other$payment_city_code))
            return false;
        final Object this$trade_no = this.getTrade_no();
        final Object other$trade_no = other.getTrade_no();
        if (this$trade_no == null ? other$trade_no != null : !this$trade_no.equals(other$trade_no)) return false;
        final Object this$org_no = this.getOrg_no();
        final Object other$org_no = other.getOrg_no();
        if (this$org_no == null ? other$org_no != null : !this$org_no.equals(other$org_no)) return false;
        final Object this$gmt_out_create = this.getGmt_out_create();
        final Object other$gmt_out_create = other.getGmt_out_create();
        if (this$gmt_out_create == null ? other$gmt_out_create != null : !this$gmt_out_create.equals(other$gmt_out_create))
            return false;
        final Object this$call_url = this.getCall_url();
        final Object other$call_url = other.getCall_url();
        if (this$call_url == null ? other$call_url != null : !this$call_url.equals(other$call_url)) return false;
        final Object this$extend_params = this.getExtend_params();
        final Object other$extend_params = other.getExtend_params();
        // The nested holders are compared last, with Extend_params.equals, after all fifteen
        // top-level fields have matched. Two null holders pass this step, but a null holder
        // against a non-null one fails it.
        if (this$extend_params == null ? other$extend_params != null : !this$extend_params.equals(other$extend_params))
            return false;
        return true;
    }

    /**
     * A subclass can override this to return false for objects of its parent type, and both equals
     * calls then fail.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CreateandPayBizContent;
    }

    @Override
    public int hashCode() {
        // The same fold as the nested class runs over the sixteen fields in declaration order:
        // multiply by 59, then add the field's hash or 43 for null. BigDecimal.hashCode also
        // depends on scale, so 10.0 and 10.00 hash differently, in step with equals.
        final int PRIME = 59;
        int result = 1;
        final Object $alipay_user_id = this.getAlipay_user_id();
        result = result * PRIME + ($alipay_user_id == null ? 43 : $alipay_user_id.hashCode());
        final Object $out_trade_no = this.getOut_trade_no();
        result = result * PRIME + ($out_trade_no == null ? 43 : $out_trade_no.hashCode());
        final Object $med_org_ord = this.getMed_org_ord();
        result = result * PRIME + ($med_org_ord == null ? 43 : $med_org_ord.hashCode());
        final Object $total_amount = this.getTotal_amount();
        result = result * PRIME + ($total_amount == null ? 43 : $total_amount.hashCode());
        final Object $gov_amount = this.getGov_amount();
        result = result * PRIME + ($gov_amount == null ? 43 : $gov_amount.hashCode());
        final Object $account_amount = this.getAccount_amount();
        result = result * PRIME + ($account_amount == null ? 43 : $account_amount.hashCode());
        final Object $real_amount = this.getReal_amount();
        result = result * PRIME + ($real_amount == null ? 43 : $real_amount.hashCode());
        final Object $pay_auth_no = this.getPay_auth_no();
        result = result * PRIME + ($pay_auth_no == null ? 43 : $pay_auth_no.hashCode());
        final Object $merchant_name = this.getMerchant_name();
        result = result * PRIME + ($merchant_name == null ? 43 : $merchant_name.hashCode());
        final Object $pay_order_id = this.getPay_order_id();
        result = result * PRIME + ($pay_order_id == null ? 43 : $pay_order_id.hashCode());
        final Object $payment_city_code = this.getPayment_city_code();
        result = result * PRIME + ($payment_city_code == null ? 43 : $payment_city_code.hashCode());
        final Object $trade_no = this.getTrade_no();
        result = result * PRIME + ($trade_no == null ? 43 : $trade_no.hashCode());
        final Object $org_no = this.getOrg_no();
        result = result * PRIME + ($org_no == null ? 43 : $org_no.hashCode());
        final Object $gmt_out_create = this.getGmt_out_create();
        result = result * PRIME + ($gmt_out_create == null ? 43 : $gmt_out_create.hashCode());
        final Object $call_url = this.getCall_url();
        result = result * PRIME + ($call_url == null ? 43 : $call_url.hashCode());
        final Object $extend_params = this.getExtend_params();
        // The nested holder's hash goes in last. Changing any Extend_params field while this
        // request is a HashMap key or HashSet element leaves it filed under a stale hash.
        result = result * PRIME + ($extend_params == null ? 43 : $extend_params.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Amounts print through BigDecimal.toString and the holder through its own toString, so a
        // full request shows one parenthesized section nested inside another. Null fields print as
        // null.
        return "CreateandPayBizContent(alipay_user_id=" + this.getAlipay_user_id() + ", out_trade_no=" + this.getOut_trade_no() + ", med_org_ord=" + this.getMed_org_ord() + ", total_amount=" + this.getTotal_amount() + ", gov_amount=" + this.getGov_amount() + ", account_amount=" + this.getAccount_amount() + ", real_amount=" + this.getReal_amount() + ", pay_auth_no=" + this.getPay_auth_no() + ", merchant_name=" + this.getMerchant_name() + ", pay_order_id=" + this.getPay_order_id() + ", payment_city_code=" + this.getPayment_city_code() + ", trade_no=" + this.getTrade_no() + ", org_no=" + this.getOrg_no() + ", gmt_out_create=" + this.getGmt_out_create() + ", call_url=" + this.getCall_url() + ", extend_params=" + this.getExtend_params() + ")";
    }

    /**
     * Holds nine further details, eight strings and one double amount, with the same setter,
     * equality, hashing and text rules as the outer class. The amount is a primitive, so it can
     * never be null and reads 0.0 when never set. Unlike the outer amounts, an unset value here
     * cannot be told apart from an explicit zero.
     */
    public static class Extend_params {
        private String medical_ins_card_id;
        private String medical_card_id;
        private String insurance_subsidy_mode;
        /**
         * A binary double rather than a BigDecimal, so a value such as 0.1 is held approximately
         * and compared with Double.compare instead of by value and scale.
         */
        private double insurance_subsidy_amount;
        private String insurance_subsidy_type;
        private String chinfo;
        private String sys_service_provider_id;
        private String request_content;
        private String scene;

        public String getMedical_ins_card_id() {
            return medical_ins_card_id;
        }

        public String getMedical_card_id() {
            return medical_card_id;
        }

        public String getInsurance_subsidy_mode() {
            return insurance_subsidy_mode;
        }

        public double getInsurance_subsidy_amount() {
            return insurance_subsidy_amount;
        }

        public String getInsurance_subsidy_type() {
            return insurance_subsidy_type;
        }

        public String getChinfo() {
            return chinfo;
        }

        public String getSys_service_provider_id() {
            return sys_service_provider_id;
        }

        public String getRequest_content() {
            return request_content;
        }

        public String getScene() {
            return scene;
        }

        /**
         * As in the outer class, every setter accepts null and stores its argument unchanged.
         */
        public void setMedical_ins_card_id(final String medical_ins_card_id) {
            this.medical_ins_card_id = medical_ins_card_id;
        }

        public void setMedical_card_id(final String medical_card_id) {
            this.medical_card_id = medical_card_id;
        }

        public void setInsurance_subsidy_mode(final String insurance_subsidy_mode) {
            this.insurance_subsidy_mode = insurance_subsidy_mode;
        }

        /**
         * Any double is stored, including negatives, NaN and the infinities.
         */
        public void setInsurance_subsidy_amount(final double insurance_subsidy_amount) {
            this.insurance_subsidy_amount = insurance_subsidy_amount;
        }

        public void setInsurance_subsidy_type(final String insurance_subsidy_type) {
            this.insurance_subsidy_type = insurance_subsidy_type;
        }

        public void setChinfo(final String chinfo) {
            this.chinfo = chinfo;
        }

        public void setSys_service_provider_id(final String sys_service_provider_id) {
            this.sys_service_provider_id = sys_service_provider_id;
        }

        public void setRequest_content(final String request_content) {
            this.request_content = request_content;
        }

        public void setScene(final String scene) {
            this.scene = scene;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof Extend_params)) return false;
            final Extend_params other = (Extend_params) o;
            // Asking the other side's canEqual as well keeps equality symmetric if a subclass
            // overrides canEqual.
            if (!other.canEqual((Object) this)) return false;
            final Object this$medical_ins_card_id = this.getMedical_ins_card_id();
            final Object other$medical_ins_card_id = other.getMedical_ins_card_id();
            if (this$medical_ins_card_id == null ? other$medical_ins_card_id != null : !this$medical_ins_card_id.equals(other$medical_ins_card_id))
                return false;
            final Object this$medical_card_id = this.getMedical_card_id();
            final Object other$medical_card_id = other.getMedical_card_id();
            if (this$medical_card_id == null ? other$medical_card_id != null : !this$medical_card_id.equals(other$medical_card_id))
                return false;
            final Object this$insurance_subsidy_mode = this.getInsurance_subsidy_mode();
            final Object other$insurance_subsidy_mode = other.getInsurance_subsidy_mode();
            if (this$insurance_subsidy_mode == null ? other$insurance_subsidy_mode != null : !this$insurance_subsidy_mode.equals(other$insurance_subsidy_mode))
                return false;
            // Double.compare decides here, not ==. Two NaN amounts therefore count as equal, while
            // 0.0 and -0.0 count as different, which keeps equals consistent with the bit-based
            // hash below.
            if (Double.compare(this.getInsurance_subsidy_amount(), other.getInsurance_subsidy_amount()) != 0)
                return false;
            final Object this$insurance_subsidy_type = this.getInsurance_subsidy_type();
            final Object other$insurance_subsidy_type = other.getInsurance_subsidy_type();
            if (this$insurance_subsidy_type == null ? other$insurance_subsidy_type != null : !this$insurance_subsidy_type.equals(other$insurance_subsidy_type))
                return false;
            final Object this$chinfo = this.getChinfo();
            final Object other$chinfo = other.getChinfo();
            if (this$chinfo == null ? other$chinfo != null : !this$chinfo.equals(other$chinfo)) return false;
            final Object this$sys_service_provider_id = this.getSys_service_provider_id();
            final Object other$sys_service_provider_id = other.getSys_service_provider_id();
            if (this$sys_service_provider_id == null ? other$sys_service_provider_id != null : !this$sys_service_provider_id.equals(other$sys_service_provider_id))
                return false;
            final Object this$request_content = this.getRequest_content();
            final Object other$request_content = other.getRequest_content();
            if (this$request_content == null ? other$request_content != null : !this$request_content.equals(other$request_content))
                return false;
            final Object this$scene = this.getScene();
            final Object other$scene = other.getScene();
            if (this$scene == null ? other$scene != null : !this$scene.equals(other$scene)) return false;
            return true;
        }

        /**
         * A subclass that adds state can override this to refuse plain Extend_params instances.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof Extend_params;
        }

        @Override
        public int hashCode() {
            // Strings fold in as in the outer class, with 43 for null, and the amount goes in at
            // the fourth step. For an empty holder the first three steps give 102, 6061 and
            // 357642, and the 0.0 amount then gives 357642 × 59 + 0 = 21100878.
            final int PRIME = 59;
            int result = 1;
            final Object $medical_ins_card_id = this.getMedical_ins_card_id();
            result = result * PRIME + ($medical_ins_card_id == null ? 43 : $medical_ins_card_id.hashCode());
            final Object $medical_card_id = this.getMedical_card_id();
            result = result * PRIME + ($medical_card_id == null ? 43 : $medical_card_id.hashCode());
            final Object $insurance_subsidy_mode = this.getInsurance_subsidy_mode();
            result = result * PRIME + ($insurance_subsidy_mode == null ? 43 : $insurance_subsidy_mode.hashCode());
            // The amount's 64 bits from Double.doubleToLongBits are folded to 32 by XOR of the
            // high and low halves. 0.0 has all bits zero and adds 0. -0.0 has only the sign bit
            // set, folds to Integer.MIN_VALUE and adds that, so the two hash apart just as
            // Double.compare separates them.
            final long $insurance_subsidy_amount = Double.doubleToLongBits(this.getInsurance_subsidy_amount());
            result = result * PRIME + (int) ($insurance_subsidy_amount >>> 32 ^ $insurance_subsidy_amount);
            final Object $insurance_subsidy_type = this.getInsurance_subsidy_type();
            result = result * PRIME + ($insurance_subsidy_type == null ? 43 : $insurance_subsidy_type.hashCode());
            final Object $chinfo = this.getChinfo();
            result = result * PRIME + ($chinfo == null ? 43 : $chinfo.hashCode());
            final Object $sys_service_provider_id = this.getSys_service_provider_id();
            result = result * PRIME + ($sys_service_provider_id == null ? 43 : $sys_service_provider_id.hashCode());
            final Object $request_content = this.getRequest_content();
            result = result * PRIME + ($request_content == null ? 43 : $request_content.hashCode());
            final Object $scene = this.getScene();
            result = result * PRIME + ($scene == null ? 43 : $scene.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // The amount prints through double-to-string conversion, so a whole value of 5 shows
            // as 5.0 and an unset amount shows as 0.0.
            return "CreateandPayBizContent.Extend_params(medical_ins_card_id=" + this.getMedical_ins_card_id() + ", medical_card_id=" + this.getMedical_card_id() + ", insurance_subsidy_mode=" + this.getInsurance_subsidy_mode() + ", insurance_subsidy_amount=" + this.getInsurance_subsidy_amount() + ", insurance_subsidy_type=" + this.getInsurance_subsidy_type() + ", chinfo=" + this.getChinfo() + ", sys_service_provider_id=" + this.getSys_service_provider_id() + ", request_content=" + this.getRequest_content() + ", scene=" + this.getScene() + ")";
        }
    }
}

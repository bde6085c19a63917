/*
 * Holds the biz_content parameters of a payment order request as plain String fields, one per
 * parameter, with each name kept in the same underscore form. Lombok's @Data supplies the getters,
 * equals, hashCode and toString. Each field also has a hand-written setter with the name Lombok
 * would use, so Lombok generates no setter of its own. No field is checked or given a default, so
 * any field stays null until a caller sets it, and calls may come in any order.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * <p>
 * 支付下单请求的 biz_content 参数
 */
@Data
public class PaymentBizContentReqVo {

    /**
     * Because fields keep the underscore spelling, Lombok's generated getters come out as
     * getMer_id and the like rather than in camel case.
     */
    private String mer_id;

    private String out_trade_no;

    private String pay_mode;

    private String access_type;

    private String mer_prtcl_no;

    private String orig_date_time;

    private String decive_info;

    private String body;

    private String fee_type;

    private String spbill_create_ip;

    /**
     * Kept as a String like every other field, so the amount is never parsed or range-checked
     * here, and any text, empty or null, is accepted as is.
     */
    private String total_fee;

    private String mer_url;

    private String shop_appid;

    private String icbc_appid;

    private String union_id;

    private String open_id;

    private String mer_acct;

    /**
     * Time values such as this one and orig_date_time are plain text too, and this class enforces
     * no date format on them.
     */
    private String expire_time;

    private String attach;

    private String notify_type;

    private String result_type;

    private String pay_limit;

    private String order_apd_inf;

    private String detail;

    private String return_url;

    private String quit_url;

    private String cust_name;

    private String cust_cert_type;

    private String cust_cert_no;

    private String goods_tag;

    private String acq_addn_data;

    /**
     * Each setter only stores its argument and overwrites any earlier value; none of them trims,
     * validates or rejects null.
     */
    public void setMer_id(final String mer_id) {
        this.mer_id = mer_id;
    }

    public void setOut_trade_no(final String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPay_mode(final String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public void setAccess_type(final String access_type) {
        this.access_type = access_type;
    }


    public void setMer_prtcl_no(final String mer_prtcl_no) {
        this.mer_prtcl_no = mer_prtcl_no;
    }

    public void setOrig_date_time(final String orig_date_time) {
        this.orig_date_time = orig_date_time;
    }

    public void setDecive_info(final String decive_info) {
        this.decive_info = decive_info;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setFee_type(final String fee_type) {
        this.fee_type = fee_type;
    }

    public void setSpbill_create_ip(final String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public void setTotal_fee(final String total_fee) {
        this.total_fee = total_fee;
    }

    public void setMer_url(final String mer_url) {
        this.mer_url = mer_url;
    }

    public void setShop_appid(final String shop_appid) {
        this.shop_appid = shop_appid;
    }

    public void setIcbc_appid(final String icbc_appid) {
        this.icbc_appid = icbc_appid;
    }

    public void setUnion_id(final String union_id) {
        this.union_id = union_id;
    }

    public void setOpen_id(final String open_id) {
        this.open_id = open_id;
    }

    public void setMer_acct(final String mer_acct) {
        this.mer_acct = mer_acct;
    }

    public void setExpire_time(final String expire_time) {
        this.expire_time = expire_time;
    }

    public void setAttach(final String attach) {
        this.attach = attach;
    }

    public void setNotify_type(final String notify_type) {
        this.notify_type = notify_type;
    }

    public void setResult_type(final String result_type) {
        this.result_type = result_type;
    }

    public void setPay_limit(final String pay_limit) {
        this.pay_limit = pay_limit;
    }

    public void setOrder_apd_inf(final String order_apd_inf) {
        this.order_apd_inf = order_apd_inf;
    }

    public void setDetail(final String detail) {
        this.detail = detail;
    }

    public void setReturn_url(final String return_url) {
        this.return_url = return_url;
    }

    public void setQuit_url(final String quit_url) {
        this.quit_url = quit_url;
    }

    public void setCust_name(final String cust_name) {
        this.cust_name = cust_name;
    }

    public void setCust_cert_type(final String cust_cert_type) {
        this.cust_cert_type = cust_cert_type;
    }

    public void setCust_cert_no(final String cust_cert_no) {
        this.cust_cert_no = cust_cert_no;
    }

    public void setGoods_tag(final String goods_tag) {
        this.goods_tag = goods_tag;
    }

    public void setAcq_addn_data(final String acq_addn_data) {
        this.acq_addn_data = acq_addn_data;
    }


}

package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * <p>
 *   门诊快捷缴费 查询 vo
 * </p>
 *
 */
@Data
public class MedicalPayQueryVo {


    /**
     * 买家支付宝用户id
     */
    private String alipay_user_id;

    /**
     * 支付交易号
     */
    private String chnl_order_sn;

    /**
     * HIS机构编号
     */
    private String org_no;

    /**
     * 支付宝流水号
     */
    private String out_trade_no;

    /**
     * HIS订单号
     */
    private String med_org_ord;

    /**
     * 业务类型
     */
    private String out_biz_type;

    /**
     * 缴费订单号
     */
    private String pay_order_id;

    /**
     * 支付令牌
     */
    private String payToken;

    /**
     * 证件号码
     */
    private String idNo;

    /**
     * 患者姓名
     */
    private String userName;

    /**
     * 证件类型
     */
    private String idType;


}

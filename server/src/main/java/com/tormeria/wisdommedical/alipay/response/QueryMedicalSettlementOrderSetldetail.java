package com.tormeria.wisdommedical.alipay.response;

import lombok.Data;

/**
 * 清算明细结构化信息（基金支付明细）
 */
@Data
public class QueryMedicalSettlementOrderSetldetail {
    /**
     * 基金支付类型
     */
    private String fund_pay_type;

    /**
     * 基金支付类型名称
     */
    private String fund_pay_type_name;

    /**
     * 基金支付金额
     */
    private String fund_payamt;

    /**
     * 符合政策范围金额
     */
    private String inscp_scp_amt;
}

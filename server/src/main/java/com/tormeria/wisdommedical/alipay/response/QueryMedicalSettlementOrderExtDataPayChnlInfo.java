package com.tormeria.wisdommedical.alipay.response;

import lombok.Data;

/**
 * 支付渠道信息
 */
@Data
public class QueryMedicalSettlementOrderExtDataPayChnlInfo {
    /**
     * 支付渠道代码
     */
    private String payChnlId;

    /**
     * 支付渠道名称
     */
    private String payChnlName;
}

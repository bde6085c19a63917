package com.tormeria.wisdommedical.alipay.response;

import java.util.List;

import lombok.Data;

/**
 * medical_settlement_order_query查询医保订单结算结果返回参数
 */
@Data
public class QueryMedicalSettlementOrderExtData {
    /**
     * 医保区划
     */
    private String insuplcAdmdvs;

    /**
     * 商户账户标识
     */
    private String acctFlag;

    /**
     * 支付渠道信息
     */
    private QueryMedicalSettlementOrderExtDataPayChnlInfo payChnlInfo;

    /**
     * 清算结构化信息
     */
    private QueryMedicalSettlementOrderSetlinfo setlinfo;


    /**
     * 清算明细结构化列表信息
     */
    private List<QueryMedicalSettlementOrderSetldetail> setldetail;

}

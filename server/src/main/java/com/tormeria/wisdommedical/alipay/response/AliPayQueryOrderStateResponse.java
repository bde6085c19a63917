/*
 * Bundles two separate status lookups for one order into a single response object, with Lombok
 * @Data generating its accessors.
 */
package com.tormeria.wisdommedical.alipay.response;

import com.alipay.api.response.AlipayTradeQueryResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 医保订单支付结果查询返回参数
 */
@ApiModel(description = "医保订单结算结果查询出参")
@Data
public class AliPayQueryOrderStateResponse {

    @ApiModelProperty("医保查询结算状态")
    private ResultResponse<QueryMedicalSettlementOrderResponse> queryMedicalSettlementOrderResponse;

    /**
     * Holds the Alipay SDK trade query result in its own ResultResponse wrapper, apart from the
     * settlement result above.
     */
    @ApiModelProperty("支付宝查询支付状态")
    private ResultResponse<AlipayTradeQueryResponse> alipayTradeQueryResponse;

}

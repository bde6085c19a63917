/*
 * Order query by order number, trade number and transaction type.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import lombok.Data;

@Data
public class QueryOrderReqVO {
    private String orderNo;
    private String tradeNo;
    private String transType;
}

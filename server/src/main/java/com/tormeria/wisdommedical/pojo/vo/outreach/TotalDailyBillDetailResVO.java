/*
 * Holds one business detail row of the total daily reconciliation: the transaction date, type and
 * description, plus three amounts, all as strings, with Lombok's @Data supplying the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @description: 对总日对账业务明细
 */
@Data
public class TotalDailyBillDetailResVO {
    @ApiModelProperty(value = "交易时间", required = true)
    private String transDate;
    @ApiModelProperty(value = "交易类型", required = true)
    private String transType;

    @ApiModelProperty(value = "业务描述", required = true)
    private String businessDesc;

    @ApiModelProperty(value = "总金额", required = true)
    private String totalAmount;

    @ApiModelProperty(value = "退款金额", required = true)
    private String refundMoney;

    /**
     * No relation among totalAmount, refundMoney and actualMoney is computed or checked here, so
     * whoever fills the row must set each one.
     */
    @ApiModelProperty(value = "实际金额", required = true)
    private String actualMoney;
}

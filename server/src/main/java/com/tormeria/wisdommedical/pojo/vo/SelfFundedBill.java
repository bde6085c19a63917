/*
 * Holds one self-funded payment or refund record as a plain data object; Lombok generates
 * accessors and both constructors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SelfFundedBill {

    @ApiModelProperty("我方系统流水号")
    private String systemId;

    @ApiModelProperty("1.挂号, 2.缴费")
    private String orderType;

    @ApiModelProperty("1.支付, 2.退款")
    private String orderStatus;

    @ApiModelProperty("机构编码")
    private String organCode;

    @ApiModelProperty("机构名称")
    private String organName;

    @ApiModelProperty("支付时间")
    private String payTime;

    /**
     * Amounts and times are plain strings, so any arithmetic or date handling needs parsing first.
     */
    @ApiModelProperty("支付金额")
    private String payAmount;

    @ApiModelProperty("退款时间")
    private String returnTime;

    @ApiModelProperty("退款金额")
    private String returnAmount;
}

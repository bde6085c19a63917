/*
 * Carries the pre-confirmation result for an outpatient order, giving its status and how the total
 * fee splits between cash, personal account and fund payment.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

@Builder
@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PreConfirmRespVO {
    @ApiModelProperty(value = "门诊缴费/当日挂号 订单号", required = true)
    private String outPatientId;

    @ApiModelProperty("订单状态")
    private String ordStas;

    @ApiModelProperty("费用总额")
    private BigDecimal feeSumamt;

    @ApiModelProperty(value = "现金支付", example = "0.01")
    private BigDecimal ownPayAmt;

    @ApiModelProperty(value = "个人账户支出", example = "0.01")
    private BigDecimal psnAcctPay;

    @ApiModelProperty("医保基金支付")
    private BigDecimal fundPay;

    @ApiModelProperty("住院押金 根据下单传入计算，最大值不超过自费现金需要支付金额")
    private BigDecimal deposit;

}

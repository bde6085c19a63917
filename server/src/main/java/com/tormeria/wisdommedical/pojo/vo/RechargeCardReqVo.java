/*
 * Request body for a payment or card top-up. Lombok generates the accessors. When validation runs,
 * the five @NotBlank fields reject null, empty or whitespace-only text. The two order IDs and the
 * nested status object carry no constraints.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class RechargeCardReqVo {
    @ApiModelProperty("支付金额")
    @NotBlank(message = "支付金额不能为空")
    private String money;

    @ApiModelProperty("openId")
    @NotBlank(message = "openId不能为空")
    private String openId;

    @ApiModelProperty("患者姓名")
    @NotBlank(message = "患者姓名不能为空")
    private String patientName;

    @ApiModelProperty("就诊卡号")
    @NotBlank(message = "就诊卡号不能为空")
    private String cardNo;


    /**
     * Codes are strings ("1", "2", "3"). Nothing here makes the matching order ID required for a
     * given type.
     */
    @ApiModelProperty("充值类型 1挂号 2门诊 3就诊卡")
    @NotBlank(message = "充值类型不能为空")
    private String payType;

    @ApiModelProperty("挂号订单ID")
    private String appointmentId;

    @ApiModelProperty("门诊缴费订单ID")
    private String outPatientId;

    @ApiModelProperty("门诊支付时传入,同回调参数")
    private QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO;

}

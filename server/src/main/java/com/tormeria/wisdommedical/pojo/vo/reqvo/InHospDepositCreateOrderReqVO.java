/*
 * Carries the request for creating an inpatient deposit order: organ, channel and hospital codes,
 * patient identifiers, the inpatient and visit numbers, and the amount. Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * @Description 缴住院押金请求
 **/
@Data
public class InHospDepositCreateOrderReqVO {
    @ApiModelProperty(value = "节点编号,注意不是医院编号", required = true, example = "661")
    private String organCode;

    @ApiModelProperty(value = "渠道编号", required = true, example = "PATIENT_WX,PATIENT_IOS,PATIENT_ANDROID,MANAGER")
    private String channelCode;

    @ApiModelProperty(value = "医院编码", required = true, example = "70008")
    private String hospitalCode;

    @ApiModelProperty(value = "医院名称", required = true, example = "样本卫生所")
    private String hospitalName;

    @ApiModelProperty(value = "患者卡ID", example = "2973817")
    private String cardId;

    @ApiModelProperty(value = "用户ID", example = "2973817")
    private String userId;

    @ApiModelProperty(value = "住院号（金昌是卡号）", required = true, example = "ZY12973817")
    private String inHospNo;

    /**
     * This is the only field with a bean-validation constraint, so a blank amount is rejected when
     * validation runs. The other required=true flags only shape the Swagger documentation. The
     * amount stays a String, so its numeric format is not checked here.
     */
    @ApiModelProperty(value = "充值金额", required = true, example = "1000")
    @NotBlank(message = "充值金额不能为空")
    private String rechargeMoney;

    @ApiModelProperty(value = "就诊号（丰城查询就诊记录出参）", required = true, example = "651072")
    private String admID;

    @ApiModelProperty(value = "患者姓名", required = true)
    private String patientName;

    /**
     * These three fields carry no Swagger description and no constraint.
     */
    private String organId;
    private String patientId;
    private String visitId;
}

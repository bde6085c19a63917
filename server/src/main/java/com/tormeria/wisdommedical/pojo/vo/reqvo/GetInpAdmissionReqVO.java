/*
 * Request body for an inpatient admission lookup. Lombok @Data generates its accessors, and Bean
 * Validation rejects a blank organCode, channelCode or hospitalCode before any handler sees it.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class GetInpAdmissionReqVO {

    /**
     * The node code is a separate identifier from hospitalCode below, so the two must not be
     * swapped.
     */
    @ApiModelProperty(value = "节点编号,注意不是医院编号",required = true,example = "661")
    @NotBlank(message = "节点编号不能为空")
    private String organCode;

    @ApiModelProperty(value = "渠道编号",required = true,example = "PATIENT_WX,PATIENT_IOS,PATIENT_ANDROID,MANAGER")
    @NotBlank(message = "渠道编号不能为空")
    private String channelCode;

    @ApiModelProperty(value = "医院编码",required = true,example = "70008")
    @NotBlank(message = "医院编码")
    private String hospitalCode;

    /**
     * No constraint is set here, so a blank card number passes validation.
     */
    @ApiModelProperty(value = "就诊卡号 注：住院号为空时就诊卡号不能为空",required = true,example = "123456")
    private String cardNo;

    /**
     * The fields openId, phone and organId carry no annotations, so they are neither documented in
     * Swagger nor validated.
     */
    private String openId;

    private String phone;

    private String organId;
}

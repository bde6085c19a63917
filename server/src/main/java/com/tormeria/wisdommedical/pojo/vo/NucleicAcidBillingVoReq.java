/*
 * Request to bill a nucleic acid test at a hospital on a given date, carrying hospital, item,
 * user, patient and card details plus a channel name. Lombok's @Data supplies the accessors. When
 * bean validation runs, it rejects the request if any @NotBlank field is null, empty or whitespace
 * only.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class NucleicAcidBillingVoReq {

    @NotBlank(message = "医院code不能为空")
    private String hospitalCode;

    @NotBlank(message = "医院Id不能为空")
    private String hospitalId;

    @ApiModelProperty(value = "医院名称")
    private String hospitalName;

    /**
     * Only non-blankness is checked, so the yyyy-MM-dd format is not validated here.
     */
    @ApiModelProperty(value = "医生出诊日期yyyy-MM-dd",required = true)
    @NotBlank(message = "医生出诊日期不能为空")
    private String admDate;


    @ApiModelProperty(value = "商品类型 混采示例诊所只有混采 LS0003", required = true)
    @NotBlank(message = "商品类型不能为空")
    private String itemCode;

    @ApiModelProperty(value = "用户userId")
    @NotBlank(message = "userId不能为空")
    private String userId;

    @ApiModelProperty(value = "病人姓名")
    @NotBlank(message = "患者姓名不能为空")
    private String patientName;

    @ApiModelProperty(value = "病人卡号")
    @NotBlank(message = "患者卡号不能为空")
    private String patientCardNo;

    @ApiModelProperty(value = "病人卡id")
    @NotBlank(message = "患者卡id不能为空")
    private String cardId;

    @ApiModelProperty(value = "渠道名称")
    @NotBlank(message = "渠道名称不能为空")
    private String channelName;

    /**
     * The phone number, ID number, hospital name and authCode have no constraint and may be
     * absent.
     */
    @ApiModelProperty(value = "患者手机号")
    private String phoneNo;


    @ApiModelProperty(value = "患者身份证号")
    private String idNo;

    @ApiModelProperty(value = "患者id")
    @NotBlank(message = "患者id不可为空")
    private String patientId;

    @ApiModelProperty(value = "小程序获取 authCode")
    private String authCode;
}

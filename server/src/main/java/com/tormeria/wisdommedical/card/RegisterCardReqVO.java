/*
 * Request body for registering a visit card for a user at one institution. Its javax.validation
 * constraints are checked only when the caller triggers validation, for example with @Valid on a
 * controller parameter.
 */
package com.tormeria.wisdommedical.card;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

@Data
public class RegisterCardReqVO {
    @ApiModelProperty(value = "用户id",example = "264673457896578")
    @NotBlank
    private String userId;

    @ApiModelProperty(value = "患者姓名",example = "张三")
    @NotBlank
    private String patientName;

    @ApiModelProperty(value = "证件号",example = "110101199001010000")
    @NotBlank
    private String credNo;

    @ApiModelProperty(value = "证件类型",example = "01")
    @NotBlank
    private String credTypeCode;

    @ApiModelProperty(value = "证件名称",required = true,example = "身份证")
    @NotBlank
    private String credTypeName;

    /**
     * Has no constraint, so it may be null.
     */
    @ApiModelProperty(value = "性别")
    private Short gender;

    @ApiModelProperty(value = "联系电话",example = "13800000000")
    private String tel;

    @ApiModelProperty(value = "机构编码",example = "HID0101",required = true)
    @NotEmpty(message = "机构编码不能为空")
    private String organCode;

    @ApiModelProperty(value = "机构名称",example = "某医院",required = true)
    @NotEmpty(message = "机构名称不能为空")
    private String organName;

    @ApiModelProperty(value = "民族名称",example = "汉族")
    private String nationName;

    @ApiModelProperty(value = "民族编码",example = "01")
    private String nationCode;

    @ApiModelProperty(value = "就诊卡类型编码",example = "1602")
    private String cardTypeCode;

    @ApiModelProperty(value = "就诊卡类型名称",example = "实体卡")
    private String cardTypeName;

    @ApiModelProperty("卡号")
    private String cardNo;
}

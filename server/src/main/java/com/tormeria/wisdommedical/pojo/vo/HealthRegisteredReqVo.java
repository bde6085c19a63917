/*
 * Request body for a paid registration, bundling payment choice, patient identity, department,
 * visit date and insurance details.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class HealthRegisteredReqVo {
    /**
     * Unconstrained, so it may be absent, as may channelCode.
     */
    @ApiModelProperty(value = "预约唯一ID(本系统产生)")
    private String sysAppointmentId;
    @ApiModelProperty(value = "渠道code")
    private String channelCode;
    @ApiModelProperty(value = "支付类型 微信APP 支付：APP，小程序：JSAPI")
    @NotNull(message = "支付类型不能为空")
    private String payType;
    @ApiModelProperty(value = "支付渠道 微信：wechat，支付宝：alipay ")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;
    @ApiModelProperty(value = "小程序openid")
    @NotNull(message = "小程序openid不能为空")
    private String openId;
    @ApiModelProperty(value = "科室code")
    @NotBlank(message = "科室code不能为空")
    private String deptCode;
    @ApiModelProperty(value = "用户cardId")
    @NotBlank(message = "用户cardId不能为空")
    private String cardId;
    @ApiModelProperty(value = "医生出诊日期")
    @NotBlank(message = "医生出诊日期不能为空")
    private String admDate;
    @ApiModelProperty(value = "用户身份证号")
    @NotBlank(message = "用户身份证号不能为空")
    private String idNo;
    @ApiModelProperty(value = "医保密码")
    @NotBlank(message = "医保密码不能为空")
    private String pwd;
    /**
     * Only blank input is blocked, so codes other than 02 and 03 still pass validation.
     */
    @ApiModelProperty(value = "合同单位 02 职工医保 03 居民医保")
    @NotBlank(message = "合同单位不能为空")
    private String pactCode;
    /**
     * 医院Id
     */
    private String sysId;
}

/*
 * Carries the parameters of a WeChat login request. Lombok @Data generates the accessors, equals,
 * hashCode and toString. When the object is validated, javax.validation rejects an empty openId,
 * loginDeviceNum or channelCode, and a null subordinateType, userType or loginDeviceType.
 */
package com.garretro.api.pojo.vo;

import com.garretro.api.common.enums.LoginDeviceType;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * @description：微信登录请求参数
 */
@Data
public class WechatLoginSdyReqVo {

    @ApiModelProperty(value = "微信openId", required = true)
    @NotEmpty(message = "微信openID不能为空")
    private String openId;

    @ApiModelProperty(value = "微信绑定的手机号")
    private String phoneNum;

    @ApiModelProperty(value = "微信unionId")
    private String unionId;

    @ApiModelProperty(value = "请求来源类型：0【app】1【小程序】2【公众号】")
    @NotNull(message = "请求来源类型不能为空")
    private Short subordinateType;

    @ApiModelProperty(value = "用户类型", required = true)
    @NotNull(message = "用户类型不能为空")
    private Short userType;

    /**
     * 设备号
     */
    @ApiModelProperty(value = "登录设备号",required = true,example = "236511321231441")
    @NotEmpty(message = "登录设备号不能为空")
    private String loginDeviceNum;

    /**
     * 应用类型:BY_KFPT,HYT_KFPT,ZRYH_KFPT
     */
    @ApiModelProperty(value = "微信平台应用类型",required = true,example = "BY_KFPT,HYT_KFPT,ZRYH_KFPT")
    private String appIdType;

    /**
     * 设备类型
     */
    @ApiModelProperty(value = "登录设备类型",required = true,example = "APP")
    @NotNull(message = "登录设备类型不能为空")
    private LoginDeviceType loginDeviceType;

    /**
     * ivdata, sessionId and encrypdata are the inputs for fetching the WeChat phone number; none
     * has a validation constraint, so each may be null.
     */
    @ApiModelProperty("获取微信手机号必传参数")
    private String ivdata;

    @ApiModelProperty("获取微信手机号必传参数")
    private String sessionId;

    @ApiModelProperty("获取微信手机号必传参数")
    private String encrypdata;

    /**
     * hidden = true keeps the login IP out of the generated API documentation.
     */
    @ApiModelProperty(value = "登录IP",example = "127.0.0.1",hidden = true)
    private String headerIp;

    @ApiModelProperty(value = "渠道编号",required = true)
    @NotEmpty(message = "渠道编号不能为空")
    private String channelCode;
}

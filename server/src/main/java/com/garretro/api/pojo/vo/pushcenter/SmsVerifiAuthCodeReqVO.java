/*
 * Holds the request body for checking an SMS verification code: the key returned at send time, the
 * code, an app code, and an optional phone number that must match the number that received the
 * code. The accessors and constructors are written by hand.
 */
package com.garretro.api.pojo.vo.pushcenter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

/**
 * <b>校验短信验证码请求VO</b>
 */
@ApiModel
public class SmsVerifiAuthCodeReqVO {

    @ApiModelProperty(value = "【必填】每条短信的唯一key",example = "【必填】每条短信的唯一key，发送时会返回")
    @NotBlank(message = "短信key不能为空")
    private String authKey;

    @ApiModelProperty(value = "【必填】验证码", example = "【必填】验证码")
    @NotBlank(message = "验证码不能为空")
    private String authCode;

    /**
     * This field has no validation or API model annotation, so it is optional and left out of the
     * documented model. Only the four-argument constructor or the setter fills it.
     */
    private String appCode;

    @ApiModelProperty(value = "【选填】手机号，若填写此字段，后台则验证接收短信验证码手机号与此手机号是或否一致，不一致则返回验证失败", example = "【选填】手机号，若填写此字段，后台则验证接收短信验证码手机号与此手机号是或否一致，不一致则返回验证失败")
    private String phoneNum;

    public SmsVerifiAuthCodeReqVO() {
    }

    /**
     * The parameters run key, code, phone, appCode, which differs from field order. All are
     * strings, so swapping the last two still compiles.
     */
    public SmsVerifiAuthCodeReqVO(@NotBlank(message = "短信key不能为空") String authKey, @NotBlank(message = "验证码不能为空") String authCode, String phoneNum, String appCode) {
        this.authKey = authKey;
        this.authCode = authCode;
        this.phoneNum = phoneNum;
        this.appCode = appCode;
    }

    /**
     * This constructor leaves appCode null.
     */
    public SmsVerifiAuthCodeReqVO(@NotBlank(message = "短信key不能为空") String authKey, @NotBlank(message = "验证码不能为空") String authCode, String phoneNum) {
        this.authKey = authKey;
        this.authCode = authCode;
        this.phoneNum = phoneNum;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}

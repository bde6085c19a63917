/*
 * Holds the request body for a WeChat mini program login by phone number: identity fields, the
 * encrypted getPhoneNumber payload with its iv and session key, and optional profile data. Lombok
 * generates the accessors, both constructors, and an equals/hashCode that also compares fields
 * inherited from CloudLoginBaseReqVO.
 */
package com.garretro.api.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import javax.validation.constraints.NotEmpty;

/**
 * 微信小程序通过 getPhoneNumber 手机号登录请求 VO
 *
 * <p>appCode / openId / appIdType / encrypdata / ivdata / sessionId 为必填，unionId 等为选填。</p>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class WxMiniPhoneLoginReqVO extends CloudLoginBaseReqVO {

    @ApiModelProperty(value = "节点编码（兼容节点入参）", required = true)
    @NotEmpty(message = "appCode 不能为空")
    private String appCode;

    @ApiModelProperty(value = "微信 openId", required = true)
    @NotEmpty(message = "openId 不能为空")
    private String openId;

    @ApiModelProperty("微信 unionId")
    private String unionId;

    @ApiModelProperty(value = "微信平台应用类型", required = true)
    @NotEmpty(message = "appIdType 不能为空")
    private String appIdType;

    @ApiModelProperty("所属类型：0【APP】1【小程序】2【公众号】")
    private Short subordinateType;

    @ApiModelProperty(value = "微信 getPhoneNumber 返回 encryptedData", required = true)
    @NotEmpty(message = "encrypdata 不能为空")
    private String encrypdata;

    @ApiModelProperty(value = "微信 getPhoneNumber 返回 iv", required = true)
    @NotEmpty(message = "ivdata 不能为空")
    private String ivdata;

    /**
     * Despite its name, this field carries the session key that the encrypted data and iv belong
     * to.
     */
    @ApiModelProperty(value = "session_key（前端字段名 sessionId）", required = true)
    @NotEmpty(message = "sessionId 不能为空")
    private String sessionId;

    @ApiModelProperty("用户类型（患者端可传 0）")
    private Short userType;

    @ApiModelProperty("微信昵称（可选）")
    private String nickname;

    @ApiModelProperty("微信头像URL（可选）")
    private String headimg;
}

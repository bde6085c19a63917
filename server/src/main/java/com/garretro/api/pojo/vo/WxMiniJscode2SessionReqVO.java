/*
 * Request carrying the code from wx.login and the app id type. Once the object is validated,
 * @NotEmpty rejects either field when it is null or empty. Lombok adds the accessors, a
 * no-argument constructor and an all-fields constructor.
 */
package com.garretro.api.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import javax.validation.constraints.NotEmpty;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WxMiniJscode2SessionReqVO {
    @ApiModelProperty(value = "wx.login 返回的 code", required = true)
    @NotEmpty(message = "code 不能为空")
    private String code;
    @ApiModelProperty(value = "微信平台应用类型，与 uc_wx_applet_config.appIdType 一致", required = true)
    @NotEmpty(message = "appIdType 不能为空")
    private String appIdType;

    /**
     * Optional with no default, so it stays null when omitted; its documented values are 0, 1 and
     * 2.
     */
    @ApiModelProperty(value = "所属类型：0【APP】1【小程序】2【公众号】")
    private Short subordinateType;
}

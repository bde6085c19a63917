/*
 * Carries a patient's card number, name and ID-document number to the WeChat mini program, with
 * Lombok generating accessors and value equality.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 开单患者信息 返回给<code>微信端小程序</code>
 *
 */
@Data
@EqualsAndHashCode
public class WxPayPatientVo {

    /**
     * 卡号
     */
    @ApiModelProperty(value = "卡号")
    private String patCardNo;

    /**
     * 患者姓名
     */
    @ApiModelProperty(value = "患者姓名")
    private String patName;

    /**
     * ID-document number, kept as a String so leading zeros and letters survive.
     */
    @ApiModelProperty(value = "证件号码")
    private String patIDNo;
}

/*
 * Carries the input for querying an outpatient payment: order and hospital identifiers, the client
 * channel, the payment type and channel, the charge items and the registration serial number.
 * Lombok's @Data generates the accessors, equals, hashCode and toString, and the four constrained
 * fields are checked only when a caller validates the object.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description 查询门诊缴费信息入参
 */
@Data
public class QueryOutPatientPayStatusReqVO {

    @ApiModelProperty(value = "门诊缴费订单号")
    private String outPatientId;

    @ApiModelProperty(value = "医院名称")
    private String hospitalName;

    @ApiModelProperty(value = "渠道code：PATIENT_WX,用户端小程序;PATIENT_IOS,用户端IOS;PATIENT_ANDROID,用户端Android;MANAGER,管理端;DOCTOR_IOS,医生端IOS;DOCTOR_ANDROID,医生端Android.",  example ="PATIENT_WX")
    private String channelCode;

    @ApiModelProperty(value = "支付类型 微信APP 支付：APP，小程序：JSAPI")
    @NotNull(message = "支付类型不能为空")
    private String payType;

    @ApiModelProperty(value = "支付渠道 微信：wechat，支付宝：alipay")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;

    @ApiModelProperty(value = "收费项目")
    @NotNull(message = "收费项目不能为空")
    private List<PayItemResItems> payItemResItemsList;

    @ApiModelProperty(value = "挂号流水号")
    @NotBlank(message = "挂号流水号不能为空")
    private String clinicNo;

    private String sysId;
}

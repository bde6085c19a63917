/*
 * Carries one appointment order row for a list response, serialized by Jackson, with Lombok @Data
 * generating accessors, equals/hashCode and toString and Swagger annotations documenting each
 * field. Every field but createTime is a plain value.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalAppointment.res;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

@Data
@Api("订单列表集合")
public class MedicalAppointmentInfoListRes {

    private int id;

    @ApiModelProperty(value = "复印内容")
    private String packageContent;

    @ApiModelProperty(value = "住院号")
    private String inpatientNo;

    @ApiModelProperty(value = "订单号")
    private String orderNumber;

    @ApiModelProperty(value = "生成时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;

    @ApiModelProperty(value = "病人姓名")
    private String patientName;

    @ApiModelProperty(value = "患者联系方式")
    private String patientPhone;

    @ApiModelProperty(value = "预约方式 预约信息")
    private String appointmentMethod;

    @ApiModelProperty(value = "复印费用")
    private String orderPayAmount;

    @ApiModelProperty(value = "订单状态 1:待审核  2:待支付  3:待发货  4:待自提  5:已完成  6:已取消  7:审核未通过")
    private String orderStatus;

    @ApiModelProperty(value = "订单支付时间", position = 23)
    @JsonIgnore
    private String orderPayTime;

    @ApiModelProperty(value = "订单过期时间戳")
    private String orderExpirationTime;
}

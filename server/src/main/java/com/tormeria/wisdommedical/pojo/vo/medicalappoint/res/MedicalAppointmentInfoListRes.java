/*
 * One row of an appointment order list sent to clients: Lombok @Data generates the accessors, and
 * the Jackson annotations control how the two time fields appear in JSON.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalappoint.res;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

@Api("订单列表集合")
@Data
public class MedicalAppointmentInfoListRes {

    /**
     * This is a primitive int, so an id that is never set reads as 0 rather than null.
     */
    private int id;

    @ApiModelProperty("复印内容")
    private String packageContent;

    @ApiModelProperty("住院号")
    private String inpatientNo;

    @ApiModelProperty("订单号")
    private String orderNumber;

    /**
     * Jackson writes this Date as year-month-day hours:minutes:seconds text in the GMT+8 zone, not
     * as an epoch number.
     */
    @ApiModelProperty("生成时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;

    @ApiModelProperty("病人姓名")
    private String patientName;

    @ApiModelProperty("患者联系方式")
    private String patientPhone;

    @ApiModelProperty("预约方式 预约信息")
    private String appointmentMethod;

    @ApiModelProperty("复印总费用")
    private String orderPayAmount;

    @ApiModelProperty("复印费用")
    private String copyFee;

    @ApiModelProperty("复印页数")
    private Integer copyPages;

    @ApiModelProperty("快递费用")
    private String expressFee;

    @ApiModelProperty("订单状态 1:待审核  2:待支付  3:待发货  4:待自提  5:已完成  6:已取消  7:审核未通过")
    private String orderStatus;

    @ApiModelProperty(value = "订单支付时间", position = 23)
    @JsonIgnore
    private String orderPayTime;

    @ApiModelProperty("订单过期时间戳")
    private String orderExpirationTime;

    @ApiModelProperty("申请医院")
    private String hospitalName;

    @ApiModelProperty("住院科室")
    private String inpatientDept;

    @ApiModelProperty("患者身份证号码")
    private String patientIdCard;

}

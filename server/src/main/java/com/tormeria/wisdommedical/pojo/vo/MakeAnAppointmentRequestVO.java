/*
 * Holds what a client sends to book an appointment: a pre-registration number for the slot, plus
 * the slot's department, doctor, location, sequence number, times, level, fee and an order number.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class MakeAnAppointmentRequestVO {

	@ApiModelProperty(value = "预约唯一号")
	private String preRegNo;

	@ApiModelProperty(value = "科室名称")
	private String deptName;

	@ApiModelProperty(value = "医生名称")
	private String doctorName;

	@ApiModelProperty(value = "科室位置描述")
	private String deptLocDesc;

	@ApiModelProperty(value = "看诊序号")
	private String seeNo;

	/**
	 * Start and end times are plain strings, and this class checks no format or order on them.
	 */
	@ApiModelProperty(value = "开始时间")
	private String begTime;

	@ApiModelProperty(value = "结束时间")
	private String endTime;

	@ApiModelProperty(value = "号别")
	private String levelName;

	@ApiModelProperty(value = "费用")
	private String regFee;

	@ApiModelProperty(value = "订单号")
	private String orderNo;
}

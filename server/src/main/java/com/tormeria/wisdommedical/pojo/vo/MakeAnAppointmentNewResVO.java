/*
 * Carries the result of a completed appointment booking back to the caller: registration serial
 * number, invoice, session, department and location, doctor, visit sequence number and visit
 * count, all as strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; the Swagger labels only document the
 * API.
 */
@Data
public class MakeAnAppointmentNewResVO {

	@ApiModelProperty(value = "挂号流水号")
	private String registerSn;

	@ApiModelProperty(value = "发票号")
	private String invoiceNo;

	@ApiModelProperty(value = "午别")
	private String amPm;

	@ApiModelProperty(value = "科室名称")
	private String deptName;

	@ApiModelProperty(value = "科室位置描述")
	private String deptLocDesc;

	@ApiModelProperty(value = "医生名称")
	private String doctorName;

	@ApiModelProperty(value = "看诊序号")
	private String seeNo;

	@ApiModelProperty(value = "就诊次数")
	private String times;
}

/*
 * Admin request to pass an appointment by its number, with an unparsed admission-time string and a
 * remark; it declares no validation constraints.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class AdminPassHospitalAppointmentReqVo {

    @ApiModelProperty(value = "预约编号")
    private String appointmentId;

    @ApiModelProperty("入院时间")
    private String inHospitalTime;

    @ApiModelProperty(value = "备注")
    private String remark;
}

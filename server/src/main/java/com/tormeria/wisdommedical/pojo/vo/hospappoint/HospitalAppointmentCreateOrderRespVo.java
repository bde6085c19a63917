/*
 * Holds the summary returned after an admission appointment order is created. It has no validation
 * constraints, and Lombok @Data generates its accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class HospitalAppointmentCreateOrderRespVo {

    @ApiModelProperty("患者姓名")
    private String patientName;

    @ApiModelProperty("患者性别")
    private String patientSex;

    /**
     * Age and the appointment time are plain Strings, so their format depends on the code that
     * fills them.
     */
    @ApiModelProperty("患者年龄")
    private String patientAge;

    @ApiModelProperty("预约科室code")
    private String deptCode;

    @ApiModelProperty("预约科室名称")
    private String deptName;

    @ApiModelProperty("预约医院code")
    private String hospitalCode;

    @ApiModelProperty("预约医院名称")
    private String hospitalName;

    @ApiModelProperty("预约时间")
    private String appointmentTime;

}

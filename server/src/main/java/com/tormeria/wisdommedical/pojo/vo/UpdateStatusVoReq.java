/*
 * Lombok-backed request holder with appointment ID, sysId and payType strings, plus a nullable
 * Boolean named bool.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class UpdateStatusVoReq {

    //预约唯一ID(本系统产生)
    @ApiModelProperty(value = "预约唯一ID(本系统产生)")
    private String sysAppointmentId;
    private String sysId;
    private Boolean bool;
    private String payType;

}

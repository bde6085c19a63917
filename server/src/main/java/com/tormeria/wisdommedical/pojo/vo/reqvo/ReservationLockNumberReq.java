/*
 * Holds the input for locking or cancelling an appointment slot, identified by department,
 * optional doctor, half-day period, schedule date, time point and schedule ID. Lombok's @Data
 * supplies the accessors, and no field carries a validation constraint, so the numeric-looking
 * codes such as noonId and type are plain strings that reach the handler unchecked.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@ApiModel(value = "预约挂号锁号入参", description = "预约挂号锁号入参")
public class ReservationLockNumberReq {

    @ApiModelProperty(value = "科室编号", example = "1001")
    private String deptCode;

    @ApiModelProperty(value = "医生编号 可为空", example = "")
    private String doctCode;

    @ApiModelProperty(value = "1 上午 2 下午 3夜班", example = "1")
    private String noonId;

    @ApiModelProperty(value = "排班时间", example = "2021-10-21")
    private String date;

    @ApiModelProperty(value = "排班时间点", example = "08:00")
    private String timePoint;

    @ApiModelProperty(value = "排班ID", example = "21930")
    private String scheamID;

    @ApiModelProperty(value = "1 锁号 2 取消锁号", example = "2")
    private String type;

    @ApiModelProperty(value = "看诊序号 仅限取消锁号是使用", example = "2")
    private String seeNo;
}

/*
 * Schedule slot query request naming hospital, date, department, doctor and slot status, plus
 * operator code and time; Lombok @Data generates the accessors.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Unlike the department and doctor queries, the department field here is lowercase deptCode, and
 * no field is labelled optional.
 */
@Data
public class GetScheduleSourceReqDTO {
    /**
     * 院区编码
     */
    @ApiModelProperty(value = "院区编码")
    private String hospitalCode;
    /**
     * 日期
     */
    @ApiModelProperty(value = "日期")
    private String schDate;
    /**
     * 排班科室编码
     */
    @ApiModelProperty(value = "排班科室编码")
    private String deptCode;
    /**
     * 排班医生工号
     */
    @ApiModelProperty(value = "排班医生工号")
    private String doctorId;
    /**
     * 号源状态
     */
    @ApiModelProperty(value = "号源状态")
    private String visit;
    /**
     * 操作工号
     */
    @ApiModelProperty(value = "操作工号")
    private String operCode;
    /**
     * 操作时间
     */
    @ApiModelProperty(value = "操作时间")
    private String operTime;


}

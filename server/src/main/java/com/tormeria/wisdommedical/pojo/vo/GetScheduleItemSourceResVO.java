/*
 * Describes one schedule entry for a date and half-day with its department, doctor, number level,
 * counts and fee, all kept as Strings, plus its nested time-slot entries. Lombok's @Data generates
 * the accessors and equality, and Swagger reads the annotations.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class GetScheduleItemSourceResVO {
    @ApiModelProperty(value = "排班日期")
    private String schDate;
    @ApiModelProperty(value = "午别标志")
    private String amPmFlag;
    @ApiModelProperty(value = "科室编码")
    private String deptCode;
    @ApiModelProperty(value = "科室名称")
    private String deptName;
    @ApiModelProperty(value = "医生工号")
    private String doctorId;
    @ApiModelProperty(value = "医生姓名")
    private String doctorName;
    @ApiModelProperty(value = "当前序号")
    private String regNum;
    @ApiModelProperty(value = "号别编码")
    private String levelCode;
    @ApiModelProperty(value = "号别")
    private String levelName;
    /**
     * Counts and fee are Strings, so callers must parse them before any arithmetic, such as total
     * minus leftNum.
     */
    @ApiModelProperty(value = "总号数")
    private String total;
    @ApiModelProperty(value = "剩余号")
    private String leftNum;
    @ApiModelProperty(value = "费用")
    private String regFee;
    @ApiModelProperty(value = "TimeQuas")
    private List<GetScheduleTimeQuaSourceResVO> getScheduleTimeQuaSourceResVOS;
}

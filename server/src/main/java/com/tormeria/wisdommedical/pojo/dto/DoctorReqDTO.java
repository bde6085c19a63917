/*
 * Doctor query request with the same fields as the department query: hospital, an optional
 * department and date filter, and operator code and time.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Every field is a String, so the schedule date arrives unparsed.
 */
@Data
public class DoctorReqDTO {
    /**
     * 院区编码
     */
    @ApiModelProperty(value = "院区编码")
    private String hospitalCode;

    /**
     * 科室编码，未填返回所有
     */
    @ApiModelProperty(value = "科室编码，未填返回所有")
    private String DeptCode;

    /**
     * 排班日期, yyyy-mm-dd, 未填返回所有
     */
    @ApiModelProperty(value = "排班日期,yyyy-mm-dd，未填返回所有")
    private String schDate;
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

/*
 * Department query request holding hospital, department and schedule date filters plus operator
 * code and time, all as Lombok-generated string properties.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * The labels say an empty department code or date returns everything; this class only stores the
 * values and checks none of them.
 */
@Data
public class DeptReqDTO {

    /**
     * 院区编码
     */
    @ApiModelProperty(value = "院区编码")
    private String hospitalCode;
    /**
     * 大科代码，未填返回所有
     */
    @ApiModelProperty(value = "大科代码，未填返回所有")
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

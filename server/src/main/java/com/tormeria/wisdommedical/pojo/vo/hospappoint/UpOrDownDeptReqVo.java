/*
 * Request body that switches a department, identified by its code, online or offline.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 科室上下线req对象
 */
@Data
public class UpOrDownDeptReqVo {
    private String deptCode;
    @ApiModelProperty(value = "0:下线  1:上线")
    private String upStatus;
}

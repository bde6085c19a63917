/*
 * Names a department and sets it offline ("0") or online ("1").
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class UpOrDownDeptReqVo {
    private String deptCode;
    @ApiModelProperty("0:下线  1:上线")
    private String upStatus;

}

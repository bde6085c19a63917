/*
 * Request body for a doctor schedule query that adds a department type, 1 ordinary or 2 expert, to
 * the inherited schedule fields.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class GetDoctorSchedulePackingVoReq extends GetDoctorScheduleVoReq {

    /**
     * 科室类型 1 普通  2 专家
     */
    @NotBlank(message = "科室类型不能为空")
    @ApiModelProperty(value = "科室类型 1 普通  2 专家")
    private String deptType;
}

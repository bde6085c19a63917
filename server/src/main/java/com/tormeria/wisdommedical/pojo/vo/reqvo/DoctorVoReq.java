/*
 * Request body pairing an organization id with a list of doctor codes, with Lombok generating the
 * accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class DoctorVoReq {
    @ApiModelProperty("机构id")
    private Long organId;

    @ApiModelProperty("医生code集合")
    private List<String> emplCodeList;
}

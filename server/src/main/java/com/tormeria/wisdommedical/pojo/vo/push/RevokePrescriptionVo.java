/*
 * Carries only the number of the prescription to revoke, with no validation constraint on it.
 */
package com.tormeria.wisdommedical.pojo.vo.push;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@ApiModel("撤销处方参数")
public class RevokePrescriptionVo {

    @ApiModelProperty("处方号")
    private String presNo;
}

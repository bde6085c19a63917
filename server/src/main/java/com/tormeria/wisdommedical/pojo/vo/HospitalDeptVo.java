/*
 * Describes one second-level registration department by code and name, with a flag for a previous
 * visit; Lombok supplies accessors, a builder and both constructors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ApiModel("挂号二级科室vo")
@Data
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class HospitalDeptVo {

    @ApiModelProperty(value = "医院科室code")
    private String hospitalDepCode;

    @ApiModelProperty(value = "医院科室名称")
    private String hospitalDepName;

    /**
     * As a primitive int, it defaults to 0, meaning not visited, when it is never set.
     */
    @ApiModelProperty(value = "是否曾就诊, 0代表未曾就诊， 1代表曾就诊")
    private int visiting;

}

/*
 * Holds one department entry: code, name, registration number, address and fee, all as strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class GetHisDeptItem {


    /**
     * 医院科室code
     */
    @ApiModelProperty(value="医院科室code")
    private String depCode;

    /**
     * 医院科室名称
     */
    @ApiModelProperty(value="医院科室名称")
    private String depName;


    /**
     * 挂号编号
     */
    @ApiModelProperty(value="挂号编号")
    private String clinicNo;


    /**
     * 科室地址
     */
    @ApiModelProperty(value="科室地址")
    private String deptAddress;


    /**
     * 挂号费用
     */
    @ApiModelProperty(value="挂号费用")
    private String payAmount;
}

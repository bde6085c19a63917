/*
 * Holds one row of a department-or-doctor search result, with department and doctor fields side by
 * side, and showType tells the front end which kind the row is: 1 for a department, 2 for a
 * doctor.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("搜索科室或医生vo")
public class HospitalDeptOrDoctorVo {
    /**
     * 医院科室
     */
    @ApiModelProperty(value = "医院科室code")
    private String hospitalDepCode;

    /**
     * 医院科室名称
     */
    @ApiModelProperty(value = "医院科室名称")
    private String hospitalDepName;

    /**
     * 一级科室代码
     */
    @ApiModelProperty(value = "一级科室code")
    private String firstDeptCode;


    /**
     * 所属医院code
     */
    private String hospitalAreaCode;

    /**
     * 是否曾就诊, 0代表未曾就诊， 1代表曾就诊
     */
    @ApiModelProperty(value = "是否曾就诊, 0代表未曾就诊， 1代表曾就诊")
    private int visiting;

    /**
     * 一级科室id
     */
    private String firstDeptId;

    /**
     * 医生code
     */
    @ApiModelProperty(value = "医生code")
    private String doctorCode;

    /**
     * 医生姓名
     */
    @ApiModelProperty(value = "医生姓名")
    private String doctorName;

    /**
     * 前端展示类型标识 1科室 2医生
     */
    @ApiModelProperty(value = "前端展示类型标识 1科室 2医生")
    private String showType;




}

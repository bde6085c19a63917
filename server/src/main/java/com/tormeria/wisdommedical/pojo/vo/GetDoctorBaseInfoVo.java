/*
 * Carries a doctor's base profile as a flat set of String fields, each labelled for Swagger
 * documentation by its @ApiModelProperty text. Lombok's @Data generates the getters, setters,
 * equals, hashCode and toString, so the class holds no logic of its own.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class GetDoctorBaseInfoVo {
    @ApiModelProperty(value = "联系电话")
    private String contactMobile;

    @ApiModelProperty(value = "性别")
    private String gender;
    @ApiModelProperty(value = "身份证号")
    private String credNo;

    @ApiModelProperty(value = "手机号")
    private String registerMobile;

    @ApiModelProperty(value = "特长")
    private String speciality;

    @ApiModelProperty(value = "医生类型")
    private String credType;
    @ApiModelProperty(value = "姓名")
    private String name;
    @ApiModelProperty(value = "医院id")
    private String organId;

    @ApiModelProperty(value = "主键")
    private String id;

    @ApiModelProperty(value = "头像")
    private String headPortrait;

    @ApiModelProperty(value = "工号")
    private String emplCode;
    @ApiModelProperty(value = "医院名称")
    private String hospitalName;

    /**
     * The title is held twice, as a code here and as a display name in regTitelName, and nothing
     * in this class checks that the two agree.
     */
    @ApiModelProperty(value = "医生职称编码")
    private String regTitelCode;

    @ApiModelProperty(value = "医生职称")
    private String regTitelName;

    @ApiModelProperty(value = "科室编码")
    private String deptCode;

    @ApiModelProperty(value = "科室名称")
    private String deptName;
}

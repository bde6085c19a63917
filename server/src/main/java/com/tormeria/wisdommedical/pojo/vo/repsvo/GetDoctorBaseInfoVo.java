/*
 * Response view of a doctor's base profile, covering contact and identity details, title,
 * department and hospital. Every field is a String and is documented for Swagger through
 * @ApiModelProperty. Two phone fields are kept apart, contactMobile and registerMobile.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class GetDoctorBaseInfoVo {

    /**
     * 联系电话
     */
    @ApiModelProperty(value = "联系电话")
    private String contactMobile;

    /**
     * 性别
     */
    @ApiModelProperty(value = "性别")
    private String gender;

    /**
     * 身份证号
     */
    @ApiModelProperty(value = "身份证号")
    private String credNo;

    /**
     * 手机号
     */
    @ApiModelProperty(value = "手机号")
    private String registerMobile;

    /**
     * 特长
     */
    @ApiModelProperty(value = "特长")
    private String speciality;

    /**
     * 医生类型
     */
    @ApiModelProperty(value = "医生类型")
    private String credType;

    /**
     * 姓名
     */
    @ApiModelProperty(value = "姓名")
    private String name;

    /**
     * 医院id
     */
    @ApiModelProperty(value = "医院id")
    private String organId;

    /**
     * 主键
     */
    @ApiModelProperty(value = "主键")
    private String id;

    /**
     * 头像
     */
    @ApiModelProperty(value = "头像")
    private String headPortrait;

    /**
     * 工号
     */
    @ApiModelProperty(value = "工号")
    private String emplCode;

    /**
     * 医院名称
     */
    @ApiModelProperty(value = "医院名称")
    private String hospitalName;

    /**
     * 医生职称编码
     */
    @ApiModelProperty(value = "医生职称编码")
    private String regTitelCode;

    /**
     * 医生职称
     */
    @ApiModelProperty(value = "医生职称")
    private String regTitelName;

    /**
     * 科室编码
     */
    @ApiModelProperty(value = "科室编码")
    private String deptCode;

    /**
     * 科室名称
     */
    @ApiModelProperty(value = "科室名称")
    private String deptName;
}

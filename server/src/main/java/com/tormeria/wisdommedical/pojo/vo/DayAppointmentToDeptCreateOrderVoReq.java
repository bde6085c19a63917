/*
 * Carries the request to create a department appointment order for a given visit date. Fields
 * marked @NotBlank are rejected when null, empty or whitespace-only, but only when a caller runs
 * Bean Validation on this object, for example through @Valid. The other fields may be absent.
 * Lombok @Data generates the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * The date, the fee and the identifiers stay plain strings, so nothing here parses them. A date
 * that is not in yyyy-MM-dd form still passes, as long as it is not blank.
 */
@Data
public class DayAppointmentToDeptCreateOrderVoReq {


    /**
     * 医院code
     */
    @NotBlank(message = "医院code不能为空")
    private String hospitalCode;


    /**
     * 医院编号
     */
    @NotBlank(message = "医院Id不能为空")
    private String hospitalId;


    /**
     * 医生出诊日期yyyy-MM-dd
     */
    @ApiModelProperty(value="医生出诊日期yyyy-MM-dd", required = true)
    @NotBlank(message = "医生出诊日期不能为空")
    private String admDate;


    /**
     * 科室code
     */
    @ApiModelProperty(value="科室代码", required = true)
    @NotBlank(message = "科室code不能为空")
    private String deptCode;

    /**
     * 科室名称
     */
    @ApiModelProperty(value="科室名称", required = true)
    private String deptName;


    /**
     * 科室地址
     */
    @ApiModelProperty(value="科室地址")
    private String deptAddress;


    /**
     * 挂号编号
     */
    @ApiModelProperty(value="挂号编号")
    private String clinicNo;

    /**
     * 挂号费用
     */
    @ApiModelProperty(value="挂号费用")
    private String payAmount;


    /**
     * 用户userId
     */
    @ApiModelProperty(value="用户userId")
    @NotBlank(message = "用户userId不能为空")
    private String userId;


    /**
     * 病人卡号
     */
    @ApiModelProperty(value="病人卡号")
    @NotBlank(message = "患者卡号不能为空")
    private String patientCardNo;

    /**
     * 病人卡id
     */
    @ApiModelProperty(value="病人卡id")
    @NotBlank(message = "患者卡id不能为空")
    private String cardId;

    /**
     * 渠道名称
     */
    @ApiModelProperty(value="渠道名称")
    @NotBlank(message = "渠道名称不能为空")
    private String channelName;


}

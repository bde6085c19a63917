/*
 * Holds the parameters for opening a patient's record view. It carries the operator, patient
 * identifiers, visit, branch and department codes, and page display flags, with Lombok generating
 * the accessors. Several identifier strings take the text "0" when the patient has none, and the
 * numeric fields follow fixed code lists.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class PatientViewReqVO {

    @ApiModelProperty(value = "操作员工号，医院内部执行此调阅操作的操作人员职工工号",required = true)
    private String operatorId;

    @ApiModelProperty(value = "患者证件号，患者证件号（如没有则传0），默认为身份证号码")
    private String patientIdCard;

    /**
     * As a primitive int this can never be null: if it is not set it stays 0, which matches none
     * of the three listed visit categories.
     */
    @ApiModelProperty(value = "就诊类别（1 门急诊，2 住院，3 体检）",required = true)
    private int visitType;

    @ApiModelProperty(value = "患者patid，HIS中患者id（patid），在医院内部该患者标识符，此标示符会关联就诊类别，没有则传0")
    private String patientPatid;

    @ApiModelProperty(value = "就诊流水号，门诊号/住院号",required = true)
    private String visitSerialNumber;

    @ApiModelProperty(value = "医保卡号，没有则传0")
    private String medicalInsuranceCardNumber;

    @ApiModelProperty(value = "院内卡号，没有则传0")
    private String hospitalCardNumber;

    @ApiModelProperty(value = "病历号，门诊住院号（门诊患者传门诊号，住院患者传住院号），没有则传0，此标示符会关联就诊类别（jzlb），传递时请注意")
    private String medicalRecordNumber;

    @ApiModelProperty(value = "模块号，单独模块的唯一编号，调整个系统就传-1，调单独模块按照模块编号字典传，详情见表 3.1，必传",required = true)
    private String moduleNumber;

    @ApiModelProperty(value = "分院编码，调用患者就诊的分院编码，必传",required = true)
    private String branchCode;

    /**
     * If this field is not set it defaults to 0, which means an adult, not the -1 that marks no
     * value.
     */
    @ApiModelProperty(value = "婴儿序号，区分大人和婴儿的编号，大人为0，婴儿为大于0的自然数。没有则传-1")
    private int babySerialNumber;

    @ApiModelProperty(value = "医生科室代码，调用医生当前所在科室代码，必传",required = true)
    private String doctorDepartmentCode;

    @ApiModelProperty(value = "客户端编号，调用方系统名称，详情见表 3.2，必传",required = true)
    private String clientCode;

    /**
     * Each of the three display flags is a primitive int, so a flag that is never set stays 0 and
     * hides its part of the page.
     */
    @ApiModelProperty(value = "系统标题栏，是否显示页面标题栏，1显示，0不显示")
    private int showPageTitleBar;

    @ApiModelProperty(value = "显示患者基本信息，是否显示患者基本信息，1显示，0不显示")
    private int showPatientBasicInfo;


    @ApiModelProperty(value = "历次就诊时间轴，是否显示历次就诊记录时间轴，1显示，0不显示")
    private int showPastVisitsTimeline;

    @ApiModelProperty(value = "患者id")
    private String patientId;

}

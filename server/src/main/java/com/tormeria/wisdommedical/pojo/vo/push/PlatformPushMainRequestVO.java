/*
 * Holds a whole prescription that the HIS pushes through the platform. It carries the prescription
 * number, channel, patient identity, prescribing department and doctor, auditing pharmacist, and
 * totals, plus two nested lists: diagnoses as PlatformPushMainDiseaseRequestVO and drug lines as
 * PlatformPushMainDrugListRequestVO. Dates, amounts and flags are plain strings, and the code
 * applies no format check to them.
 */
package com.tormeria.wisdommedical.pojo.vo.push;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

import javax.validation.constraints.NotBlank;

@ApiModel("HIS通过平台提供文档传入的处方对象")
@Getter
@Setter
public class PlatformPushMainRequestVO {

    /**
     * 处方号
     */
    @NotBlank(message = "处方号不能为空")
    @ApiModelProperty("处方号")
    private String presNo;

    /**
     * 渠道id
     */
    @NotBlank(message = "渠道id不能为空")
    @ApiModelProperty("渠道id")
    private String channelId;

    /**
     * 三方患者id
     */
    @ApiModelProperty("第三方患者id")
    private String threePatientId;

    /**
     * 患者姓名
     */
    @ApiModelProperty("患者姓名")
    private String patientName;

    /**
     * 患者电话
     */
    @ApiModelProperty("患者电话")
    private String patientPhone;

    /**
     * 患者身份证
     */
    @NotBlank(message = "患者身份证不能为空")
    @ApiModelProperty("患者身份证")
    private String patientIDCard;

    /**
     * 患者性别
     */
    @ApiModelProperty("患者性别")
    private Integer patientSex;

    /**
     * 患者生日
     */
    @ApiModelProperty("患者生日 yyyy-MM-dd")
    private String patientBirthDay;

    /**
     * 患者年龄
     */
    @ApiModelProperty("患者年龄")
    private Integer patientAge;

    /**
     * 患者就诊卡
     */
    @ApiModelProperty("患者就诊卡号")
    private String patientVisitNo;

    /**
     * 患者病例号
     */
    @ApiModelProperty("患者病例号")
    private String patientMedicalRecordNo;

    /**
     * The total amount is a free string, and nothing here ties it to the drug lines' totalPrice
     * values.
     */
    @ApiModelProperty("医嘱总金额")
    private String totalMoney;

    @ApiModelProperty("医嘱备注说明")
    private String description;

    /**
     * The department code and name are separate, unvalidated strings, so either may arrive without
     * the other.
     */
    @ApiModelProperty("开方科室编码")
    private String deptCode;

    @ApiModelProperty("开方科室名称")
    private String deptName;

    /**
     * The doctor's phone, name and code below are each optional, and no field requires that one of
     * them is present.
     */
    @ApiModelProperty("开方医生手机号")
    private String doctorPhone;

    @ApiModelProperty("开方医生姓名")
    private String doctorName;

    @ApiModelProperty("开方医生code")
    private String doctorCode;

    /**
     * 开方医生签名图片网址
     */
    @ApiModelProperty("开方医生签名图片网址")
    private String doctorCaSign;

    /**
     * 审方药师姓名
     */
    @ApiModelProperty("审方药师姓名")
    private String auditDoctorName;

    /**
     * 审方药师编码
     */
    @ApiModelProperty("审核药师code")
    private String auditDoctorCode;

    /**
     * 处方开具时间
     */
    @ApiModelProperty("开具处方的时间")
    private String createTime;

    /**
     * 处方医保备案号
     */
    @ApiModelProperty("处方医保备案号")
    private String recipeRecordNo;

    /**
     * 处方类型
     */
    @ApiModelProperty("处方类型 1 西药 2 中药")
    private Integer mainType;

    /**
     * 处方有效期
     */
    @ApiModelProperty("处方有效期")
    private String effectiveTime;

    /**
     * 是否经过合理用药
     */
    @ApiModelProperty("是否经过合理用药")
    private String rationalFlag;

    /**
     * 审核药师签名图片网址
     */
    @ApiModelProperty("审核药师签名图片网址")
    private String pharmacistSignUrl;

    /**
     * 患者诊断
     */
    @ApiModelProperty("诊断列表")
    private List<PlatformPushMainDiseaseRequestVO> diseaseInfo;

    @ApiModelProperty("药品集合")
    private List<PlatformPushMainDrugListRequestVO> drugData;

    /**
     * 药房id
     */
    @ApiModelProperty("药房Id")
    private String storeId;
}

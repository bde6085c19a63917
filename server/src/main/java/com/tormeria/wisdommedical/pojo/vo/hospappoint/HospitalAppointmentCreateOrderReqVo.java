/*
 * Carries what a client submits to create a hospital admission appointment order. Swagger
 * annotations describe each field for the generated API docs, and Bean Validation constraints are
 * checked whenever the object is validated. Lombok @Data generates getters, setters, equals,
 * hashCode and toString. Every field is a String, and all but two carry @NotBlank, so a null,
 * empty or whitespace-only value fails validation with that field's message.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class HospitalAppointmentCreateOrderReqVo {

    @ApiModelProperty(value = "医院code", required = true)
    @NotBlank(message = "医院code不能为空")
    private String hospitalCode;

    @ApiModelProperty(value = "医院名称", required = true)
    @NotBlank(message = "医院名称不能为空")
    private String hospitalName;

    @ApiModelProperty(value = "患者姓名", required = true)
    @NotBlank(message = "患者姓名不能为空")
    private String patientName;

    @ApiModelProperty(value = "患者身份证号", required = true)
    @NotBlank(message = "患者身份证号不能为空")
    private String patientIdCard;

    @ApiModelProperty(value = "患者就诊卡号", required = true)
    @NotBlank(message = "患者就诊卡号不能为空")
    private String patientCardNo;

    @ApiModelProperty(value = "患者联系方式", required = true)
    @NotBlank(message = "患者联系方式不能为空")
    private String patientPhone;

    @ApiModelProperty(value = "地址", required = true)
    @NotBlank(message = "地址不能为空")
    private String patientAddress;

    /**
     * Optional, with no constraint, so it may be null or blank; only the coarse address above is
     * required.
     */
    @ApiModelProperty("详细地址")
    private String patientAddressDetail;

    @ApiModelProperty(value = "诊断", required = true)
    @NotBlank(message = "诊断不能为空")
    private String diagnosis;

    @ApiModelProperty(value = "申请科室code", required = true)
    @NotBlank(message = "申请科室code不能为空")
    private String deptCode;

    @ApiModelProperty(value = "申请科室名称", required = true)
    @NotBlank(message = "申请科室名称不能为空")
    private String deptName;

    /**
     * Only non-blankness is checked here, so a value that does not match yyyy-MM-dd still passes
     * validation.
     */
    @ApiModelProperty(value = "期望入院时间 格式:yyyy-MM-dd", required = true)
    @NotBlank(message = "期望入院时间不能为空")
    private String expectHospitalTime;

    /**
     * Optional and unconstrained, so it may be null or blank.
     */
    @ApiModelProperty("就诊记录凭证")
    private String medicalVoucher;

    @ApiModelProperty(value = "联系人姓名", required = true)
    @NotBlank(message = "联系人姓名不能为空")
    private String contactName;

    @ApiModelProperty(value = "联系人电话", required = true)
    @NotBlank(message = "联系人电话不能为空")
    private String contactPhone;

    @ApiModelProperty(value = "联系人与预约人关系", required = true)
    @NotBlank(message = "联系人与预约人关系不能为空")
    private String contactRelation;

    @ApiModelProperty(value = "用户唯一标识", required = true)
    @NotBlank(message = "用户唯一标识不能为空")
    private String userId;

    /**
     * The channel codes listed here only document the accepted values: any non-blank string passes
     * validation, and the example only affects the generated docs.
     */
    @ApiModelProperty(example = "PATIENT_WX",value="渠道code：PATIENT_WX,用户端小程序;PATIENT_IOS,用户端IOS;PATIENT_ANDROID,用户端Android;MANAGER,管理端;DOCTOR_IOS,医生端IOS;DOCTOR_ANDROID,医生端Android.")
    @NotBlank(message = "渠道code不能为空")
    private String channelCode;
}

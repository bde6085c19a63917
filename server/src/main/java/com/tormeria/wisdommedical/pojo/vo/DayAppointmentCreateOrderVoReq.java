/*
 * Holds the request body for creating a same-day appointment order, covering hospital, schedule
 * slot, doctor, department, patient and fee details. Lombok's @Data generates the accessors,
 * equals, hashCode and toString, so the fields alone define the payload. The @NotBlank checks run
 * only when bean validation is triggered on an instance. The Swagger annotations only describe
 * fields in the generated API docs.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class DayAppointmentCreateOrderVoReq {
    @NotBlank(message = "医院code不能为空")
    private String hospitalCode;
    @NotBlank(message = "医院Id不能为空")
    private String hospitalId;
    @ApiModelProperty(value = "医院名称")
    private String hospitalName;
    @ApiModelProperty(value = "锁号id", required = true)
    private String scheduleHisId;
    @ApiModelProperty(value = "医生出诊时段 时间段 上午 下午 白天 昼夜", required = true)
    @NotBlank(message = "医生出诊时段不能为空")
    private String admTimeRange;
    /**
     * Only blankness is checked, so a date not in yyyy-MM-dd form still passes.
     */
    @ApiModelProperty(value = "医生出诊日期yyyy-MM-dd", required = true)
    @NotBlank(message = "医生出诊日期不能为空")
    private String admDate;
    @ApiModelProperty(value = "医生代码", required = true)
    private String docCode;
    @ApiModelProperty(value = "医生名称", required = true)
    private String docName;
    @ApiModelProperty(value = "科室代码", required = true)
    @NotBlank(message = "科室code不能为空")
    private String deptCode;
    @ApiModelProperty(value = "科室名称", required = true)
    @NotBlank(message = "科室名称不能为空")
    private String deptName;
    @ApiModelProperty(value = "用户userId")
    @NotBlank(message = "userId不能为空")
    private String userId;
    @ApiModelProperty(value = "病人姓名")
    @NotBlank(message = "患者姓名不能为空")
    private String patientName;
    @ApiModelProperty(value = "病人卡号")
    @NotBlank(message = "患者卡号不能为空")
    private String patientCardNo;
    @ApiModelProperty(value = "病人卡id")
    @NotBlank(message = "患者卡id不能为空")
    private String cardId;
    @ApiModelProperty(value = "渠道名称")
    @NotBlank(message = "渠道名称不能为空")
    private String channelName;
    @ApiModelProperty(value="HIS时段ID(就诊时段（当日挂号中传分时段的timeArrangeId，如果已经无号，根据医生排班信息的isAppend，为1的情况下允许加号，传“”空，即可）)")
    private String timeArrangeId;
    @ApiModelProperty(value="预约HIS时段")
    private String timeArrange;
    @ApiModelProperty(value="患者手机号")
    private String phoneNo;
    @ApiModelProperty(value="患者身份证号")
    private String idNo;
    @ApiModelProperty(value = "患者id")
    @NotBlank(message = "患者id不可为空")
    private String patientId;
    /**
     * With Lombok accessors, the JSON property name follows the field name "starTime", so renaming
     * the field changes the wire key.
     */
    @ApiModelProperty(value = "分时开始时间")
    private String starTime;
    @ApiModelProperty(value = "分时结束时间")
    private String endTime;
    /**
     * Fees are kept as strings, and no numeric format or range is checked on them.
     */
    @ApiModelProperty(value="挂号费用", required = true)
    private String regFee;
    @ApiModelProperty(value="诊疗费用")
    private String diagFee;
    @ApiModelProperty(value="号源级别名称  副教授、教授、一级专家、二级专家", required = true)
    private String scheduleLevelName;
    @ApiModelProperty(value="医生职称名称 医师 主治医师 副主任医生 主任医生")
    private String regTitleName;
    @ApiModelProperty(value="号类")
    private String hl;
    @ApiModelProperty(value="小程序获取 authCode")
    private String authCode;

    /**
     * These last fields carry no constraint or description, so any value, null included, is
     * accepted.
     */
    private String appointmentNo;
    private String openId;
    private String otherFee;
    private String patientIdCard;
    private String patientPhone;
}

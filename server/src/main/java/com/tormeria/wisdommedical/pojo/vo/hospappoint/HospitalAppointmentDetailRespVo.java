/*
 * Carries the full detail of one hospital admission appointment back to the caller: the patient's
 * identity and contact data, the requested hospital and department, an emergency contact, and the
 * order's status with its reason fields. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString, and the Swagger annotations describe each field in the API documentation.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

@Data
public class HospitalAppointmentDetailRespVo {
    @ApiModelProperty(value = "预约编号")
    private String appointmentId;
    @ApiModelProperty(value = "预约医院code")
    private String hospitalCode;
    @ApiModelProperty(value = "预约医院名称")
    private String hospitalName;
    @ApiModelProperty(value = "患者姓名")
    private String patientName;

    @ApiModelProperty(value = "患者就诊卡号")
    private String patientCardNo;

    @ApiModelProperty(value = "患者联系方式")
    private String patientPhone;

    @ApiModelProperty(value = "患者身份证号")
    private String patientIdCard;

    /**
     * 患者性别：1:男；2:女
     */
    @ApiModelProperty(value = "患者性别 1:男 2:女")
    private Byte patientSex;

    /**
     * Age is held as text rather than as a number.
     */
    @ApiModelProperty(value = "患者年龄")
    private String patientAge;

    @ApiModelProperty(value = "地址")
    private String patientAddress;

    @ApiModelProperty(value = "详细地址")
    private String patientAddressDetail;

    @ApiModelProperty(value = "诊断")
    private String diagnosis;

    @ApiModelProperty(value = "预约科室code")
    private String deptCode;

    @ApiModelProperty(value = "预约科室名称")
    private String deptName;

    @ApiModelProperty(value = "期望入院时间")
    private String expectHospitalTime;

    @ApiModelProperty(value = "就诊记录凭证")
    private String medicalVoucher;

    @ApiModelProperty(value = "联系人姓名")
    private String contactName;

    @ApiModelProperty(value = "联系人电话")
    private String contactPhone;

    @ApiModelProperty(value = "联系人与预约人关系")
    private String contactRelation;

    /**
     * The status codes 1 to 4 are stored as a String, so they must be compared as text, not as
     * numbers.
     */
    @ApiModelProperty(value = "订单状态 1:待审核 2:预约成功 3:取消预约 4:预约失败")
    private String statusCode;

    @ApiModelProperty(value = "订单状态描述")
    private String statusRemark;

    @ApiModelProperty(value = "入院时间")
    private String inHospitalTime;

    @ApiModelProperty(value = "入院备注")
    private String inHospitalRemark;

    @ApiModelProperty(value = "取消原因")
    private String cancelRemark;

    @ApiModelProperty(value = "失败原因")
    private String failureRemark;

    @ApiModelProperty(value = "预约时间")
    private Date createTime;

    /**
     * Its meaning depends on statusCode, so read it together with that field; while the order is
     * pending review it has no documented meaning.
     */
    @ApiModelProperty(value = "只在状态为取消/失败/成功时使用 取消为取消时间 失败为失败时间 成功为成功时间")
    private Date updateTime;

}

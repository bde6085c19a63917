/*
 * Holds one medical exam appointment order as a plain Lombok bean, with Swagger annotations that
 * describe each field for generated API documentation. It has no logic of its own: Lombok adds the
 * accessors, equals, hashCode and toString. Dates and times are kept as strings exactly as
 * supplied, and status fields are small numeric codes rather than enums.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * The generated equals and hashCode cover every field, id included, so two records with the same
 * content but different ids are not equal.
 */
@Data
public class MedicalAppointmentOrderResponse {


    @ApiModelProperty(value = "")
    private Long id;

    @ApiModelProperty(value = "订单编号")
    private String admId;

    @ApiModelProperty(value = "医嘱项目ID")
    private String orderId;

    @ApiModelProperty(value = "项目名称")
    private String orderName;

    @ApiModelProperty(value = "门诊主医嘱id")
    private String mainOrderId;

    @ApiModelProperty(value = "检查模式值（模态CT、DX等）")
    private String modality;

    @ApiModelProperty(value = "申请科室编码")
    private String reqDeptCode;

    @ApiModelProperty(value = "申请科室名称")
    private String reqDeptName;

    @ApiModelProperty(value = "申请医生编码")
    private String reqDocCode;

    @ApiModelProperty(value = "申请医生名称")
    private String reqDocName;

    @ApiModelProperty(value = "检查室id")
    private String roomId;

    @ApiModelProperty(value = "排班HIS时段ID")
    private String hisTimeArrangeId;

    @ApiModelProperty(value = "预约ID 来自HIS的")
    private String appointmentId;

    @ApiModelProperty(value = "医院名称")
    private String hospitalName;

    @ApiModelProperty(value = "医院编码")
    private String hospitalCode;

    @ApiModelProperty(value = "医院渠道编码")
    private String innerChannelCode;

    /**
     * Kept as text, so no date format is checked here and any ordering against admDate is up to
     * the caller.
     */
    @ApiModelProperty(value = "预约时间")
    private String appointmentTime;

    @ApiModelProperty(value = "取消预约时间")
    private String cancleTime;

    /**
     * Although described as a remark, this holds an Integer code, not free text.
     */
    @ApiModelProperty(value = "取消预约备注")
    private Integer cancleReason;

    @ApiModelProperty(value = "用户唯一标识")
    private String userId;

    @ApiModelProperty(value = "病人卡号")
    private String patientCardNo;

    @ApiModelProperty(value = "病人卡ID")
    private String cardId;

    @ApiModelProperty(value = "病人姓名")
    private String patientName;

    @ApiModelProperty(value = "1 男  2 女")
    private Byte patientSex;

    @ApiModelProperty(value = "病人身份证")
    private String patientIdCard;

    @ApiModelProperty(value = "申请日期")
    private String reqDate;

    @ApiModelProperty(value = "病人电话")
    private String patientPhone;

    @ApiModelProperty(value = "")
    private Byte appointStatus;

    @ApiModelProperty(value = "就诊日期")
    private String admDate;

    /**
     * Byte wrappers like this may be null when unset; unboxing them into byte would throw.
     */
    @ApiModelProperty(value = "1 上午  2  下午  3 全天 4晚上")
    private Byte admRange;

    @ApiModelProperty(value = " 就诊具体时间 08：00-09:00")
    private String admTimeRange;

    @ApiModelProperty(value = "就诊地点")
    private String admAddress;

    @ApiModelProperty(value = "备注")
    private String remark;

    /**
     * Takes values 1 to 5 per its description, separate from appointStatus.
     */
    @ApiModelProperty(value = "1  未预约  2 已预约 3  已完成  4  已取消  5 预约失败")
    private Byte orderStatus;

    @ApiModelProperty(value = "取消次数")
    private Integer num;

    /**
     * Because the type is the Boolean wrapper, Lombok names the accessors getIsCancel and
     * setIsCancel, not isCancel.
     */
    @ApiModelProperty(value = "是否可取消")
    private Boolean isCancel;

    @ApiModelProperty(value = "检查科室编码")
    private String deptCode;

    @ApiModelProperty(value = "检查科室名称")
    private String deptName;

    @ApiModelProperty(value = "检查室名称")
    private String roomName;
}

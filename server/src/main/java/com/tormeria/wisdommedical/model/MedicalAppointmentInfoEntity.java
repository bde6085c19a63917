/*
 * Maps one row of the medical_appointment_info table, a medical-record copy order, onto a plain
 * object that MyBatis-Plus reads and writes and Jackson serializes for API responses. A row holds
 * the patient's identity and ID-card image paths, an optional agent acting for the patient, the
 * delivery address, the package and its pricing, payment and cancellation times, audit results and
 * courier data. Each stored column is named in its @TableField or @TableId value, so renaming a
 * Java field leaves the column unchanged. createTime and updateTime are marked for MyBatis-Plus
 * auto-fill and are written as "yyyy-MM-dd HH:mm:ss" in GMT+8. Three fields marked exist = false
 * live only in memory for responses.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@TableName("medical_appointment_info")
@ApiModel(value = "病历复印")
@Data
public class MedicalAppointmentInfoEntity {

    /**
     * The database's auto-increment assigns the key. Leave it null before insert; MyBatis-Plus
     * writes the generated value back into this field afterwards.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /** 创建时间 */
    @ApiModelProperty(value = "创建时间")
    @TableField(value = "createtime", fill = FieldFill.INSERT)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;

    /** 修改时间 */
    @ApiModelProperty(value = "修改时间")
    @TableField(value = "updatetime", fill = FieldFill.INSERT_UPDATE)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updateTime;

    /** 病人卡号 */
    @TableField(value = "patientCardNo")
    @ApiModelProperty(value = "病人卡号")
    private String patientCardNo;

    /** 病人姓名 */
    @TableField(value = "patientName")
    @ApiModelProperty(value = "病人姓名")
    private String patientName;

    /** 患者身份证号码 */
    @TableField(value = "patientIdCard")
    @ApiModelProperty(value = "患者身份证号码")
    private String patientIdCard;

    /** 患者手机号 */
    @TableField(value = "patientPhone")
    @ApiModelProperty(value = "患者手机号")
    private String patientPhone;

    /** 住院科室 */
    @TableField(value = "inpatientDept")
    @ApiModelProperty(value = "住院科室")
    private String inpatientDept;

    /** 住院号 */
    @TableField(value = "inpatientNo")
    @ApiModelProperty(value = "住院号")
    private String inpatientNo;

    /** 出院时间 */
    @TableField(value = "dischargeTime")
    @ApiModelProperty(value = "出院时间")
    private String dischargeTime;

    /** 预约方式 */
    @TableField(value = "appointmentMethod")
    @ApiModelProperty(value = "预约方式")
    private String appointmentMethod;

    /** 收件人 */
    @TableField(value = "addressee")
    @ApiModelProperty(value = "收件人")
    private String addressee;

    /** 收件地区 */
    @TableField(value = "region")
    @ApiModelProperty(value = "收件地区")
    private String region;

    /** 收件详细地址 */
    @TableField(value = "detailedAddress")
    @ApiModelProperty(value = "收件详细地址")
    private String detailedAddress;

    /** 收件人手机号 */
    @ApiModelProperty(value = "收件人手机号", position = 12)
    @TableField(value = "addresseePhone")
    private String addresseePhone;

    /** 患者身份证正面图片地址 */
    @ApiModelProperty(value = "患者身份证正面图片地址", position = 13)
    @TableField(value = "aboveMyIdUrl")
    private String aboveMyIdUrl;

    /** 患者身份证反面图片地址 */
    @ApiModelProperty(value = "患者身份证反面图片地址", position = 14)
    @TableField(value = "belowMyIdUrl")
    private String belowMyIdUrl;

    /** 代办人身份证正面图片地址 */
    @ApiModelProperty(value = "代办人身份证正面图片地址", position = 15)
    @TableField(value = "agentAdoveIdUrl")
    private String agentAdoveIdUrl;

    /** 代办人身份证反面图片地址 */
    @ApiModelProperty(value = "代办人身份证反面图片地址", position = 16)
    @TableField(value = "agentBelowIdUrl")
    private String agentBelowIdUrl;

    /** 代办人姓名 */
    @ApiModelProperty(value = "代办人姓名", position = 17)
    @TableField(value = "agentName")
    private String agentName;

    /** 代办人身份证号码 */
    @ApiModelProperty(value = "代办人身份证号码", position = 18)
    @TableField(value = "agentId")
    private String agentId;

    /** 代办人手机号码 */
    @ApiModelProperty(value = "代办人手机号码", position = 19)
    @TableField(value = "agentPhone")
    private String agentPhone;

    /** 代办人和患者的亲属关系 */
    @ApiModelProperty(value = "代办人和患者的亲属关系", position = 20)
    @TableField(value = "patientRelationship")
    private String patientRelationship;

    /** 办理的套餐Id */
    @ApiModelProperty(value = "办理的套餐Id", position = 21)
    @TableField(value = "handlingPackageId")
    private String handlingPackageId;

    /** 打印份数 */
    @ApiModelProperty(value = "打印份数", position = 22)
    @TableField(value = "printNumber")
    private String printNumber;

    /** 订单支付时间 */
    @ApiModelProperty(value = "订单支付时间", position = 23)
    @TableField(value = "orderPayTime")
    private String orderPayTime;

    /** 订单取消时间 */
    @ApiModelProperty(value = "订单取消时间")
    @TableField(value = "orderClearTime")
    private String orderClearTime;

    /** 订单号 */
    @ApiModelProperty(value = "订单号")
    @TableField(value = "orderNumber")
    private String orderNumber;

    /** 订单支付金额 */
    @ApiModelProperty(value = "订单支付金额")
    @TableField(value = "orderPayAmount")
    private BigDecimal orderPayAmount;

    /** 第三方交易流水号 */
    @ApiModelProperty(value = "第三方交易流水号")
    @TableField(value = "transactionId")
    private String transactionId;

    /** 备注 */
    @ApiModelProperty(value = "备注")
    @TableField(value = "remarks")
    private String remarks;

    /** 审核状态 */
    @ApiModelProperty(value = "审核状态")
    @TableField(value = "auditStatus")
    private String auditStatus;

    /** 审核备注 */
    @ApiModelProperty(value = "审核备注")
    @TableField(value = "reviewRemarks")
    private String reviewRemarks;

    /** 订单备注 */
    @ApiModelProperty(value = "订单备注")
    @TableField(value = "orderRemarks")
    private String orderRemarks;

    /** 快递公司 */
    @ApiModelProperty(value = "快递公司")
    @TableField(value = "express")
    private String express;

    /** 快递单号 */
    @ApiModelProperty(value = "快递单号")
    @TableField(value = "expressNumber")
    private String expressNumber;

    /** 订单状态 1:待审核  2:待支付  3:待发货  4:待自提  5:已完成  6:已取消  7:审核未通过 */
    @ApiModelProperty(value = "订单状态 1:待审核  2:待支付  3:待发货  4:待自提  5:已完成  6:已取消  7:审核未通过")
    @TableField(value = "orderStatus")
    private String orderStatus;

    /** 复印内容 */
    @ApiModelProperty(value = "复印内容")
    @TableField(value = "packageContent")
    private String packageContent;

    /** 微信唯一id */
    @ApiModelProperty(value = "微信唯一id")
    @TableField(value = "openId")
    private String openId;

    /** 约渠道编码 微信默认为:PATIENT_WX */
    @ApiModelProperty(value = "约渠道编码 微信默认为:PATIENT_WX")
    @TableField(value = "channelCode")
    private String channelCode;

    /** 申请医院 */
    @ApiModelProperty(value = "申请医院")
    @TableField(value = "hospitalName")
    private String hospitalName;

    /** 用户备注 */
    @ApiModelProperty(value = "用户备注")
    @TableField(value = "userRemark")
    private String userRemark;

    /** 患者本人手持照片 */
    @ApiModelProperty(value = "患者本人手持照片")
    @TableField(value = "patientHoldingPhotoUrl")
    private String patientHoldingPhotoUrl;

    /** 代办人手持照片 */
    @ApiModelProperty(value = "代办人手持照片")
    @TableField(value = "agentHoldingPhotoUrl")
    private String agentHoldingPhotoUrl;

    /** 复印页数 */
    @ApiModelProperty(value = "复印页数")
    @TableField(value = "copyPages")
    private Integer copyPages;

    /** 复印费用 */
    @ApiModelProperty(value = "复印费用")
    @TableField(value = "copyFee")
    private BigDecimal copyFee;

    /** 快递费用 */
    @ApiModelProperty(value = "快递费用")
    @TableField(value = "expressFee")
    private BigDecimal expressFee;

    /**
     * Not a column: exist = false keeps it out of every generated insert, update and select. It is
     * only set when an order is prepared for output and is lost on save.
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "订单过期时间")
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    private String orderExpirationTime;

    /**
     * Not stored in the table. It is null on any entity read straight from the database until
     * something fills it for the response.
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "年龄")
    private String age;

    /**
     * Like age, this is a transient response field and is never read from or written to
     * medical_appointment_info.
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "性别")
    private String sex;

    private String organId;
}

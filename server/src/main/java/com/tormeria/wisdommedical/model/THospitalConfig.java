/*
 * Maps one row of the t_hospital_config table through MyBatis-Plus and holds one hospital's
 * settings for the appointment front end. The settings cover how many days of slots to show, how
 * long a locked slot may stay unpaid, tip text, the slot display type, and flags for which doctor
 * details to show. Lombok generates the accessors, equals/hashCode and toString. Jackson leaves
 * out the id and both timestamps when serializing, so JSON clients see only the settings.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 医院配置表
 * </p>
 */
@Data
@ToString
@TableName("t_hospital_config")
@ApiModel("医院配置模型")
public class THospitalConfig implements Serializable {

    /**
   * 主键id
   */
  @JsonIgnore
  @TableId("id")
  private Long id;
  /**
   * Hospital code in column organ_code, and unlike the id it is included in JSON output.
   */
  @ApiModelProperty("医院编码")
  @TableField("organ_code")
  private String organCode;
  /**
   * Stored as a String even though it counts days, so callers must parse it. The seven-day default
   * named in the description is not set here, so an unset field stays null.
   */
  @ApiModelProperty(value = "前端展示多少天的号源（默认为七天")
  @TableField("how_many_days")
  private String howManyDays;
  /**
   * Held as a String, and this class gives no unit or format for the delay, so writers and readers
   * must agree on one.
   */
  @ApiModelProperty(value = "用户挂号锁号后，多长时间没有支付，进行取消锁号操作")
  @TableField("expiration_time")
  private String expirationTime;
  /**
   * 前端提示文本信息
   */
  @ApiModelProperty(value = "前端提示文本信息")
  @TableField("tips_info")
  private String tipsInfo;
  /**
   * 号源展示的类型（0时间点、1时间段）
   */
  @ApiModelProperty(value = "号源展示的类型（0时间点、1时间段")
  @TableField("signal_source_type")
  private Byte signalSourceType;
  /**
   * 是否展示医生头像
   */
  @ApiModelProperty(value = "是否展示医生头像")
  @TableField("doctor_photo")
  private Byte doctorPhoto;
  /**
   * 是否展示医生姓名
   */
  @ApiModelProperty(value = "是否展示医生姓名")
  @TableField("doctor_name")
  private Byte doctorName;
  /**
   * 是否展示医生职称
   */
  @ApiModelProperty(value = "是否展示医生职称")
  @TableField("doctor_title")
  private Byte doctorTitle;
  /**
   * 是否展示线上挂号数量
   */
  @ApiModelProperty(value = "是否展示线上挂号数量")
  @TableField("register_count")
  private Byte registerCount;
  /**
   * 是否展示医生擅长领域
   */
  @ApiModelProperty(value = "是否展示医生擅长领域")
  @TableField("doctor_reas_expertise")
  private Byte doctorReasExpertise;
  /**
   * 创建时间
   */
  @JsonIgnore
  @TableField("create_time")
  private Date createTime;
  /**
   * 更新时间
   */
  @JsonIgnore
  @TableField("update_time")
  private Date updateTime;

}

/*
 * Carries one doctor's registration offer: the doctor, registration level, registration and
 * diagnosis fees, the amount to pay, fee type, department, and schedule and hospital-area values.
 * Lombok generates accessors, equals, hashCode, toString and a builder. Bean Validation rejects
 * blank required fields only when a caller triggers validation, for example with @Valid.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import javax.validation.constraints.NotBlank;

@AllArgsConstructor(access=AccessLevel.PACKAGE)
@Data
@Builder
@NoArgsConstructor(access=AccessLevel.PRIVATE)
public class DocAppendInfoQrcodeDTO {


    /**
     * 医生工号
     */
    @ApiModelProperty("医生工号")
    @NotBlank
    private String docCode;

    /**
     * value = 医生名称
     */
    @ApiModelProperty("value = 医生名称")
    @NotBlank
    private String docName;

    /**
     * 挂号级别编码
     */
    @ApiModelProperty("挂号级别编码")
    @NotBlank
    private String regLevelCode;

    /**
     * 挂号级别
     */
    @ApiModelProperty("挂号级别")
    @NotBlank
    private String regLevelName;

    /**
     * 挂号费
     */
    @ApiModelProperty("挂号费")
    @NotBlank
    private String regFee;

    /**
     * 诊疗费
     */
    @ApiModelProperty("诊疗费")
    @NotBlank
    private String diagFee;

    /**
     * 需要支付金额
     */
    @ApiModelProperty("需要支付金额")
    private String payAmount;

    /**
     * 科室编码
     */
    @ApiModelProperty("科室编码")
    @NotBlank
    private String deptCode;

    /**
     * 科室名称
     */
    @ApiModelProperty("科室名称")
    @NotBlank
    private String deptName;

    /**
     * 费用类型 0免费 1收费
     */
    @ApiModelProperty("费用类型 0免费 1收费")
    @NotBlank
    private String feeType;

    private String scheduleId;

    private String hospitalArea;

    private String hospitalAreaName;
}

/*
 * Request body for a prescription payment item query, carrying patient, visit, card, department
 * and doctor identifiers. Lombok @Data generates getters, setters, equals and hashCode. Only
 * cardNo, organCode and channelCode have @NotBlank. The other fields are marked required only in
 * the Swagger docs, so they can still arrive null.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

import javax.validation.constraints.NotBlank;

@Data
public class GetPayItemReqVO {

    @ApiModelProperty(value = "处方编号",required = true)
    private String prescriptionId;

    @ApiModelProperty(value = "his患者唯一id",required = true)
    private String patientId;

    @ApiModelProperty(value = "用户id",required = true,example = "992292220")
    private String userId;

    @ApiModelProperty(value = "就诊编号",required = true,example = "2392993")
    private String admId;

    @ApiModelProperty(value = "卡ID",required = true,example = "654")
    private String cardId;

    @ApiModelProperty(value = "卡号",required = true,example = "123")
    @NotBlank(message = "卡号不能为空")
    private String cardNo;

    @ApiModelProperty(value = "就诊日期",required = true)
    private String admDate;

    /**
     * The type is a plain String, so values other than O or E are not rejected by this class.
     */
    @ApiModelProperty(value = "就诊类型 O门诊 E 急诊",required = true)
    private String admType;

    /**
     * This is the node code, not the hospital code.
     */
    @ApiModelProperty(value = "节点编号,注意不是医院编号",required = true,example = "661")
    @NotBlank(message = "节点编号不能为空")
    private String organCode;

    @ApiModelProperty(value = "渠道编号",required = true,example = "PATIENT_WX")
    @NotBlank(message = "渠道编号不能为空")
    private String channelCode;

    @ApiModelProperty(value = "就诊科室",required = true)
    private String deptName;

    @ApiModelProperty(value = "就诊科室编码",required = true)
    private String deptCode;

    @ApiModelProperty(value = "医生名称",required = true)
    private String docName;

    @ApiModelProperty(value = "医生编码",required = true)
    private String docCode;

    /**
     * Optional list of visit numbers beside the single admId. It has no constraint, so it may be
     * null or empty.
     */
    @ApiModelProperty("就诊编号集合")
    private List<String> admIds;

    /**
     * Without annotations, organId is neither documented nor checked.
     */
    private String organId;
}

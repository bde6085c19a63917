/*
 * Response object returned after a successful payment, holding visit details, amount, order
 * number, payment method and item types. Lombok @Data generates the accessors, and the comment
 * below gives the JSON shape the fields map to.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * {
 * "deptName": "就诊科室",
 * "docName": "医生名称",
 * "admDate": "就诊日期",
 * "amount": "缴费金额",
 * "outPatientId": "订单编号",
 * "paymentSeq": "缴费方式",
 * "paymentSeqName": "缴费方式名称",
 * "itemType": "缴费类型 0药品缴费，1诊疗缴费"
 * }
 */
@Data
public class PaySuccessInfoRespVO {
    @ApiModelProperty(value = "就诊科室", required = true)
    private String deptName;
    @ApiModelProperty(value = "医生名称", required = true)
    private String docName;
    @ApiModelProperty(value = "就诊日期", required = true)
    private String admDate;
    /**
     * Here the amount is a String, while the payment order response uses BigDecimal for it.
     */
    @ApiModelProperty(value = "缴费金额", required = true)
    private String amount;
    @ApiModelProperty(value = "订单编号", required = true)
    private String outPatientId;
    @ApiModelProperty(value = "缴费方式", required = true)
    private String paymentSeq;
    @ApiModelProperty(value = "缴费方式名称", required = true)
    private String paymentSeqName;
    /**
     * Typed as a list of ItemTypeVo, taken from this package since it is not imported, so one
     * response can carry several item-type entries.
     */
    @ApiModelProperty(value = "缴费类型 0药品缴费，1诊疗缴费", required = true)
    private List<ItemTypeVo> itemType;

}

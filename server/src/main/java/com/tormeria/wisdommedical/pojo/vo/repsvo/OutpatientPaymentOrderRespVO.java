/*
 * Response object for one outpatient payment order as listed to the client. Lombok @Data supplies
 * the accessors, and the comment below shows the JSON shape this class maps to.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class OutpatientPaymentOrderRespVO {
    /**
     * {
     * "outPatientId": "订单编号",
     * "createTime": "订单创建时间",
     * "deptName": "就诊科室",
     * "docName": "医生名称",
     * "payStatus": "缴费状态：0未缴费,2已缴费",
     * "admDate": "就诊日期",
     * "amount": "缴费金额"
     * }
     */
    @ApiModelProperty(value = "门诊缴费订单号", required = true)
    private String outPatientId;
    /**
     * A primitive long, so it reads 0 rather than null when never set.
     */
    @ApiModelProperty(value = "订单创建时间", required = true)
    private long createTime;
    @ApiModelProperty(value = "就诊科室", required = true)
    private String deptName;
    @ApiModelProperty(value = "医生名称", required = true)
    private String docName;
    /**
     * A String code rather than a number, so callers compare it against "0" or "2".
     */
    @ApiModelProperty(value = "缴费状态：0未缴费,2已缴费", required = true)
    private String payStatus;
    @ApiModelProperty(value = "就诊日期")
    private String admDate;
    /**
     * BigDecimal keeps the exact amount, without the rounding of a floating-point type.
     */
    @ApiModelProperty(value = "缴费金额")
    private BigDecimal amount;
}

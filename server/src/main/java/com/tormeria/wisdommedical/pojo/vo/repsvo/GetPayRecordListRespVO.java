/*
 * One row of a patient's payment history as returned to the client, with Lombok @Data supplying
 * the accessors and Swagger annotations documenting each field.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("缴费记录Respvo对象")
@Data
public class GetPayRecordListRespVO {

    /**
     * The required flag is Swagger documentation metadata and is not checked when the object is
     * built or bound.
     */
    @ApiModelProperty(value = "发票号",required = true)
    private String invoiceNo;

    @ApiModelProperty(value = "缴费时间")
    private String payDate;

    /**
     * The amount is held as a String, so its format and precision are whatever the producer
     * supplied, and callers that add up totals must parse it first.
     */
    @ApiModelProperty(value = "总金额",required = true)
    private String amount;

    @ApiModelProperty(value = "支付渠道")
    private String payType;

    @ApiModelProperty(value = "就诊记录id")
    private String admId;

    @ApiModelProperty(value = "参保类型 11-省保 12-市保，01-自费",required = true)
    private String pactType;

    @ApiModelProperty(value = "就诊科室",required = true)
    private String deptName;

    @ApiModelProperty(value = "医生名称",required = true)
    private String docName;

    @ApiModelProperty(value = "结算单号")
    private String settleNo;
}

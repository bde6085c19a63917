/*
 * Request body for a ward settlement refund; Lombok @Data generates accessors, and
 * javax.validation rejects blank values in every field except usrmsg.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * @Description 病房结算退费
 */
@Data
public class InHospitalRefundReq {

    /**
     * HIS 结算唯一标识
     */
    private final static String HIS_SETTLEMENT_UNIQUEMARK = "HIS结算唯一标识";

    @NotBlank(message = "receiptId不能为空")
    @ApiModelProperty("hisSettlementUniqueMark")
    private String receiptId;

    @NotBlank(message = "regFee不能为空")
    @ApiModelProperty("hisSettlementUniqueMark")
    private String regFee;

    @NotBlank(message = "payChannel不能为空")
    @ApiModelProperty("hisSettlementUniqueMark")
    private String payChannel;

    /**
     * Third-party serial number recorded at payment time.
     */
    @NotBlank(message = "tradno不能为空")
    @ApiModelProperty(value = "支付时第三方流水号",required =true )
    private String tradno;

    /**
     * A String, so no numeric format or sign is checked.
     */
    @NotBlank(message = "payment不能为空")
    @ApiModelProperty(value = "支付金额",required = true )
    private String payment;

    /**
     * Per its description Y means success and N failure; only non-blankness is checked.
     */
    @NotBlank(message = "success不能为空")
    @ApiModelProperty(value = "支付标识Y成功，N失败",required = true )
    private String success;

    @NotBlank(message = "posId不能为空")
    @ApiModelProperty(value = "商户号",required = true )
    private String posId;

    /**
     * The date pattern is documented, not enforced.
     */
    @NotBlank(message = "accdate不能为空")
    @ApiModelProperty(value = "交易日期  yyyy-MM-dd HH:mm:ss",required = true )
    private String accdate;

    /**
     * Optional: null or blank passes validation.
     */
    @ApiModelProperty(value = "银行卡号",required = false )
    private String usrmsg;


}

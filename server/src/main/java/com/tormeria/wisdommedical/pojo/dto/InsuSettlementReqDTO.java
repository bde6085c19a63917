/*
 * Holds one insurance settlement request as plain fields; Lombok's @Data generates getters,
 * setters, equals, hashCode and toString, and the class adds no validation or other logic.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class InsuSettlementReqDTO {
    @ApiModelProperty("门诊单号")
    private String drawNo;

    @ApiModelProperty("签到号")
    private String signNo;

    @ApiModelProperty("人员编号")
    private String psnNo;

    @ApiModelProperty("门诊单号")
    private String mdtrtCertType;

    @ApiModelProperty("就诊凭证编号")
    private String mdtrtCertNo;

    /**
     * This total and the amounts below are strings, so any parsing or rounding is left to whoever
     * reads them.
     */
    @ApiModelProperty("总额")
    private String medfeeSumamt;

    @ApiModelProperty("现金支付")
    private String psnSetlway;

    @ApiModelProperty("就诊ID")
    private String mdtrtId;

    @ApiModelProperty("住院/门诊号")
    private String iptOtpNo;

    @ApiModelProperty("参保地医保区划")
    private String insuplcAdmdvs;

    @ApiModelProperty("收费批次号")
    private String chrgBchno;

    @ApiModelProperty("险种类型")
    private String insuType;

    @ApiModelProperty("发票号")
    private String invono;

    @ApiModelProperty("流水号")
    private String serialNo;

    @ApiModelProperty("全自费金额")
    private String fulamtOwnpayAmt;

    @ApiModelProperty("超限价自费费用")
    private String overlmtSelfpay;

    @ApiModelProperty("先行自付金额")
    private String preselfpayAmt;

    @ApiModelProperty("符合政策范围金额")
    private String inscpScpAmt;

    /**
     * The flag is a free string with no default, so it stays null unless a caller sets it.
     */
    @ApiModelProperty("个人账户使用标志")
    private String acctUsedFlag;

    @ApiModelProperty("医疗类别")
    private String medType;
}

/*
 * Carries the inputs for querying an outpatient payment's status. The outpatient order number must
 * be non-blank and the pay channel only non-null, while flowNo and cardNo have no constraints and
 * may stay null. There is no explicit constructor, so every field starts as null, and the
 * constraints apply only when a validator runs. equals, hashCode and toString cover all four
 * fields in the order outPatientId, payChannel, flowNo, cardNo. Because equals and hashCode use
 * the same fields, equal objects always hash alike, but changing a field changes the hash of an
 * object already stored in a hash-based collection.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 查询支付状态入参
 */
public class QueryPayStatusReqVo {


    /**
     * 门诊订单号
     */
    @ApiModelProperty(value = "门诊订单号(本系统唯一产生)")
    @NotBlank(message = "门诊订单号不能为空")
    private String outPatientId;

    /**
     * 支付渠道 微信：wechat，支付宝：alipay
     */
    @ApiModelProperty(value = "支付渠道 微信：wechat，支付宝：alipay")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;
    /**
     * 收费单据ID
     */
    @ApiModelProperty(value = "收费单据ID")
    private String flowNo;

    /**
     * 卡号
     */
    @ApiModelProperty(value = "卡号")
    private String cardNo;


    /**
     * Getters return the stored reference unchanged. The equality, hash and text methods read the
     * fields through them, so an override in a subclass changes those results too.
     */
    public String getOutPatientId() {
        return this.outPatientId;
    }

    public String getPayChannel() {
        return this.payChannel;
    }

    public String getFlowNo() {
        return this.flowNo;
    }

    public String getCardNo() {
        return this.cardNo;
    }

    /**
     * Setters store without any check, so a blank outPatientId or a null payChannel is reported
     * only when a validator runs.
     */
    public void setOutPatientId(final String outPatientId) {
        this.outPatientId = outPatientId;
    }

    public void setPayChannel(final String payChannel) {
        this.payChannel = payChannel;
    }

    public void setFlowNo(final String flowNo) {
        this.flowNo = flowNo;
    }

    public void setCardNo(final String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * Checks the four fields in order, returning false at the first one that differs. Two nulls
     * match, and null against a value does not. For example, two queries that differ only in
     * cardNo, null against "123", are unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof QueryPayStatusReqVo)) {
            return false;
        } else {
            QueryPayStatusReqVo other = (QueryPayStatusReqVo)o;
            // Calls canEqual on the other object so a subclass that narrows it keeps equality
            // symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The labelled blocks break out when the values match and fall through to return
                // false otherwise; the plain if form used for flowNo and cardNo gives the same
                // result.
                label55: {
                    Object this$outPatientId = this.getOutPatientId();
                    Object other$outPatientId = other.getOutPatientId();
                    if (this$outPatientId == null) {
                        if (other$outPatientId == null) {
                            break label55;
                        }
                    } else if (this$outPatientId.equals(other$outPatientId)) {
                        break label55;
                    }

                    return false;
                }

                label48: {
                    Object this$payChannel = this.getPayChannel();
                    Object other$payChannel = other.getPayChannel();
                    if (this$payChannel == null) {
                        if (other$payChannel == null) {
                            break label48;
                        }
                    } else if (this$payChannel.equals(other$payChannel)) {
                        break label48;
                    }

                    return false;
                }

                // flowNo and cardNo are optional, so both being null is the common case, and it
                // counts as a match.
                Object this$flowNo = this.getFlowNo();
                Object other$flowNo = other.getFlowNo();
                if (this$flowNo == null) {
                    if (other$flowNo != null) {
                        return false;
                    }
                } else if (!this$flowNo.equals(other$flowNo)) {
                    return false;
                }

                Object this$cardNo = this.getCardNo();
                Object other$cardNo = other.getCardNo();
                if (this$cardNo == null) {
                    if (other$cardNo != null) {
                        return false;
                    }
                } else if (!this$cardNo.equals(other$cardNo)) {
                    return false;
                }

                // Reached only when all four fields matched.
                return true;
            }
        }
    }

    /**
     * Accepts any instance of this class or of a subclass.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof QueryPayStatusReqVo;
    }

    /**
     * Starts at 1, then for each field multiplies by 59 and adds its hash, or 43 for a null,
     * wrapping silently on int overflow. Example: with all four fields null the steps give 102,
     * 6061, 357642 and finally 21100921.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $outPatientId = this.getOutPatientId();
        result = result * 59 + ($outPatientId == null ? 43 : $outPatientId.hashCode());
        Object $payChannel = this.getPayChannel();
        result = result * 59 + ($payChannel == null ? 43 : $payChannel.hashCode());
        Object $flowNo = this.getFlowNo();
        result = result * 59 + ($flowNo == null ? 43 : $flowNo.hashCode());
        Object $cardNo = this.getCardNo();
        result = result * 59 + ($cardNo == null ? 43 : $cardNo.hashCode());
        return result;
    }

    /**
     * Prints all four fields by name in the same order; a null shows as "null".
     */
    @Override
    public String toString() {
        return "QueryPayStatusReqVo(outPatientId=" + this.getOutPatientId() + ", payChannel=" + this.getPayChannel() + ", flowNo=" + this.getFlowNo() + ", cardNo=" + this.getCardNo() + ")";
    }
}

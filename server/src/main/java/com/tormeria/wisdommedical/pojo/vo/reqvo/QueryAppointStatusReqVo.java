/*
 * Carries the two inputs for looking up an appointment's payment: the order number, which must be
 * non-blank, and the pay channel, which only has to be non-null. There is no explicit constructor,
 * so both fields start as null, and the annotations take effect only when a validator runs.
 * equals, hashCode and toString use both fields in the same order, sysAppointmentId first, so
 * equal objects always hash alike.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 查询预约支付信息入参
 */
public class QueryAppointStatusReqVo {

    /**
     * 挂号订单号(本系统唯一产生)
     */
    @ApiModelProperty(value = "挂号订单号(本系统唯一产生)")
    @NotBlank(message = "挂号订单号不能为空")
    private String sysAppointmentId;

    /**
     * 支付渠道 微信：wechat，支付宝：alipay
     */
    @ApiModelProperty(value = "支付渠道 微信：wechat，支付宝：alipay")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;


    /**
     * Returns the stored value unchanged; equals, hashCode and toString read the fields through
     * these getters.
     */
    public String getSysAppointmentId() {
        return this.sysAppointmentId;
    }

    public String getPayChannel() {
        return this.payChannel;
    }

    /**
     * Stores without checking; a blank order number is caught only when validation runs.
     */
    public void setSysAppointmentId(final String sysAppointmentId) {
        this.sysAppointmentId = sysAppointmentId;
    }

    public void setPayChannel(final String payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Compares sysAppointmentId first and then payChannel, returning false at the first mismatch.
     * Two nulls match, and null against a value does not. For example, objects with the same order
     * number but channels "wechat" and "alipay" are unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof QueryAppointStatusReqVo)) {
            return false;
        } else {
            QueryAppointStatusReqVo other = (QueryAppointStatusReqVo)o;
            // Asks the other object, so a subclass that narrows canEqual also refuses equality
            // from this side, which keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Leaves the block by break when the order numbers match, either both null or
                // equal; otherwise it falls through to return false.
                label39: {
                    Object this$sysAppointmentId = this.getSysAppointmentId();
                    Object other$sysAppointmentId = other.getSysAppointmentId();
                    if (this$sysAppointmentId == null) {
                        if (other$sysAppointmentId == null) {
                            break label39;
                        }
                    } else if (this$sysAppointmentId.equals(other$sysAppointmentId)) {
                        break label39;
                    }

                    return false;
                }

                Object this$payChannel = this.getPayChannel();
                Object other$payChannel = other.getPayChannel();
                if (this$payChannel == null) {
                    if (other$payChannel != null) {
                        return false;
                    }
                } else if (!this$payChannel.equals(other$payChannel)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Accepts any instance of this class or of a subclass.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof QueryAppointStatusReqVo;
    }

    /**
     * Multiplies by 59 and adds each field's hash, or 43 for a null. Example: with both fields
     * null, the result is (1*59+43)*59+43 = 102*59+43 = 6061.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $sysAppointmentId = this.getSysAppointmentId();
        result = result * 59 + ($sysAppointmentId == null ? 43 : $sysAppointmentId.hashCode());
        Object $payChannel = this.getPayChannel();
        result = result * 59 + ($payChannel == null ? 43 : $payChannel.hashCode());
        return result;
    }

    /**
     * Prints both fields by name; a null shows as "null".
     */
    @Override
    public String toString() {
        return "QueryAppointStatusReqVo(sysAppointmentId=" + this.getSysAppointmentId() + ", payChannel=" + this.getPayChannel() + ")";
    }
}

/*
 * Refund record mapped by MyBatis-Plus to the table icbc_refund_record, adding four fields to
 * those inherited from BaseEntity. equals and hashCode first defer to BaseEntity and then compare
 * the four local fields, so both inherited and local state decide equality; toString prints only
 * the local fields. An all-arguments constructor and an empty one build instances, and setters
 * fill or change fields afterwards.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

/**
 * 工行退款记录实体类
 */
@TableName("icbc_refund_record")
public class IcbcRefundRecordEntity extends BaseEntity{
    @ApiModelProperty("备注")
    private String remark;
    @ApiModelProperty("悦康 系统订单号")
    private String sys_appointment_id;
    /**
     * The amount is held as a String, so no numeric parsing, scale or sign check happens here.
     */
    @ApiModelProperty("退款金额")
    private String refund_amount;
    /**
     * Any Integer, including null, can be stored; nothing in this class restricts it to the values
     * named in the annotation.
     */
    @ApiModelProperty("退款业务 1.挂号, 2.缴费")
    private Integer refund_type;

    public String getRemark() {
        return remark;
    }

    public String getSys_appointment_id() {
        return sys_appointment_id;
    }

    public String getRefund_amount() {
        return refund_amount;
    }

    public Integer getRefund_type() {
        return refund_type;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setSys_appointment_id(final String sys_appointment_id) {
        this.sys_appointment_id = sys_appointment_id;
    }

    public void setRefund_amount(final String refund_amount) {
        this.refund_amount = refund_amount;
    }

    public void setRefund_type(final Integer refund_type) {
        this.refund_type = refund_type;
    }

    @Override
    public String toString() {
        // Does not call super.toString, so fields inherited from BaseEntity are left out of the
        // text.
        return "IcbcRefundRecordEntity(remark=" + this.getRemark() + ", sys_appointment_id=" + this.getSys_appointment_id() + ", refund_amount=" + this.getRefund_amount() + ", refund_type=" + this.getRefund_type() + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof IcbcRefundRecordEntity)) return false;
        final IcbcRefundRecordEntity other = (IcbcRefundRecordEntity) o;
        // canEqual is checked before super.equals so that a subclass refusing this type returns
        // false before any inherited state is compared.
        if (!other.canEqual((Object) this)) return false;
        // Inherited state must match first; only then are the four local fields compared.
        if (!super.equals(o)) return false;
        final Object this$remark = this.getRemark();
        final Object other$remark = other.getRemark();
        // Same null-safe rule as for each local field: null equals only null, otherwise the
        // field's own equals decides.
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark)) return false;
        final Object this$sys_appointment_id = this.getSys_appointment_id();
        final Object other$sys_appointment_id = other.getSys_appointment_id();
        if (this$sys_appointment_id == null ? other$sys_appointment_id != null : !this$sys_appointment_id.equals(other$sys_appointment_id))
            return false;
        final Object this$refund_amount = this.getRefund_amount();
        final Object other$refund_amount = other.getRefund_amount();
        if (this$refund_amount == null ? other$refund_amount != null : !this$refund_amount.equals(other$refund_amount))
            return false;
        final Object this$refund_type = this.getRefund_type();
        final Object other$refund_type = other.getRefund_type();
        if (this$refund_type == null ? other$refund_type != null : !this$refund_type.equals(other$refund_type))
            return false;
        return true;
    }

    /**
     * A subclass can override this to keep equals symmetric when it adds fields of its own.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof IcbcRefundRecordEntity;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Seeding with super.hashCode folds the inherited state in, matching the super.equals
        // check above.
        int result = super.hashCode();
        final Object $remark = this.getRemark();
        // A null field adds 43; for example, a seed of 0 with a null remark gives 0 * 59 + 43 =
        // 43.
        result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
        final Object $sys_appointment_id = this.getSys_appointment_id();
        result = result * PRIME + ($sys_appointment_id == null ? 43 : $sys_appointment_id.hashCode());
        final Object $refund_amount = this.getRefund_amount();
        result = result * PRIME + ($refund_amount == null ? 43 : $refund_amount.hashCode());
        final Object $refund_type = this.getRefund_type();
        result = result * PRIME + ($refund_type == null ? 43 : $refund_type.hashCode());
        return result;
    }

    /**
     * Sets only the four local fields; inherited BaseEntity fields keep whatever values BaseEntity
     * gives them.
     */
    public IcbcRefundRecordEntity(final String remark, final String sys_appointment_id, final String refund_amount, final Integer refund_type) {
        this.remark = remark;
        this.sys_appointment_id = sys_appointment_id;
        this.refund_amount = refund_amount;
        this.refund_type = refund_type;
    }

    /**
     * Leaves every local field null, so callers fill it through setters.
     */
    public IcbcRefundRecordEntity() {
    }
}

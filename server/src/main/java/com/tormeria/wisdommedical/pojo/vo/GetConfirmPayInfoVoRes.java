/*
 * Response summarising an appointment order awaiting payment: the system appointment id, creation
 * time, total amount, registration type and patient name. Values flow in through setters and out
 * through getters unchanged. equals, hashCode and toString each cover all five fields in the same
 * order.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 *
 *   @Description 查询患者待支付预约挂号订单信息返回结果
 */
public class GetConfirmPayInfoVoRes {

    /**
     * 预约唯一ID(本系统产生)
     * */
    @ApiModelProperty(value ="预约唯一ID(本系统产生)")
    private String sysAppointmentId;

    /**
     * 交易日期
     * */
    @ApiModelProperty(value ="交易日期")
    private Date createTime;


    /**
     * 总价钱
     * */
    @ApiModelProperty(value ="总价钱")
    private String payAccount;

    /**
     * 挂号类型，1 预约挂号  2 当日挂号
     * */
    @ApiModelProperty(value ="挂号类型，1 预约挂号  2 当日挂号")
    private int appointmentType;

    /**
     * 患者姓名
     * */
    @ApiModelProperty(value ="患者姓名")
    private String patientName;


    public String getSysAppointmentId() {
        return sysAppointmentId;
    }

    /**
     * Returns the stored Date object itself, and the setter stores the caller's object. Changing
     * that Date afterwards therefore changes this response and its hash.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * The total amount travels as a String, so no numeric precision or rounding is applied here.
     * Any formatting comes from whoever sets it.
     */
    public String getPayAccount() {
        return payAccount;
    }

    /**
     * appointmentType is a primitive int. An unset object reports 0, which is neither the 1 nor
     * the 2 described for this field.
     */
    public int getAppointmentType() {
        return appointmentType;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setSysAppointmentId(String sysAppointmentId) {
        this.sysAppointmentId = sysAppointmentId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public void setAppointmentType(int appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * Reference fields use null-aware equals, with null matching only null. createTime is compared
     * with Date.equals, which compares millisecond time values, and appointmentType is compared
     * with != because it is an int.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetConfirmPayInfoVoRes)) return false;
        final GetConfirmPayInfoVoRes other = (GetConfirmPayInfoVoRes) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$sysAppointmentId = this.getSysAppointmentId();
        final Object other$sysAppointmentId = other.getSysAppointmentId();
        if (this$sysAppointmentId == null ? other$sysAppointmentId != null : !this$sysAppointmentId.equals(other$sysAppointmentId))
            return false;
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        final Object this$payAccount = this.getPayAccount();
        final Object other$payAccount = other.getPayAccount();
        if (this$payAccount == null ? other$payAccount != null : !this$payAccount.equals(other$payAccount))
            return false;
        if (this.getAppointmentType() != other.getAppointmentType()) return false;
        final Object this$patientName = this.getPatientName();
        final Object other$patientName = other.getPatientName();
        if (this$patientName == null ? other$patientName != null : !this$patientName.equals(other$patientName))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof GetConfirmPayInfoVoRes;
    }

    @Override
    public int hashCode() {
        // Reference fields add 43 when null, but appointmentType adds its own value, so 0 adds 0.
        // Example with only type 1 set: 102, 6061, 357642, then 357642*59+1 = 21100879, then
        // 21100879*59+43 = 1244951904.
        final int PRIME = 59;
        int result = 1;
        final Object $sysAppointmentId = this.getSysAppointmentId();
        result = result * PRIME + ($sysAppointmentId == null ? 43 : $sysAppointmentId.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $payAccount = this.getPayAccount();
        result = result * PRIME + ($payAccount == null ? 43 : $payAccount.hashCode());
        result = result * PRIME + this.getAppointmentType();
        final Object $patientName = this.getPatientName();
        result = result * PRIME + ($patientName == null ? 43 : $patientName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "GetConfirmPayInfoVoRes(sysAppointmentId=" + this.getSysAppointmentId() + ", createTime=" + this.getCreateTime() + ", payAccount=" + this.getPayAccount() + ", appointmentType=" + this.getAppointmentType() + ", patientName=" + this.getPatientName() + ")";
    }
}

/*
 * Holds one hospital's registration settings, keyed by institution code. They cover same-day
 * registration: cancel and refund switches, time windows, detail tips and a verification-code
 * switch. They also cover advance appointments: refund lead time, auto-cancel of unpaid bookings,
 * how many days ahead can be booked, and number-release times. A status flag and create/update
 * timestamps complete the record. Every String setter trims its input and keeps null as null,
 * while the other setters store values unchanged. toString reads each field through its getter.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

@ApiModel("医院相关配置")
public class HospitalConfigEntity {

    private Long id;

    @ApiModelProperty("机构编码")
    private String hospitalCode;

    /**
     * Same-day switches are Boolean, although their labels describe 0/1 values, so callers use
     * true/false here rather than numbers.
     */
    @ApiModelProperty("当日挂号是否取消(0否  1 是)")
    private Boolean todayIsCancel;

    @ApiModelProperty("当日挂号是否可退(0否  1 是)")
    private Boolean todayIsBack;

    /**
     * A time range such as "11:30-17:30" is kept as plain text; nothing in this class parses or
     * checks its format.
     */
    @ApiModelProperty("当日挂号上下午退号限制（11:30-17:30")
    private String todayBackTime;

    /**
     * The same-day booking window, for example "11:00-15:00", is also stored unparsed.
     */
    @ApiModelProperty("当日挂号上下午挂号限制（11:00-15:00")
    private String todayAppointTime;

    @ApiModelProperty("当日挂号详情提示语配置")
    private String todayAppointTips;

    /**
     * Unlike the Boolean switches, this verification-code switch is a Byte holding 0 (no) or 1
     * (yes), so comparisons must use the numeric value.
     */
    @ApiModelProperty("0 否  1 是  当日挂号确认预约是否需要验证码")
    private Byte todayImageCode;

    /**
     * This is a count of days before the visit by which an advance appointment may still be
     * refunded.
     */
    @ApiModelProperty("预约挂号退号提前时间（单位/天）")
    private Integer appointBackDay;

    /**
     * An unpaid advance appointment is cancelled after this many minutes, for example 15.
     */
    @ApiModelProperty("预约挂号未支付自动取消时间配置（单位/分）")
    private Integer appointAutoCancelMin;

    @ApiModelProperty("预约挂号详情提示语配置")
    private String appointTips;

    /**
     * This is the number of days ahead that can be booked; for example, with 14, today plus the
     * next 13 days are open, depending on how callers count.
     */
    @ApiModelProperty("预约挂号可预约天数(14)")
    private Integer appointAllowDays;

    /**
     * This release time, such as "08:00", is kept as a string, and the next field holds a separate
     * release time for the last visible day.
     */
    @ApiModelProperty("预约挂号放号时间点（08:00）")
    private String appointAllowTime;

    @ApiModelProperty("预约挂号(最后可见一天)放号时间点")
    private String apointLastDayAllowTime;

    /**
     * This is a Byte 0/1 switch that controls whether appointment refunds go through a
     * refund-transaction confirmation.
     */
    @ApiModelProperty("预约挂号是否进行退号流水确认(0否  1 是)")
    private Byte appointIsReturn;

    @ApiModelProperty("0  否  1 是  预约挂号确认预约是否需要验证码")
    private Byte appointImageCode;

    /**
     * The status flag is 1 for normal and 0 for disabled.
     */
    @ApiModelProperty("状态 1 正常 0 禁用")
    private Byte status;

    @ApiModelProperty("创建时间")
    private Date createtime;

    @ApiModelProperty("修改时间")
    private Date updatetime;

    @ApiModelProperty("预约挂号是否可退(0否  1 是)")
    private Boolean appointIsBack;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        // Trimming means a code entered as " H001 " is stored as "H001", which keeps lookups by
        // code consistent; null passes through without a NullPointerException.
        this.hospitalCode = hospitalCode == null ? null : hospitalCode.trim();
    }

    public Boolean getTodayIsCancel() {
        return todayIsCancel;
    }

    public void setTodayIsCancel(Boolean todayIsCancel) {
        this.todayIsCancel = todayIsCancel;
    }

    public Boolean getTodayIsBack() {
        return todayIsBack;
    }

    public void setTodayIsBack(Boolean todayIsBack) {
        this.todayIsBack = todayIsBack;
    }

    public String getTodayBackTime() {
        return todayBackTime;
    }

    public void setTodayBackTime(String todayBackTime) {
        this.todayBackTime = todayBackTime == null ? null : todayBackTime.trim();
    }

    public String getTodayAppointTime() {
        return todayAppointTime;
    }

    public void setTodayAppointTime(String todayAppointTime) {
        this.todayAppointTime = todayAppointTime == null ? null : todayAppointTime.trim();
    }

    public String getTodayAppointTips() {
        return todayAppointTips;
    }

    public void setTodayAppointTips(String todayAppointTips) {
        this.todayAppointTips = todayAppointTips == null ? null : todayAppointTips.trim();
    }

    public Byte getTodayImageCode() {
        return todayImageCode;
    }

    public void setTodayImageCode(Byte todayImageCode) {
        this.todayImageCode = todayImageCode;
    }

    public Integer getAppointBackDay() {
        return appointBackDay;
    }

    public void setAppointBackDay(Integer appointBackDay) {
        this.appointBackDay = appointBackDay;
    }

    public Integer getAppointAutoCancelMin() {
        return appointAutoCancelMin;
    }

    public void setAppointAutoCancelMin(Integer appointAutoCancelMin) {
        this.appointAutoCancelMin = appointAutoCancelMin;
    }

    public String getAppointTips() {
        return appointTips;
    }

    public void setAppointTips(String appointTips) {
        this.appointTips = appointTips == null ? null : appointTips.trim();
    }

    public Integer getAppointAllowDays() {
        return appointAllowDays;
    }

    public void setAppointAllowDays(Integer appointAllowDays) {
        this.appointAllowDays = appointAllowDays;
    }

    public String getAppointAllowTime() {
        return appointAllowTime;
    }

    public void setAppointAllowTime(String appointAllowTime) {
        this.appointAllowTime = appointAllowTime == null ? null : appointAllowTime.trim();
    }

    public String getApointLastDayAllowTime() {
        return apointLastDayAllowTime;
    }

    public void setApointLastDayAllowTime(String apointLastDayAllowTime) {
        this.apointLastDayAllowTime = apointLastDayAllowTime == null ? null : apointLastDayAllowTime.trim();
    }

    public Byte getAppointIsReturn() {
        return appointIsReturn;
    }

    public void setAppointIsReturn(Byte appointIsReturn) {
        this.appointIsReturn = appointIsReturn;
    }

    public Byte getAppointImageCode() {
        return appointImageCode;
    }

    public void setAppointImageCode(Byte appointImageCode) {
        this.appointImageCode = appointImageCode;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public Boolean getAppointIsBack() {
        return appointIsBack;
    }

    public void setAppointIsBack(Boolean appointIsBack) {
        this.appointIsBack = appointIsBack;
    }

    @Override
    public String toString() {
        // Reading through the getters means any getter override in a subclass is reflected in the
        // output, and null fields print as "null".
        return "HospitalConfigEntity(id=" + this.getId() + ", hospitalCode=" + this.getHospitalCode() + ", todayIsCancel=" + this.getTodayIsCancel() + ", todayIsBack=" + this.getTodayIsBack() + ", todayBackTime=" + this.getTodayBackTime() + ", todayAppointTime=" + this.getTodayAppointTime() + ", todayAppointTips=" + this.getTodayAppointTips() + ", todayImageCode=" + this.getTodayImageCode() + ", appointBackDay=" + this.getAppointBackDay() + ", appointAutoCancelMin=" + this.getAppointAutoCancelMin() + ", appointTips=" + this.getAppointTips() + ", appointAllowDays=" + this.getAppointAllowDays() + ", appointAllowTime=" + this.getAppointAllowTime() + ", apointLastDayAllowTime=" + this.getApointLastDayAllowTime() + ", appointIsReturn=" + this.getAppointIsReturn() + ", appointImageCode=" + this.getAppointImageCode() + ", status=" + this.getStatus() + ", createtime=" + this.getCreatetime() + ", updatetime=" + this.getUpdatetime() + ", appointIsBack=" + this.getAppointIsBack() + ")";
    }
}

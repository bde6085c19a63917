/*
 * Carries the result of a confirmed examination appointment back to the caller: the department and
 * room names, the visit date, the appointment time and time range, a notice text, and an order
 * number, as the Swagger annotations label them. It is a mutable bean without validation, filled
 * by setters and read by getters. equals, hashCode and toString walk the seven fields in
 * declaration order, so a new field has to be added to all three to keep equality and hashing
 * consistent.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

public class ConfirmAppointmentRes {

    @ApiModelProperty(value = "科室名称")
    private String deptName;

    @ApiModelProperty(value = "检查室名称")
    private String roomName;

    @ApiModelProperty(value = "就诊日期")
    private String admDate;

    /**
     * appointmentTime and admTimeRange are independent strings. Nothing here derives one from the
     * other or checks that they agree.
     */
    @ApiModelProperty(value = "预约时间")
    private String appointmentTime;

    @ApiModelProperty(value = " 就诊具体时间 08：00-09:00")
    private String admTimeRange;

    /**
     * The annotation says the notice comes from Pacs. It is stored exactly as given, with no
     * length limit or trimming.
     */
    @ApiModelProperty(value = "Pacs返回注意事项")
    private String notice;

    /**
     * Although the annotation calls admId an order number, it is held as a string and compared as
     * exact text, so leading zeros matter.
     */
    @ApiModelProperty(value = "订单编号")
    private String admId;

    public String getDeptName() {
        return deptName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getAdmDate() {
        return admDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public String getAdmTimeRange() {
        return admTimeRange;
    }

    public String getNotice() {
        return notice;
    }

    public String getAdmId() {
        return admId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setAdmDate(String admDate) {
        this.admDate = admDate;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public void setAdmTimeRange(String admTimeRange) {
        this.admTimeRange = admTimeRange;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setAdmId(String admId) {
        this.admId = admId;
    }

    /**
     * Compares the seven fields in order and returns false at the first mismatch; a null field
     * equals only a null field.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConfirmAppointmentRes)) return false;
        final ConfirmAppointmentRes other = (ConfirmAppointmentRes) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality,
        // which keeps the comparison symmetric in both directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$deptName = this.getDeptName();
        final Object other$deptName = other.getDeptName();
        if (this$deptName == null ? other$deptName != null : !this$deptName.equals(other$deptName)) return false;
        final Object this$roomName = this.getRoomName();
        final Object other$roomName = other.getRoomName();
        if (this$roomName == null ? other$roomName != null : !this$roomName.equals(other$roomName)) return false;
        final Object this$admDate = this.getAdmDate();
        final Object other$admDate = other.getAdmDate();
        if (this$admDate == null ? other$admDate != null : !this$admDate.equals(other$admDate)) return false;
        final Object this$appointmentTime = this.getAppointmentTime();
        final Object other$appointmentTime = other.getAppointmentTime();
        if (this$appointmentTime == null ? other$appointmentTime != null : !this$appointmentTime.equals(other$appointmentTime))
            return false;
        final Object this$admTimeRange = this.getAdmTimeRange();
        final Object other$admTimeRange = other.getAdmTimeRange();
        if (this$admTimeRange == null ? other$admTimeRange != null : !this$admTimeRange.equals(other$admTimeRange))
            return false;
        final Object this$notice = this.getNotice();
        final Object other$notice = other.getNotice();
        if (this$notice == null ? other$notice != null : !this$notice.equals(other$notice)) return false;
        final Object this$admId = this.getAdmId();
        final Object other$admId = other.getAdmId();
        if (this$admId == null ? other$admId != null : !this$admId.equals(other$admId)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ConfirmAppointmentRes;
    }

    /**
     * Each field multiplies the running value by 59 and then adds its hash, or 43 if the field is
     * null. For example, deptName "a" (hash 97) gives 1*59+97=156, and a null roomName then gives
     * 156*59+43=9247. Changing a field after insertion into a hash-based collection changes this
     * value.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deptName = this.getDeptName();
        result = result * PRIME + ($deptName == null ? 43 : $deptName.hashCode());
        final Object $roomName = this.getRoomName();
        result = result * PRIME + ($roomName == null ? 43 : $roomName.hashCode());
        final Object $admDate = this.getAdmDate();
        result = result * PRIME + ($admDate == null ? 43 : $admDate.hashCode());
        final Object $appointmentTime = this.getAppointmentTime();
        result = result * PRIME + ($appointmentTime == null ? 43 : $appointmentTime.hashCode());
        final Object $admTimeRange = this.getAdmTimeRange();
        result = result * PRIME + ($admTimeRange == null ? 43 : $admTimeRange.hashCode());
        final Object $notice = this.getNotice();
        result = result * PRIME + ($notice == null ? 43 : $notice.hashCode());
        final Object $admId = this.getAdmId();
        result = result * PRIME + ($admId == null ? 43 : $admId.hashCode());
        return result;
    }

    /**
     * Lists all seven fields in declaration order, printing null fields as "null".
     */
    @Override
    public String toString() {
        return "ConfirmAppointmentRes(deptName=" + this.getDeptName() + ", roomName=" + this.getRoomName() + ", admDate=" + this.getAdmDate() + ", appointmentTime=" + this.getAppointmentTime() + ", admTimeRange=" + this.getAdmTimeRange() + ", notice=" + this.getNotice() + ", admId=" + this.getAdmId() + ")";
    }
}

/*
 * Describes one appointment row for an Excel export through easypoi. Each field's @Excel name
 * becomes a column header, and its orderNum fixes the column position, from 0 for the appointment
 * number to 7 for the progress text. Every value is a String, so dates and statuses must already
 * be formatted text when the setters fill the row. The Swagger annotations document the same
 * fields for the API and may word them differently from the sheet headers. equals, hashCode and
 * toString each cover all eight fields through the getters.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Descriptions: 用于预约导出的Vo
 */
public class ExportExcelHospitalAppointmentRespVo {

    /**
     * orderNum is given as a string. The eight fields use "0" to "7" with no repeats, which sets
     * the left-to-right column order.
     */
    @ApiModelProperty(value = "预约编号")
    @Excel(name = "预约编号", orderNum = "0")
    private String appointmentId;

    @ApiModelProperty(value = "患者姓名")
    @Excel(name = "患者姓名", orderNum = "1")
    private String patientName;

    @ApiModelProperty(value = "患者联系方式")
    @Excel(name = "患者手机号", orderNum = "2")
    private String patientPhone;

    @ApiModelProperty(value = "患者身份证号")
    @Excel(name = "患者身份证号", orderNum = "3")
    private String patientIdCard;

    /**
     * Appointment time is exported as whatever string was set, so the caller decides its display
     * format, not the export.
     */
    @ApiModelProperty(value = "预约时间")
    @Excel(name = "预约时间", orderNum = "4")
    private String createTime;

    /**
     * The department name appears under a header for the applying department, which differs from
     * the Swagger wording.
     */
    @ApiModelProperty(value = "预约科室名称")
    @Excel(name = "申请科室", orderNum = "5")
    private String deptName;

    @ApiModelProperty("入院时间")
    @Excel(name = "入院时间", orderNum = "6")
    private String inHospitalTime;

    /**
     * The progress column takes the status description text, not a status code, so the sheet shows
     * exactly the remark the caller sets.
     */
    @ApiModelProperty(value = "订单状态描述")
    @Excel(name = "预约进度", orderNum = "7")
    private String statusRemark;

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public String getPatientIdCard() {
        return patientIdCard;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getInHospitalTime() {
        return inHospitalTime;
    }

    public String getStatusRemark() {
        return statusRemark;
    }

    /**
     * Setters store values unchanged and accept null. Nothing here formats or checks them.
     */
    public void setAppointmentId(final String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setPatientName(final String patientName) {
        this.patientName = patientName;
    }

    public void setPatientPhone(final String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public void setPatientIdCard(final String patientIdCard) {
        this.patientIdCard = patientIdCard;
    }

    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public void setDeptName(final String deptName) {
        this.deptName = deptName;
    }

    public void setInHospitalTime(final String inHospitalTime) {
        this.inHospitalTime = inHospitalTime;
    }

    public void setStatusRemark(final String statusRemark) {
        this.statusRemark = statusRemark;
    }

    /**
     * Checks identity, then type, then each of the eight fields in declaration order, returning
     * false at the first mismatch. Two nulls count as equal; a null and a value do not.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ExportExcelHospitalAppointmentRespVo)) {
            return false;
        }
        final ExportExcelHospitalAppointmentRespVo other = (ExportExcelHospitalAppointmentRespVo) o;
        // The reverse canEqual call lets a subclass that overrides canEqual refuse equality with a
        // plain instance, which keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$appointmentId = this.getAppointmentId();
        final Object other$appointmentId = other.getAppointmentId();
        if (this$appointmentId == null ? other$appointmentId != null
                : !this$appointmentId.equals(other$appointmentId)) {
            return false;
        }
        final Object this$patientName = this.getPatientName();
        final Object other$patientName = other.getPatientName();
        if (this$patientName == null ? other$patientName != null
                : !this$patientName.equals(other$patientName)) {
            return false;
        }
        final Object this$patientPhone = this.getPatientPhone();
        final Object other$patientPhone = other.getPatientPhone();
        if (this$patientPhone == null ? other$patientPhone != null
                : !this$patientPhone.equals(other$patientPhone)) {
            return false;
        }
        final Object this$patientIdCard = this.getPatientIdCard();
        final Object other$patientIdCard = other.getPatientIdCard();
        if (this$patientIdCard == null ? other$patientIdCard != null
                : !this$patientIdCard.equals(other$patientIdCard)) {
            return false;
        }
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null
                : !this$createTime.equals(other$createTime)) {
            return false;
        }
        final Object this$deptName = this.getDeptName();
        final Object other$deptName = other.getDeptName();
        if (this$deptName == null ? other$deptName != null : !this$deptName.equals(other$deptName)) {
            return false;
        }
        final Object this$inHospitalTime = this.getInHospitalTime();
        final Object other$inHospitalTime = other.getInHospitalTime();
        if (this$inHospitalTime == null ? other$inHospitalTime != null
                : !this$inHospitalTime.equals(other$inHospitalTime)) {
            return false;
        }
        final Object this$statusRemark = this.getStatusRemark();
        final Object other$statusRemark = other.getStatusRemark();
        if (this$statusRemark == null ? other$statusRemark != null
                : !this$statusRemark.equals(other$statusRemark)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for any instance of this class or its subclasses. equals relies on it for the
     * type check from the other side.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ExportExcelHospitalAppointmentRespVo;
    }

    /**
     * Combines the fields in the same order as equals, so equal rows always hash alike. result
     * starts at 1, and for each field it becomes result*59 plus the field's hash, or 43 when null,
     * with int overflow wrapping. If appointmentId is null, its step yields 1*59+43 = 102 before
     * the next field is folded in.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $appointmentId = this.getAppointmentId();
        result = result * PRIME + ($appointmentId == null ? 43 : $appointmentId.hashCode());
        final Object $patientName = this.getPatientName();
        result = result * PRIME + ($patientName == null ? 43 : $patientName.hashCode());
        final Object $patientPhone = this.getPatientPhone();
        result = result * PRIME + ($patientPhone == null ? 43 : $patientPhone.hashCode());
        final Object $patientIdCard = this.getPatientIdCard();
        result = result * PRIME + ($patientIdCard == null ? 43 : $patientIdCard.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $deptName = this.getDeptName();
        result = result * PRIME + ($deptName == null ? 43 : $deptName.hashCode());
        final Object $inHospitalTime = this.getInHospitalTime();
        result = result * PRIME + ($inHospitalTime == null ? 43 : $inHospitalTime.hashCode());
        final Object $statusRemark = this.getStatusRemark();
        result = result * PRIME + ($statusRemark == null ? 43 : $statusRemark.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists all eight fields by name in declaration order, with the patient's phone and ID
        // number printed as stored. Nulls print as null.
        return "ExportExcelHospitalAppointmentRespVo(appointmentId=" + this.getAppointmentId()
                + ", patientName=" + this.getPatientName() + ", patientPhone=" + this
                        .getPatientPhone() + ", patientIdCard=" + this.getPatientIdCard()
                + ", createTime=" + this.getCreateTime() + ", deptName=" + this.getDeptName()
                + ", inHospitalTime=" + this.getInHospitalTime() + ", statusRemark=" + this
                        .getStatusRemark() + ")";
    }
}

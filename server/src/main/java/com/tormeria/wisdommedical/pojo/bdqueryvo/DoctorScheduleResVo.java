/*
 * Carries one doctor's schedule from a Baidu query: the doctor's code and name plus a list of
 * SourceInformation entries, each entry one slot in the schedule. equals and hashCode compare the
 * three fields in a fixed order through the @Data getters, so a field added later must be added to
 * both methods and to toString.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

import java.util.List;

import lombok.Data;

/**
 * 百度查询 查询到的医生排版信息
 */
@Data
public class DoctorScheduleResVo {
    /**
     * 医生ID
     */
    private String doctorCode;

    /**
     * 医生姓名
     */
    private String doctorName;

    /**
     *医生排版表（即信号源）列表，数组类型，其中每个元素为信号源
     */
    private List<SourceInformation> schedule;

    public void setDoctorCode(final String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public void setDoctorName(final String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * The list is kept by reference, not copied, so later changes made by the caller to that list
     * show up in this object's equals, hashCode and toString.
     */
    public void setSchedule(final List<SourceInformation> schedule) {
        this.schedule = schedule;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DoctorScheduleResVo)) {
            return false;
        }
        final DoctorScheduleResVo other = (DoctorScheduleResVo) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$doctorCode = this.getDoctorCode();
        final Object other$doctorCode = other.getDoctorCode();
        doctorCodeCheck:
        {
            if (this$doctorCode == null) {
                if (other$doctorCode == null) {
                    break doctorCodeCheck;
                }
            } else if (this$doctorCode.equals(other$doctorCode)) {
                break doctorCodeCheck;
            }
            return false;
        }
        final Object this$doctorName = this.getDoctorName();
        final Object other$doctorName = other.getDoctorName();
        doctorNameCheck:
        {
            if (this$doctorName == null) {
                if (other$doctorName == null) {
                    break doctorNameCheck;
                }
            } else if (this$doctorName.equals(other$doctorName)) {
                break doctorNameCheck;
            }
            return false;
        }
        // List equality compares elements pairwise in order, so the same entries in a different
        // order make the objects unequal. An empty list and a null list also differ, because null
        // matches only null.
        final Object this$schedule = this.getSchedule();
        final Object other$schedule = other.getSchedule();
        scheduleCheck:
        {
            if (this$schedule == null) {
                if (other$schedule == null) {
                    break scheduleCheck;
                }
            } else if (this$schedule.equals(other$schedule)) {
                break scheduleCheck;
            }
            return false;
        }
        return true;
    }

    /**
     * equals calls this on the other object so that a subclass can override it and stay unequal to
     * a plain instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DoctorScheduleResVo;
    }

    /**
     * With all three fields null the value steps 1, 102, 6061, 357642. A non-null list contributes
     * its own hash, which depends on element order, matching the order-sensitive equals.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $doctorCode = this.getDoctorCode();
        result = result * 59 + (($doctorCode == null) ? 43 : $doctorCode.hashCode());
        final Object $doctorName = this.getDoctorName();
        result = result * 59 + (($doctorName == null) ? 43 : $doctorName.hashCode());
        final Object $schedule = this.getSchedule();
        result = result * 59 + (($schedule == null) ? 43 : $schedule.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DoctorScheduleResVo(doctorCode=" + this.getDoctorCode() + ", doctorName=" + this.getDoctorName() + ", schedule=" + this.getSchedule() + ")";
    }
}

/*
 * Pairs a department string with the list of ScheduleResItems filed under it, as one element of
 * the schedule response list. equals, hashCode and toString use only these two fields, depart
 * first and then schedule.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

import java.util.List;

public class BdDoctorScheduleReslist {

    private String depart;

    private List<ScheduleResItems> schedule;

    public String getDepart() {
        return depart;
    }

    public List<ScheduleResItems> getSchedule() {
        return schedule;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public void setSchedule(List<ScheduleResItems> schedule) {
        this.schedule = schedule;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BdDoctorScheduleReslist)) return false;
        final BdDoctorScheduleReslist other = (BdDoctorScheduleReslist) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$depart = this.getDepart();
        final Object other$depart = other.getDepart();
        if (this$depart == null ? other$depart != null : !this$depart.equals(other$depart)) return false;
        final Object this$schedule = this.getSchedule();
        final Object other$schedule = other.getSchedule();
        // Schedule lists compare element by element in order, so equality here also depends on
        // ScheduleResItems.equals.
        if (this$schedule == null ? other$schedule != null : !this$schedule.equals(other$schedule)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BdDoctorScheduleReslist;
    }

    @Override
    public int hashCode() {
        // With both fields null the hash is 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $depart = this.getDepart();
        result = result * PRIME + ($depart == null ? 43 : $depart.hashCode());
        final Object $schedule = this.getSchedule();
        result = result * PRIME + ($schedule == null ? 43 : $schedule.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "BdDoctorScheduleReslist(depart=" + this.getDepart() + ", schedule=" + this.getSchedule() + ")";
    }
}

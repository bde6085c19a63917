/*
 * Describes one schedule entry for a doctor: the date, the hospital and department names, the
 * total number of slots and the per-time-period slot breakdown. All five fields are plain values
 * set through setters, and equals, hashCode and toString each walk them in the same declared
 * order. Nothing here checks that totalCount agrees with the items in timeFrameItemVos, because
 * the two are stored independently.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
*   @Description  获取医生 排班信息
*/
public class DocScheduleVoRes {

    /**
     * The date is kept as a String, so equality and hashing compare its text, and two different
     * spellings of the same day are not equal.
     */
    @ApiModelProperty(value = "排班日期")
    private String scheduleDate;

    @ApiModelProperty(value = "医院名称")
    private String organName;

    @ApiModelProperty(value = "科室名称")
    private String deptName;

    /**
     * Integer rather than int, so a missing total stays null instead of reading as zero.
     */
    @ApiModelProperty(value = "总号数")
    private Integer totalCount;

    @ApiModelProperty(value = "分时段号源明细")
    private List<TimeFrameItemVo> timeFrameItemVos;

    public String getScheduleDate() {
        return scheduleDate;
    }

    public String getOrganName() {
        return organName;
    }

    public String getDeptName() {
        return deptName;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public List<TimeFrameItemVo> getTimeFrameItemVos() {
        return timeFrameItemVos;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setTimeFrameItemVos(List<TimeFrameItemVo> timeFrameItemVos) {
        this.timeFrameItemVos = timeFrameItemVos;
    }

    /**
     * Fields are compared in declaration order, and the first mismatch returns false. The slot
     * list compares element by element in order, so the same items in another order make two
     * entries unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DocScheduleVoRes)) return false;
        final DocScheduleVoRes other = (DocScheduleVoRes) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$scheduleDate = this.getScheduleDate();
        final Object other$scheduleDate = other.getScheduleDate();
        if (this$scheduleDate == null ? other$scheduleDate != null : !this$scheduleDate.equals(other$scheduleDate))
            return false;
        final Object this$organName = this.getOrganName();
        final Object other$organName = other.getOrganName();
        if (this$organName == null ? other$organName != null : !this$organName.equals(other$organName)) return false;
        final Object this$deptName = this.getDeptName();
        final Object other$deptName = other.getDeptName();
        if (this$deptName == null ? other$deptName != null : !this$deptName.equals(other$deptName)) return false;
        final Object this$totalCount = this.getTotalCount();
        final Object other$totalCount = other.getTotalCount();
        if (this$totalCount == null ? other$totalCount != null : !this$totalCount.equals(other$totalCount))
            return false;
        final Object this$timeFrameItemVos = this.getTimeFrameItemVos();
        final Object other$timeFrameItemVos = other.getTimeFrameItemVos();
        if (this$timeFrameItemVos == null ? other$timeFrameItemVos != null : !this$timeFrameItemVos.equals(other$timeFrameItemVos))
            return false;
        return true;
    }

    /**
     * Called on the other object by equals, letting a subclass that overrides it decline equality
     * with a plain instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DocScheduleVoRes;
    }

    @Override
    public int hashCode() {
        // The five fields fold as result*59 plus each hash, with 43 for null. With all fields null
        // the steps give 102, 6061, 357642, 21100921 and then 1244954382. Non-null values can push
        // the product past int range, where it wraps silently.
        final int PRIME = 59;
        int result = 1;
        final Object $scheduleDate = this.getScheduleDate();
        result = result * PRIME + ($scheduleDate == null ? 43 : $scheduleDate.hashCode());
        final Object $organName = this.getOrganName();
        result = result * PRIME + ($organName == null ? 43 : $organName.hashCode());
        final Object $deptName = this.getDeptName();
        result = result * PRIME + ($deptName == null ? 43 : $deptName.hashCode());
        final Object $totalCount = this.getTotalCount();
        result = result * PRIME + ($totalCount == null ? 43 : $totalCount.hashCode());
        final Object $timeFrameItemVos = this.getTimeFrameItemVos();
        result = result * PRIME + ($timeFrameItemVos == null ? 43 : $timeFrameItemVos.hashCode());
        return result;
    }

    /**
     * The nested list is printed through its own toString, so how each item appears depends on
     * TimeFrameItemVo's toString.
     */
    @Override
    public String toString() {
        return "DocScheduleVoRes(scheduleDate=" + this.getScheduleDate() + ", organName=" + this.getOrganName() + ", deptName=" + this.getDeptName() + ", totalCount=" + this.getTotalCount() + ", timeFrameItemVos=" + this.getTimeFrameItemVos() + ")";
    }
}

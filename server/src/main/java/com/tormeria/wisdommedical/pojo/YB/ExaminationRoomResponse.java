/*
 * Holds one examination room's bookable-time data as a plain mutable bean, which its Swagger
 * annotation describes as the output for bookable times. Callers fill it through setters and read
 * it through getters, and no method checks or converts a value. equals and hashCode read the same
 * five fields through the getters, so equal instances always hash alike, and toString prints all
 * five.
 */
package com.tormeria.wisdommedical.pojo.YB;

import com.tormeria.his.model.appoint.ExaminationRoomItemRes;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * @desc: 可预约时间出参
 */

@ApiModel(description = "可预约时间出参")
public class ExaminationRoomResponse {

    @ApiModelProperty(value = "检查室id")
    private String roomId;

    @ApiModelProperty(value = "时间段")
    private String timePeriod;

    @ApiModelProperty(value = "上下午")
    private String lastAfternoon;

    /**
     * num is kept as text and never parsed here, so a count of "05" and a count of "5" compare
     * unequal in equals.
     */
    @ApiModelProperty(value = "可预约数量")
    private String num;

    /**
     * The list reference is stored and returned as given, so the caller that set it and every
     * reader share one list. A change made through either side is seen by equals, hashCode and
     * toString.
     */
    @ApiModelProperty(value = "可预约段")
    private List<ExaminationRoomItemRes> times;

    public String getRoomId() {
        return roomId;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public String getLastAfternoon() {
        return lastAfternoon;
    }

    public String getNum() {
        return num;
    }

    public List<ExaminationRoomItemRes> getTimes() {
        return times;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public void setLastAfternoon(String lastAfternoon) {
        this.lastAfternoon = lastAfternoon;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setTimes(List<ExaminationRoomItemRes> times) {
        this.times = times;
    }

    /**
     * Compares the fields in declaration order and returns false at the first difference; null
     * matches only null. The times lists compare by List.equals, element by element in order,
     * using each element's own equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ExaminationRoomResponse)) return false;
        final ExaminationRoomResponse other = (ExaminationRoomResponse) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality, so
        // a.equals(b) and b.equals(a) keep agreeing.
        if (!other.canEqual((Object) this)) return false;
        final Object this$roomId = this.getRoomId();
        final Object other$roomId = other.getRoomId();
        if (this$roomId == null ? other$roomId != null : !this$roomId.equals(other$roomId)) return false;
        final Object this$timePeriod = this.getTimePeriod();
        final Object other$timePeriod = other.getTimePeriod();
        if (this$timePeriod == null ? other$timePeriod != null : !this$timePeriod.equals(other$timePeriod))
            return false;
        final Object this$lastAfternoon = this.getLastAfternoon();
        final Object other$lastAfternoon = other.getLastAfternoon();
        if (this$lastAfternoon == null ? other$lastAfternoon != null : !this$lastAfternoon.equals(other$lastAfternoon))
            return false;
        final Object this$num = this.getNum();
        final Object other$num = other.getNum();
        if (this$num == null ? other$num != null : !this$num.equals(other$num)) return false;
        final Object this$times = this.getTimes();
        final Object other$times = other.getTimes();
        if (this$times == null ? other$times != null : !this$times.equals(other$times)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ExaminationRoomResponse;
    }

    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds the field's hash, or 43 when the
     * field is null. With every field null the steps give 102, 6061, 357642, 21100921 and
     * 1244954382. Because the fields are mutable, changing one after the object is placed in a
     * hash-based collection leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $roomId = this.getRoomId();
        result = result * PRIME + ($roomId == null ? 43 : $roomId.hashCode());
        final Object $timePeriod = this.getTimePeriod();
        result = result * PRIME + ($timePeriod == null ? 43 : $timePeriod.hashCode());
        final Object $lastAfternoon = this.getLastAfternoon();
        result = result * PRIME + ($lastAfternoon == null ? 43 : $lastAfternoon.hashCode());
        final Object $num = this.getNum();
        result = result * PRIME + ($num == null ? 43 : $num.hashCode());
        final Object $times = this.getTimes();
        result = result * PRIME + ($times == null ? 43 : $times.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ExaminationRoomResponse(roomId=" + this.getRoomId() + ", timePeriod=" + this.getTimePeriod() + ", lastAfternoon=" + this.getLastAfternoon() + ", num=" + this.getNum() + ", times=" + this.getTimes() + ")";
    }
}

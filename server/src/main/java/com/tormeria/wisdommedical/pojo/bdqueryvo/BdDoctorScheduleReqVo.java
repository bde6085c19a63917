/*
 * Carries the parameters of a doctor schedule request as six plain strings: department and expert
 * identifiers, app_id, sign, timestamp and dsn. The fields are set one by one through setters and
 * read back through getters whose names keep the underscores, so bean-style tools see properties
 * named depart_id, expert_id and so on. equals, hashCode and toString cover all six fields in the
 * same declared order. Two requests are equal only when every parameter matches.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

/**
 * description:医生排班请求参数
 */
public class BdDoctorScheduleReqVo {
    private String depart_id;

    private String expert_id;

    private String app_id;

    private String sign;

    private String timestamp;

    private String dsn;

    public String getDepart_id() {
        return depart_id;
    }

    public String getExpert_id() {
        return expert_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getDsn() {
        return dsn;
    }

    public void setDepart_id(String depart_id) {
        this.depart_id = depart_id;
    }

    public void setExpert_id(String expert_id) {
        this.expert_id = expert_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BdDoctorScheduleReqVo)) return false;
        final BdDoctorScheduleReqVo other = (BdDoctorScheduleReqVo) o;
        // Lets a subclass that narrows canEqual refuse this comparison, which keeps equals
        // symmetric between the base type and its subclasses.
        if (!other.canEqual((Object) this)) return false;
        final Object this$depart_id = this.getDepart_id();
        final Object other$depart_id = other.getDepart_id();
        // Null matches only null; otherwise String.equals compares the values, and the first
        // mismatch ends the check.
        if (this$depart_id == null ? other$depart_id != null : !this$depart_id.equals(other$depart_id)) return false;
        final Object this$expert_id = this.getExpert_id();
        final Object other$expert_id = other.getExpert_id();
        if (this$expert_id == null ? other$expert_id != null : !this$expert_id.equals(other$expert_id)) return false;
        final Object this$app_id = this.getApp_id();
        final Object other$app_id = other.getApp_id();
        if (this$app_id == null ? other$app_id != null : !this$app_id.equals(other$app_id)) return false;
        final Object this$sign = this.getSign();
        final Object other$sign = other.getSign();
        // sign and timestamp also take part in equality, so two requests that are identical except
        // for their timestamp are not equal.
        if (this$sign == null ? other$sign != null : !this$sign.equals(other$sign)) return false;
        final Object this$timestamp = this.getTimestamp();
        final Object other$timestamp = other.getTimestamp();
        if (this$timestamp == null ? other$timestamp != null : !this$timestamp.equals(other$timestamp)) return false;
        final Object this$dsn = this.getDsn();
        final Object other$dsn = other.getDsn();
        if (this$dsn == null ? other$dsn != null : !this$dsn.equals(other$dsn)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BdDoctorScheduleReqVo;
    }

    @Override
    public int hashCode() {
        // Combines the six fields in order as result * 59 + fieldHash, with 43 for a null field.
        // With all fields null the value runs 102, 6061, 357642, 21100921, 1244954382. The last
        // product then overflows, and int wrapping gives 437864549.
        final int PRIME = 59;
        int result = 1;
        final Object $depart_id = this.getDepart_id();
        result = result * PRIME + ($depart_id == null ? 43 : $depart_id.hashCode());
        final Object $expert_id = this.getExpert_id();
        result = result * PRIME + ($expert_id == null ? 43 : $expert_id.hashCode());
        final Object $app_id = this.getApp_id();
        result = result * PRIME + ($app_id == null ? 43 : $app_id.hashCode());
        final Object $sign = this.getSign();
        result = result * PRIME + ($sign == null ? 43 : $sign.hashCode());
        final Object $timestamp = this.getTimestamp();
        result = result * PRIME + ($timestamp == null ? 43 : $timestamp.hashCode());
        final Object $dsn = this.getDsn();
        result = result * PRIME + ($dsn == null ? 43 : $dsn.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every parameter in declaration order, sign included; null fields appear as null.
        return "BdDoctorScheduleReqVo(depart_id=" + this.getDepart_id() + ", expert_id=" + this.getExpert_id() + ", app_id=" + this.getApp_id() + ", sign=" + this.getSign() + ", timestamp=" + this.getTimestamp() + ", dsn=" + this.getDsn() + ")";
    }
}

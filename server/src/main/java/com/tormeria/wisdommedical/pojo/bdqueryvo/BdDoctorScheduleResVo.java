/*
 * Holds one response of the doctor schedule call. It carries the department, doctor and hospital
 * identifiers, the doctor name, and a list of BdDoctorScheduleReslist entries, each pairing a
 * department with its schedule items. setList and getList store and return the list reference as
 * given, so a change made through either reference is visible through this object. equals,
 * hashCode and toString cover the four strings and the list. For the list part they hand off to
 * the List's own equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

import java.util.List;

/**
 * description:医生排班接口响应
 */
public class BdDoctorScheduleResVo {

    private String depart_id;

    private String doc_id;

    private String doc_name;

    private String hos_id;

    /**
     * May be null, because nothing here creates a default list; a null list and an empty one
     * compare and hash differently.
     */
    private List<BdDoctorScheduleReslist> list;

    public String getDepart_id() {
        return depart_id;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public String getHos_id() {
        return hos_id;
    }

    public List<BdDoctorScheduleReslist> getList() {
        return list;
    }


    public void setDepart_id(String depart_id) {
        this.depart_id = depart_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public void setHos_id(String hos_id) {
        this.hos_id = hos_id;
    }

    public void setList(List<BdDoctorScheduleReslist> list) {
        this.list = list;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BdDoctorScheduleResVo)) return false;
        final BdDoctorScheduleResVo other = (BdDoctorScheduleResVo) o;
        // Gives a subclass that narrows canEqual the chance to refuse, so equality stays
        // symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$depart_id = this.getDepart_id();
        final Object other$depart_id = other.getDepart_id();
        if (this$depart_id == null ? other$depart_id != null : !this$depart_id.equals(other$depart_id)) return false;
        final Object this$doc_id = this.getDoc_id();
        final Object other$doc_id = other.getDoc_id();
        if (this$doc_id == null ? other$doc_id != null : !this$doc_id.equals(other$doc_id)) return false;
        final Object this$doc_name = this.getDoc_name();
        final Object other$doc_name = other.getDoc_name();
        if (this$doc_name == null ? other$doc_name != null : !this$doc_name.equals(other$doc_name)) return false;
        final Object this$hos_id = this.getHos_id();
        final Object other$hos_id = other.getHos_id();
        if (this$hos_id == null ? other$hos_id != null : !this$hos_id.equals(other$hos_id)) return false;
        final Object this$list = this.getList();
        final Object other$list = other.getList();
        // List.equals checks size and then each element in order using that element's equals, so
        // the same entries in a different order make two responses unequal.
        if (this$list == null ? other$list != null : !this$list.equals(other$list)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BdDoctorScheduleResVo;
    }

    @Override
    public int hashCode() {
        // Hashes the five fields in order as result * 59 + fieldHash, with 43 for a null field.
        // Under the List hashCode contract an empty list contributes 1, so a null list and an
        // empty list give different hashes. With all fields null the result is 1244954382.
        final int PRIME = 59;
        int result = 1;
        final Object $depart_id = this.getDepart_id();
        result = result * PRIME + ($depart_id == null ? 43 : $depart_id.hashCode());
        final Object $doc_id = this.getDoc_id();
        result = result * PRIME + ($doc_id == null ? 43 : $doc_id.hashCode());
        final Object $doc_name = this.getDoc_name();
        result = result * PRIME + ($doc_name == null ? 43 : $doc_name.hashCode());
        final Object $hos_id = this.getHos_id();
        result = result * PRIME + ($hos_id == null ? 43 : $hos_id.hashCode());
        final Object $list = this.getList();
        result = result * PRIME + ($list == null ? 43 : $list.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The list is rendered by its own toString, which for standard lists prints each element's
        // toString inside brackets.
        return "BdDoctorScheduleResVo(depart_id=" + this.getDepart_id() + ", doc_id=" + this.getDoc_id() + ", doc_name=" + this.getDoc_name() + ", hos_id=" + this.getHos_id() + ", list=" + this.getList() + ")";
    }
}

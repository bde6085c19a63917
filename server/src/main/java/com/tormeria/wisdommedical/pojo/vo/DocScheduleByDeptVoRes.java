/*
 * Carries one department's name together with the list of per-doctor schedule entries shown under
 * it, as a response object. equals, hashCode and toString all read the same two fields, so two
 * instances compare equal exactly when both the name and the list match.
 */
package com.tormeria.wisdommedical.pojo.vo;

import java.util.List;

/**
*   @Description  按科室获取医生 排班信息
*/
public class DocScheduleByDeptVoRes {

    /**
     * 科室名称
     */
    private String deptName;

    /**
     * 排班内容
     */
    private List<DocScheduleVoRes> docScheduleVoResList;

    public String getDeptName() {
        return deptName;
    }

    public List<DocScheduleVoRes> getDocScheduleVoResList() {
        return docScheduleVoResList;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDocScheduleVoResList(List<DocScheduleVoRes> docScheduleVoResList) {
        this.docScheduleVoResList = docScheduleVoResList;
    }

    /**
     * Anything not of this type is rejected first. Then the other object's canEqual is consulted,
     * so a subclass can refuse the match. Null fields equal only null, and the list is compared
     * through List.equals, which goes element by element in order.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DocScheduleByDeptVoRes)) return false;
        final DocScheduleByDeptVoRes other = (DocScheduleByDeptVoRes) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$deptName = this.getDeptName();
        final Object other$deptName = other.getDeptName();
        if (this$deptName == null ? other$deptName != null : !this$deptName.equals(other$deptName)) return false;
        final Object this$docScheduleVoResList = this.getDocScheduleVoResList();
        final Object other$docScheduleVoResList = other.getDocScheduleVoResList();
        if (this$docScheduleVoResList == null ? other$docScheduleVoResList != null : !this$docScheduleVoResList.equals(other$docScheduleVoResList))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DocScheduleByDeptVoRes;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result*59 plus its hash, with 43 used for null. With both fields
        // null the result is (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $deptName = this.getDeptName();
        result = result * PRIME + ($deptName == null ? 43 : $deptName.hashCode());
        final Object $docScheduleVoResList = this.getDocScheduleVoResList();
        result = result * PRIME + ($docScheduleVoResList == null ? 43 : $docScheduleVoResList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DocScheduleByDeptVoRes(deptName=" + this.getDeptName() + ", docScheduleVoResList=" + this.getDocScheduleVoResList() + ")";
    }
}

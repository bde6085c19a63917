/*
 * Groups a first-level department's id and name with the list of second-level hospital department
 * entries under it. The child list starts as an empty ArrayList, so entries can be added through
 * the getter of a new instance without a null check. equals, hashCode and toString all read the
 * id, the name and the list.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
*   @Description 根据医院编码查询科室信息
*/
public class GetDeptListVoRes {

    @ApiModelProperty("一级部门科室Id")
    private String firstDepId;

    @ApiModelProperty("一级部门科室铭名称")
    private String firstDepName;

    /**
     * The field has no access modifier, so code in this package can read or replace it directly
     * without going through the setter.
     */
    List<HospitalDeptVo> hospitalDepVoResList=new ArrayList<>();

    public String getFirstDepId() {
        return firstDepId;
    }

    public String getFirstDepName() {
        return firstDepName;
    }

    /**
     * Returns the live list, not a copy, so additions through it change this object and its hash.
     */
    public List<HospitalDeptVo> getHospitalDepVoResList() {
        return hospitalDepVoResList;
    }

    public void setFirstDepId(String firstDepId) {
        this.firstDepId = firstDepId;
    }

    public void setFirstDepName(String firstDepName) {
        this.firstDepName = firstDepName;
    }

    /**
     * Accepts null and replaces the default empty list, after which equals and hashCode treat the
     * list as null.
     */
    public void setHospitalDepVoResList(List<HospitalDeptVo> hospitalDepVoResList) {
        this.hospitalDepVoResList = hospitalDepVoResList;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetDeptListVoRes)) return false;
        final GetDeptListVoRes other = (GetDeptListVoRes) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$firstDepId = this.getFirstDepId();
        final Object other$firstDepId = other.getFirstDepId();
        if (this$firstDepId == null ? other$firstDepId != null : !this$firstDepId.equals(other$firstDepId))
            return false;
        final Object this$firstDepName = this.getFirstDepName();
        final Object other$firstDepName = other.getFirstDepName();
        if (this$firstDepName == null ? other$firstDepName != null : !this$firstDepName.equals(other$firstDepName))
            return false;
        final Object this$hospitalDepVoResList = this.getHospitalDepVoResList();
        final Object other$hospitalDepVoResList = other.getHospitalDepVoResList();
        if (this$hospitalDepVoResList == null ? other$hospitalDepVoResList != null : !this$hospitalDepVoResList.equals(other$hospitalDepVoResList))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof GetDeptListVoRes;
    }

    @Override
    public int hashCode() {
        // A fresh instance with null id and name and the empty default list hashes to 102, then
        // 6061, then 6061*59+1 = 357600. The last step adds 1 because an empty List hashes to 1,
        // not the 43 used for null.
        final int PRIME = 59;
        int result = 1;
        final Object $firstDepId = this.getFirstDepId();
        result = result * PRIME + ($firstDepId == null ? 43 : $firstDepId.hashCode());
        final Object $firstDepName = this.getFirstDepName();
        result = result * PRIME + ($firstDepName == null ? 43 : $firstDepName.hashCode());
        final Object $hospitalDepVoResList = this.getHospitalDepVoResList();
        result = result * PRIME + ($hospitalDepVoResList == null ? 43 : $hospitalDepVoResList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "GetDeptListVoRes(firstDepId=" + this.getFirstDepId() + ", firstDepName=" + this.getFirstDepName() + ", hospitalDepVoResList=" + this.getHospitalDepVoResList() + ")";
    }
}

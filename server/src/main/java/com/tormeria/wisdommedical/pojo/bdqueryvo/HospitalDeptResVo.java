/*
 * Holds one department row from a hospital department query and links a department to its parent
 * by code and name. Getters come from @Data, while the setters, equals, canEqual, hashCode and
 * toString are written out, and Lombok skips generating any method that already exists. equals and
 * hashCode walk the seven string fields in the same order, so both, and toString, must change
 * together when a field is added.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 返回数据的实体类
 */
@Data
public class HospitalDeptResVo {

    /**
     * 医院所在城市Code
     */
    private String areaCode;

    /**
     * 科室ID
     */
    private String departmentCode;

    /**
     * 科室名称
     */
    private String departmentName;

    /**
     * 科室等级，0 一级科室，1 二级科室
     */
    private String departmentLevel;

    /**
     * 父级科室ID
     */
    private String parentDepartmentCode;

    /**
     * 父级科室名称
     */
    private String  parentDepartmentName;

    /**
     * 科室描述
     */
    private String departmentDesc;

    /**
     * Setters store values unchecked. A null parent code or name is kept as given, and equals
     * matches it only against another null.
     */
    public void setAreaCode(final String areaCode) {
        this.areaCode = areaCode;
    }

    public void setDepartmentCode(final String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setDepartmentName(final String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDepartmentLevel(final String departmentLevel) {
        this.departmentLevel = departmentLevel;
    }

    public void setParentDepartmentCode(final String parentDepartmentCode) {
        this.parentDepartmentCode = parentDepartmentCode;
    }

    public void setParentDepartmentName(final String parentDepartmentName) {
        this.parentDepartmentName = parentDepartmentName;
    }

    public void setDepartmentDesc(final String departmentDesc) {
        this.departmentDesc = departmentDesc;
    }

    /**
     * Returns true only when o is a HospitalDeptResVo, o's canEqual accepts this object, and all
     * seven string fields match null-safely. It returns false at the first field that differs.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HospitalDeptResVo)) {
            return false;
        }
        final HospitalDeptResVo other = (HospitalDeptResVo) o;
        // Asking the other object keeps equals symmetric when a subclass overrides canEqual to
        // reject plain instances.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$areaCode = this.getAreaCode();
        final Object other$areaCode = other.getAreaCode();
        // The block breaks out when both sides are null or equal; reaching return false means
        // exactly one side is null or the texts differ. Each later block follows this pattern.
        areaCodeCheck:
        {
            if (this$areaCode == null) {
                if (other$areaCode == null) {
                    break areaCodeCheck;
                }
            } else if (this$areaCode.equals(other$areaCode)) {
                break areaCodeCheck;
            }
            return false;
        }
        final Object this$departmentCode = this.getDepartmentCode();
        final Object other$departmentCode = other.getDepartmentCode();
        departmentCodeCheck:
        {
            if (this$departmentCode == null) {
                if (other$departmentCode == null) {
                    break departmentCodeCheck;
                }
            } else if (this$departmentCode.equals(other$departmentCode)) {
                break departmentCodeCheck;
            }
            return false;
        }
        final Object this$departmentName = this.getDepartmentName();
        final Object other$departmentName = other.getDepartmentName();
        departmentNameCheck:
        {
            if (this$departmentName == null) {
                if (other$departmentName == null) {
                    break departmentNameCheck;
                }
            } else if (this$departmentName.equals(other$departmentName)) {
                break departmentNameCheck;
            }
            return false;
        }
        final Object this$departmentLevel = this.getDepartmentLevel();
        final Object other$departmentLevel = other.getDepartmentLevel();
        // Level is text, so it is matched character for character: "0" and "00" count as different
        // levels here, and case and spaces matter.
        departmentLevelCheck:
        {
            if (this$departmentLevel == null) {
                if (other$departmentLevel == null) {
                    break departmentLevelCheck;
                }
            } else if (this$departmentLevel.equals(other$departmentLevel)) {
                break departmentLevelCheck;
            }
            return false;
        }
        final Object this$parentDepartmentCode = this.getParentDepartmentCode();
        final Object other$parentDepartmentCode = other.getParentDepartmentCode();
        parentDepartmentCodeCheck:
        {
            if (this$parentDepartmentCode == null) {
                if (other$parentDepartmentCode == null) {
                    break parentDepartmentCodeCheck;
                }
            } else if (this$parentDepartmentCode.equals(other$parentDepartmentCode)) {
                break parentDepartmentCodeCheck;
            }
            return false;
        }
        final Object this$parentDepartmentName = this.getParentDepartmentName();
        final Object other$parentDepartmentName = other.getParentDepartmentName();
        parentDepartmentNameCheck:
        {
            if (this$parentDepartmentName == null) {
                if (other$parentDepartmentName == null) {
                    break parentDepartmentNameCheck;
                }
            } else if (this$parentDepartmentName.equals(other$parentDepartmentName)) {
                break parentDepartmentNameCheck;
            }
            return false;
        }
        final Object this$departmentDesc = this.getDepartmentDesc();
        final Object other$departmentDesc = other.getDepartmentDesc();
        departmentDescCheck:
        {
            if (this$departmentDesc == null) {
                if (other$departmentDesc == null) {
                    break departmentDescCheck;
                }
            } else if (this$departmentDesc.equals(other$departmentDesc)) {
                break departmentDescCheck;
            }
            return false;
        }
        // Reached only after all seven fields have matched.
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof HospitalDeptResVo;
    }

    /**
     * Each step multiplies the running value by 59 and adds the field's hash, or 43 for null, in
     * the same field order as equals. With every field null the value goes 1, 102, 6061, 357642,
     * 21100921, 1244954382. From the sixth field on, the multiplication exceeds the int range and
     * wraps, which still gives equal objects equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $areaCode = this.getAreaCode();
        result = result * 59 + (($areaCode == null) ? 43 : $areaCode.hashCode());
        final Object $departmentCode = this.getDepartmentCode();
        result = result * 59 + (($departmentCode == null) ? 43 : $departmentCode.hashCode());
        final Object $departmentName = this.getDepartmentName();
        result = result * 59 + (($departmentName == null) ? 43 : $departmentName.hashCode());
        final Object $departmentLevel = this.getDepartmentLevel();
        result = result * 59 + (($departmentLevel == null) ? 43 : $departmentLevel.hashCode());
        final Object $parentDepartmentCode = this.getParentDepartmentCode();
        result = result * 59 + (($parentDepartmentCode == null) ? 43 : $parentDepartmentCode.hashCode());
        final Object $parentDepartmentName = this.getParentDepartmentName();
        result = result * 59 + (($parentDepartmentName == null) ? 43 : $parentDepartmentName.hashCode());
        final Object $departmentDesc = this.getDepartmentDesc();
        result = result * 59 + (($departmentDesc == null) ? 43 : $departmentDesc.hashCode());
        return result;
    }

    /**
     * Prints every field in declaration order, with null values shown as the text null.
     */
    @Override
    public String toString() {
        return "HospitalDeptResVo(areaCode=" + this.getAreaCode() + ", departmentCode=" + this.getDepartmentCode() + ", departmentName=" + this.getDepartmentName() + ", departmentLevel=" + this.getDepartmentLevel() + ", parentDepartmentCode=" + this.getParentDepartmentCode() + ", parentDepartmentName=" + this.getParentDepartmentName() + ", departmentDesc=" + this.getDepartmentDesc() + ")";
    }
}

/*
 * Maps one row of the t_dept_category table for MyBatis-Plus. The class annotation names the
 * table, each @TableField gives the exact column name, and IdType.AUTO leaves the id to the
 * database's auto-increment on insert. The rest is mutable state behind getters and setters.
 * equals, hashCode and toString walk the same eleven columns in declaration order. Every column
 * counts toward equality, id and both timestamps included, so two rows with identical content but
 * different keys or times compare unequal.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 科室分类表
 * </p>
 *
 */

@TableName("t_dept_category")
public class TDeptCategory implements Serializable {

    /*主键id*/
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /*院代码*/
    @TableField("hospitalCode")
    private String hospitalCode;
    /*科室分类代码*/
    @TableField("deptCategoryCode")
    private String deptCategoryCode;
    /*科室分类名*/
    @TableField("deptCategoryName")
    private String deptCategoryName;
    /*科室分类排序*/
    @TableField("deptCategoryOrder")
    private Byte deptCategoryOrder;
    /*使用状态*/
    @TableField("useStatus")
    private Byte useStatus;
    /*创建时间*/
    @TableField("createtime")
    private Date createtime;
    /*修改时间*/
    @TableField("updatetime")
    private Date updatetime;
    /*科室分类图标*/
    @TableField("deptIcon")
    private String deptIcon;
    /*院区代码*/
    @TableField("hospitalAreaCode")
    private String hospitalAreaCode;
    /*院区名*/
    @TableField("hospitalAreaName")
    private String hospitalAreaName;

    /**
     * exist = false keeps MyBatis-Plus from treating this as a column; a fixed value of 1 lets
     * Java serialization read older instances after compatible field changes.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Null for an object built in code and not yet inserted or loaded, since this class sets no
     * default.
     */
    public Long getId() {
        return id;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getDeptCategoryCode() {
        return deptCategoryCode;
    }

    public String getDeptCategoryName() {
        return deptCategoryName;
    }

    /**
     * Byte limits the sort value to -128 through 127; being boxed, it can also be null when no
     * order was set.
     */
    public Byte getDeptCategoryOrder() {
        return deptCategoryOrder;
    }

    /**
     * Only a Byte: this class gives no meaning to particular values and checks none of them.
     */
    public Byte getUseStatus() {
        return useStatus;
    }

    /**
     * Returns the stored Date itself, not a copy, so calling setTime on the result changes this
     * entity's createtime and its hash.
     */
    public Date getCreatetime() {
        return createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public String getDeptIcon() {
        return deptIcon;
    }

    public String getHospitalAreaCode() {
        return hospitalAreaCode;
    }

    public String getHospitalAreaName() {
        return hospitalAreaName;
    }

    /**
     * Changing the id, like any other field, changes hashCode, so an instance should not be
     * altered while it sits in a hash-based set or map key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setDeptCategoryCode(String deptCategoryCode) {
        this.deptCategoryCode = deptCategoryCode;
    }

    public void setDeptCategoryName(String deptCategoryName) {
        this.deptCategoryName = deptCategoryName;
    }

    public void setDeptCategoryOrder(Byte deptCategoryOrder) {
        this.deptCategoryOrder = deptCategoryOrder;
    }

    public void setUseStatus(Byte useStatus) {
        this.useStatus = useStatus;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    /**
     * This class sets no timestamp itself; whatever value the caller sets is what the entity
     * carries.
     */
    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public void setDeptIcon(String deptIcon) {
        this.deptIcon = deptIcon;
    }

    public void setHospitalAreaCode(String hospitalAreaCode) {
        this.hospitalAreaCode = hospitalAreaCode;
    }

    public void setHospitalAreaName(String hospitalAreaName) {
        this.hospitalAreaName = hospitalAreaName;
    }

    /**
     * Compares the eleven columns one by one with null-safe checks and stops at the first
     * mismatch; the two Date fields compare by their millisecond value through Date.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TDeptCategory)) {
            return false;
        }
        TDeptCategory other = (TDeptCategory) o;
        // Calling canEqual on the other object, not on this one, keeps equality symmetric when a
        // subclass narrows canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$id = getId();
        Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
            return false;
        }
        Object this$hospitalCode = getHospitalCode();
        Object other$hospitalCode = other.getHospitalCode();
        if (this$hospitalCode == null ? other$hospitalCode != null : !this$hospitalCode.equals(other$hospitalCode)) {
            return false;
        }
        Object this$deptCategoryCode = getDeptCategoryCode();
        Object other$deptCategoryCode = other.getDeptCategoryCode();
        if (this$deptCategoryCode == null ? other$deptCategoryCode != null : !this$deptCategoryCode.equals(other$deptCategoryCode)) {
            return false;
        }
        Object this$deptCategoryName = getDeptCategoryName();
        Object other$deptCategoryName = other.getDeptCategoryName();
        if (this$deptCategoryName == null ? other$deptCategoryName != null : !this$deptCategoryName.equals(other$deptCategoryName)) {
            return false;
        }
        Object this$deptCategoryOrder = getDeptCategoryOrder();
        Object other$deptCategoryOrder = other.getDeptCategoryOrder();
        if (this$deptCategoryOrder == null ? other$deptCategoryOrder != null : !this$deptCategoryOrder.equals(other$deptCategoryOrder)) {
            return false;
        }
        Object this$useStatus = getUseStatus();
        Object other$useStatus = other.getUseStatus();
        if (this$useStatus == null ? other$useStatus != null : !this$useStatus.equals(other$useStatus)) {
            return false;
        }
        Object this$createtime = getCreatetime();
        Object other$createtime = other.getCreatetime();
        if (this$createtime == null ? other$createtime != null : !this$createtime.equals(other$createtime)) {
            return false;
        }
        Object this$updatetime = getUpdatetime();
        Object other$updatetime = other.getUpdatetime();
        if (this$updatetime == null ? other$updatetime != null : !this$updatetime.equals(other$updatetime)) {
            return false;
        }
        Object this$deptIcon = getDeptIcon();
        Object other$deptIcon = other.getDeptIcon();
        if (this$deptIcon == null ? other$deptIcon != null : !this$deptIcon.equals(other$deptIcon)) {
            return false;
        }
        Object this$hospitalAreaCode = getHospitalAreaCode();
        Object other$hospitalAreaCode = other.getHospitalAreaCode();
        if (this$hospitalAreaCode == null ? other$hospitalAreaCode != null : !this$hospitalAreaCode.equals(other$hospitalAreaCode)) {
            return false;
        }
        Object this$hospitalAreaName = getHospitalAreaName();
        Object other$hospitalAreaName = other.getHospitalAreaName();
        if (this$hospitalAreaName == null ? other$hospitalAreaName != null : !this$hospitalAreaName.equals(other$hospitalAreaName)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses can override this to refuse equality with plain TDeptCategory instances; equals
     * calls it on the other object.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TDeptCategory;
    }

    /**
     * Uses 59 as multiplier and 43 for null over exactly the columns equals compares, so equal
     * objects hash alike. The int arithmetic wraps on overflow, which does no harm because only
     * agreement with equals matters. Example: with only id 1 set, the first step is 1*59 +
     * Long.valueOf(1).hashCode() = 60, and each later null column applies result*59+43.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $hospitalCode = getHospitalCode();
        result = result * PRIME + ($hospitalCode == null ? 43 : $hospitalCode.hashCode());
        Object $deptCategoryCode = getDeptCategoryCode();
        result = result * PRIME + ($deptCategoryCode == null ? 43 : $deptCategoryCode.hashCode());
        Object $deptCategoryName = getDeptCategoryName();
        result = result * PRIME + ($deptCategoryName == null ? 43 : $deptCategoryName.hashCode());
        Object $deptCategoryOrder = getDeptCategoryOrder();
        result = result * PRIME + ($deptCategoryOrder == null ? 43 : $deptCategoryOrder.hashCode());
        Object $useStatus = getUseStatus();
        result = result * PRIME + ($useStatus == null ? 43 : $useStatus.hashCode());
        Object $createtime = getCreatetime();
        result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
        Object $updatetime = getUpdatetime();
        result = result * PRIME + ($updatetime == null ? 43 : $updatetime.hashCode());
        Object $deptIcon = getDeptIcon();
        result = result * PRIME + ($deptIcon == null ? 43 : $deptIcon.hashCode());
        Object $hospitalAreaCode = getHospitalAreaCode();
        result = result * PRIME + ($hospitalAreaCode == null ? 43 : $hospitalAreaCode.hashCode());
        Object $hospitalAreaName = getHospitalAreaName();
        result = result * PRIME + ($hospitalAreaName == null ? 43 : $hospitalAreaName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every column. Dates go through Date.toString, which uses the JVM's default time
        // zone, so the same entity can print differently on differently configured servers.
        return "TDeptCategory(id=" + getId() + ", hospitalCode=" + getHospitalCode() + ", deptCategoryCode=" + getDeptCategoryCode() + ", deptCategoryName=" + getDeptCategoryName() + ", deptCategoryOrder=" + getDeptCategoryOrder() + ", useStatus=" + getUseStatus() + ", createtime=" + getCreatetime() + ", updatetime=" + getUpdatetime() + ", deptIcon=" + getDeptIcon() + ", hospitalAreaCode=" + getHospitalAreaCode() + ", hospitalAreaName=" + getHospitalAreaName() + ")";
    }
}

/*
 * Maps one row of the t_dept_record table for MyBatis-Plus; each field is tied to the column named
 * in its @TableField, and the key comes from database auto-increment. deptCategoryId has the same
 * Long type as TDeptCategory's id, but nothing here checks that it points at an existing row.
 * Callers fill the object through setters. equals, hashCode and toString then read all twelve
 * columns through the getters in declaration order, so adding a column means updating all three
 * together.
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
 * 科室录入
 * </p>
 *
 */

@TableName("t_dept_record")
public class TDeptRecord implements Serializable {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /*科室分类id*/
    @TableField("deptCategoryId")
    private Long deptCategoryId;
    /*科室名称*/
    @TableField("deptName")
    private String deptName;
    /*科室代码*/
    @TableField("deptCode")
    private String deptCode;
    /*科室排序*/
    @TableField("deptOrder")
    private Byte deptOrder;
    /*科室介绍/特色*/
    @TableField("deptIntroduction")
    private String deptIntroduction;
    /*科室类型 */
    @TableField("deptType")
    private Byte deptType;
    /*科室地址*/
    @TableField("address")
    private String address;
    /*院代码*/
    @TableField("hospitalCode")
    private String hospitalCode;
    /*使用状态*/
    @TableField("useStatus")
    private Byte useStatus;
    /*创建时间*/
    @TableField("createtime")
    private Date createtime;
    /*修改时间*/
    @TableField("updatetime")
    private Date updatetime;

    /**
     * Marked exist = false so it is never mapped to a column; the fixed value keeps Java
     * serialization compatible across compatible field changes.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    /**
     * Only a Long; this class does no foreign-key check and does not load the related category.
     */
    public Long getDeptCategoryId() {
        return deptCategoryId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDeptCode() {
        return deptCode;
    }

    /**
     * Byte sort value, limited to -128 through 127 or null.
     */
    public Byte getDeptOrder() {
        return deptOrder;
    }

    public String getDeptIntroduction() {
        return deptIntroduction;
    }

    /**
     * A Byte whose values this class neither defines nor checks, so any value from -128 to 127, or
     * null, is stored as given.
     */
    public Byte getDeptType() {
        return deptType;
    }

    public String getAddress() {
        return address;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public Byte getUseStatus() {
        return useStatus;
    }

    /**
     * Hands back the stored Date reference, so changing it through the result changes this record
     * and its hash.
     */
    public Date getCreatetime() {
        return createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDeptCategoryId(Long deptCategoryId) {
        this.deptCategoryId = deptCategoryId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDeptOrder(Byte deptOrder) {
        this.deptOrder = deptOrder;
    }

    public void setDeptIntroduction(String deptIntroduction) {
        this.deptIntroduction = deptIntroduction;
    }

    public void setDeptType(Byte deptType) {
        this.deptType = deptType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setUseStatus(Byte useStatus) {
        this.useStatus = useStatus;
    }

    /**
     * Stored as given; no timestamp is filled in by this class on insert or update.
     */
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Two records built for the same department still differ if their ids or timestamps differ,
     * because every column takes part, key included. Checks are null-safe and stop at the first
     * mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TDeptRecord)) {
            return false;
        }
        TDeptRecord other = (TDeptRecord) o;
        // Asking the other object keeps the result the same whichever side calls equals, even when
        // one is a subclass that narrows canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$id = getId();
        Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
            return false;
        }
        Object this$deptCategoryId = getDeptCategoryId();
        Object other$deptCategoryId = other.getDeptCategoryId();
        if (this$deptCategoryId == null ? other$deptCategoryId != null : !this$deptCategoryId.equals(other$deptCategoryId)) {
            return false;
        }
        Object this$deptName = getDeptName();
        Object other$deptName = other.getDeptName();
        if (this$deptName == null ? other$deptName != null : !this$deptName.equals(other$deptName)) {
            return false;
        }
        Object this$deptCode = getDeptCode();
        Object other$deptCode = other.getDeptCode();
        if (this$deptCode == null ? other$deptCode != null : !this$deptCode.equals(other$deptCode)) {
            return false;
        }
        Object this$deptOrder = getDeptOrder();
        Object other$deptOrder = other.getDeptOrder();
        if (this$deptOrder == null ? other$deptOrder != null : !this$deptOrder.equals(other$deptOrder)) {
            return false;
        }
        Object this$deptIntroduction = getDeptIntroduction();
        Object other$deptIntroduction = other.getDeptIntroduction();
        if (this$deptIntroduction == null ? other$deptIntroduction != null : !this$deptIntroduction.equals(other$deptIntroduction)) {
            return false;
        }
        Object this$deptType = getDeptType();
        Object other$deptType = other.getDeptType();
        if (this$deptType == null ? other$deptType != null : !this$deptType.equals(other$deptType)) {
            return false;
        }
        Object this$address = getAddress();
        Object other$address = other.getAddress();
        if (this$address == null ? other$address != null : !this$address.equals(other$address)) {
            return false;
        }
        Object this$hospitalCode = getHospitalCode();
        Object other$hospitalCode = other.getHospitalCode();
        if (this$hospitalCode == null ? other$hospitalCode != null : !this$hospitalCode.equals(other$hospitalCode)) {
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
        return true;
    }

    /**
     * A subclass can override this to refuse equality with plain TDeptRecord instances; equals
     * calls it on the other object.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TDeptRecord;
    }

    /**
     * Uses the same twelve columns as equals, each step being result*59 plus the field's hash or
     * 43 for null. So a null deptOrder and a deptOrder of 43 add the same amount, since Byte 43
     * also hashes to 43. Such hash collisions are harmless because equals still tells the two
     * apart.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $deptCategoryId = getDeptCategoryId();
        result = result * PRIME + ($deptCategoryId == null ? 43 : $deptCategoryId.hashCode());
        Object $deptName = getDeptName();
        result = result * PRIME + ($deptName == null ? 43 : $deptName.hashCode());
        Object $deptCode = getDeptCode();
        result = result * PRIME + ($deptCode == null ? 43 : $deptCode.hashCode());
        Object $deptOrder = getDeptOrder();
        result = result * PRIME + ($deptOrder == null ? 43 : $deptOrder.hashCode());
        Object $deptIntroduction = getDeptIntroduction();
        result = result * PRIME + ($deptIntroduction == null ? 43 : $deptIntroduction.hashCode());
        Object $deptType = getDeptType();
        result = result * PRIME + ($deptType == null ? 43 : $deptType.hashCode());
        Object $address = getAddress();
        result = result * PRIME + ($address == null ? 43 : $address.hashCode());
        Object $hospitalCode = getHospitalCode();
        result = result * PRIME + ($hospitalCode == null ? 43 : $hospitalCode.hashCode());
        Object $useStatus = getUseStatus();
        result = result * PRIME + ($useStatus == null ? 43 : $useStatus.hashCode());
        Object $createtime = getCreatetime();
        result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
        Object $updatetime = getUpdatetime();
        result = result * PRIME + ($updatetime == null ? 43 : $updatetime.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // deptIntroduction is printed in full, so long texts make long output; null fields print
        // as the word null.
        return "TDeptRecord(id=" + getId() + ", deptCategoryId=" + getDeptCategoryId() + ", deptName=" + getDeptName() + ", deptCode=" + getDeptCode() + ", deptOrder=" + getDeptOrder() + ", deptIntroduction=" + getDeptIntroduction() + ", deptType=" + getDeptType() + ", address=" + getAddress() + ", hospitalCode=" + getHospitalCode() + ", useStatus=" + getUseStatus() + ", createtime=" + getCreatetime() + ", updatetime=" + getUpdatetime() + ")";
    }
}

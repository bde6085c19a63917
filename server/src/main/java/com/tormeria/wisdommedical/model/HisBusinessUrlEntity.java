/*
 * Maps one row of the his_business_url table through MyBatis-Plus, giving each organization code a
 * name, a description, the address of its HIS front machine, a status and a remark. Shared columns
 * come from BaseEntity, and equals and hashCode include them because callSuper is true.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("his_business_url")
public class HisBusinessUrlEntity extends BaseEntity{

    /**
     * 机构编码
     */
    @TableField("organ_code")
    private String organCode;

    /**
     * 机构名称
     */
    @TableField("organ_name")
    private String organName;

    /**
     * 机构描述
     */
    @TableField("organ_desc")
    private String organDesc;

    /**
     * his 前置机地址
     */
    @TableField("his_front_url")
    private String hisFrontUrl;

    /**
     * 状态
     */
    @TableField("status")
    private Byte status;

    /**
     * 备注
     */
    @TableField("remark")
    private String remark;

    /**
     * Fills the six fields declared here and leaves inherited BaseEntity fields untouched.
     */
    public HisBusinessUrlEntity(String organCode, String organName, String organDesc, String hisFrontUrl, Byte status, String remark) {
        this.organCode = organCode;
        this.organName = organName;
        this.organDesc = organDesc;
        this.hisFrontUrl = hisFrontUrl;
        this.status = status;
        this.remark = remark;
    }

    /**
     * Brings back the no-argument constructor, which Java drops once another constructor is
     * declared.
     */
    public HisBusinessUrlEntity() {
    }
}

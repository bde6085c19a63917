/*
 * Maps one row of the his_business_config table through MyBatis-Plus. Each row ties an
 * organization code and a business code to a method name and a HIS configuration string. Shared
 * columns come from BaseEntity, and because callSuper is true, equals and hashCode include those
 * inherited fields.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName(value ="his_business_config")
@Data
@EqualsAndHashCode(callSuper = true)
public class HisBusinessConfigEntity extends BaseEntity{

    /**
     * 机构编码
     */
    @TableField("organ_code")
    private String organCode;

    /**
     * 业务code
     */
    @TableField("business_code")
    private String businessCode;

    /**
     * 业务描述
     */
    @TableField("business_desc")
    private String businessDesc;

    /**
     * 业务方法名
     */
    @TableField("business_method")
    private String businessMethod;

    /**
     * his配置信息
     */
    @TableField("his_config")
    private String hisConfig;

    /**
     * Sets only the five fields declared here, so any BaseEntity fields keep their defaults.
     */
    public HisBusinessConfigEntity(String organCode, String businessCode, String businessDesc, String businessMethod, String hisConfig) {
        this.organCode = organCode;
        this.businessCode = businessCode;
        this.businessDesc = businessDesc;
        this.businessMethod = businessMethod;
        this.hisConfig = hisConfig;
    }

    /**
     * Declaring the five-argument constructor removes Java's implicit no-argument one, so this
     * restores it for code that creates an empty entity and fills it through setters.
     */
    public HisBusinessConfigEntity() {
    }
}

/*
 * Maps table medical_record_package via MyBatis-Plus, naming each camel-case column explicitly
 * with @TableField.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("medical_record_package")
@Data
public class MedicalRecordPackageEntity {
    @TableField("deletePackage")
    private String deletePackage;
    @TableField("packageContent")
    private String packageContent;
    private String packageContent1;
    @TableField("packageName")
    private String packageName;
    @TableField("packageNo")
    private String packageNo;
    @TableField("packageStatus")
    private String packageStatus;
}

package com.tormeria.wisdommedical.model;

import lombok.Data;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("medical_record_package")
@Data
public class MedicalRecordPackageEntity {
    private String deletePackage;
    private String packageContent;
    private String packageContent1;
    private String packageName;
    private String packageNo;
    private String packageStatus;
}

/*
 * Pairs department and doctor codes with their names, without Swagger labels.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * his科室编码和医生编码
 */
@Data
public class HisDeptAndDocCodeVo {

    private String deptCode;
    private String doctorCode;
    private String deptName;
    private String doctorName;
}

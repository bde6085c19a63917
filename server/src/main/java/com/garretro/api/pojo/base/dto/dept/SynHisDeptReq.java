/*
 * Lombok @Data request carrying department code, name and a numeric organId.
 */
package com.garretro.api.pojo.base.dto.dept;

import lombok.Data;

/**
 * 同步his科室code到医院科室入参
 */
@Data
public class SynHisDeptReq {
    private String deptCode;
    private String deptName;
    private Integer organId;
}

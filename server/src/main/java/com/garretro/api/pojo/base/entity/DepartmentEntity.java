/*
 * Lombok @Data code and name pair, used as list items by OrganDeptInfoVO.
 */
package com.garretro.api.pojo.base.entity;

import lombok.Data;

/**
 * 医院科室
 */
@Data
public class DepartmentEntity {
    private String deptCode;
    private String deptName;
}

/*
 * Lombok @Data view pairing a first-level department id and name with its DepartmentEntity list;
 * the list stays null until set.
 */
package com.garretro.api.pojo.base.vo.doctor;

import com.garretro.api.pojo.base.entity.DepartmentEntity;
import lombok.Data;

import java.util.List;

/**
 * 一级科室及其下的医院科室
 */
@Data
public class OrganDeptInfoVO {
    private String firstStandDeptId;
    private String firstStandDeptName;
    private List<DepartmentEntity> departmentEntities;
}

/*
 * Holds one department row; upStatus is a String, so its 0 and 1 values need equals, not ==.
 */
package com.tormeria.wisdommedical.model;

import java.util.Date;

import lombok.Data;

/**
 * 住院预约科室表
 */
@Data
public class HospitalDeptEntity {
    private Long id;
    /**
     * 科室code
     */
    private String deptCode;
    /**
     * 科室名称
     */
    private String deptName;
    /**
     * 0:下线  1:上线
     */
    private String upStatus;
    private Date createTime;
    private Date updateTime;
}

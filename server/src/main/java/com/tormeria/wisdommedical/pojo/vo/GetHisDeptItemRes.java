/*
 * Describes one department record with its id, code, name and hospital code. Lombok @Data
 * generates accessors, equals, hashCode and toString from these snake_case fields.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class GetHisDeptItemRes {

    /**
     * 科室id
     */
    private String his_dept_id;

    /**
     * 科室编号
     */
    private String his_dept_code;

    /**
     * 科室名称
     */
    private String his_dept_name;

    /**
     * 医院code
     */
    private String hosp_code;
}

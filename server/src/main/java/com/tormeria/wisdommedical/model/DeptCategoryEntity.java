/*
 * Pairs a department category code and name with a Long id.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class DeptCategoryEntity {
    private String deptCategoryCode;
    private String deptCategoryName;
    private Long id;
}

/*
 * Lombok-generated accessors, equals, hashCode and toString for one doctor entry: code, name,
 * title, department and hospital.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class GetDocListResItem {
    /**
     * Primitive long, so an unset id reads as 0, not null.
     */
    private long id;
    /**
     * 医生编号
     */
    private String docCode;
    /**
     * 医生姓名
     */
    private String docName;
    /**
     * 医生职称code
     */
    private String doctorTitleCode;
    /**
     * 医生职称name
     */

    private String doctorTitleName;
    /**
     * 科室Code
     */
    private String deptCode;
    /**
     * 科室名
     */

    private String deptName;
    /**
     * 所属医院
     */
    private String affiliatedHospital;
}

/*
 * Holds one department row, including hospital and area codes, a firstDeptId value, and Byte
 * deptType and status codes.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;

@Data
public class DeptRecordEntity {
    private String address;
    private Date createtime;
    private String deptCode;
    private String deptName;
    private Byte deptType;
    private String firstDeptId;
    private String hospitalAreaCode;
    private String hospitalCode;
    private Long id;
    private String introduction;
    private Byte status;
}

/*
 * Holds one doctor row keyed by a Long id, with deptCode and hospitalCode Strings and createtime
 * and updatetime as Dates.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;

@Data
public class DoctorRecordEntity {
    private Date createtime;
    private String deptCode;
    private String docAvatar;
    private String docCode;
    private String docGoodAt;
    private String docIntroduce;
    private String docName;
    private String doctorId;
    private Integer freeLimit;
    private String hospitalCode;
    private Long id;
    private String regTitelName;
    private Byte status;
    private Date updatetime;

    /**
     * regTitelCode pairs with regTitelName; both keep that spelling in their accessors.
     */
    private String regTitelCode;
}

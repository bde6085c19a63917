/*
 * Holds eleven request fields as a mutable holder whose getters, setters, equals, hashCode and
 * toString are generated by Lombok's @Data.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class UploadDocReqVo {

    private String docCode;

    private String docName;

    private String doctorTitleCode;

    private String doctorTitleName;

    private String deptCode;

    private String deptName;

    private String doctorPortraitAddress;

    private String areasExpertise;

    private String doctorProfile;

    /**
     * Boxed Integer, so it can be null, unlike a primitive int that defaults to zero.
     */
    private Integer sort;

    private String affiliatedHospital;

}

/*
 * Carries one doctor's record, department, profile text and timestamps, all as strings. Snake_case
 * field names become the JSON keys through the Lombok-generated accessors.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class GetDocInfoRes {

    private String id;

    private String doctor_name;

    private String doctor_id;

    private String doctor_code;

    private String dept_id;

    private String dept_name;

    private String doctor_type;

    private String image_url;

    private String doctor_special;

    private String content;

    private String presentation;

    private String sort;

    private String operate;

    /**
     * Timestamps, including deleted_at, are kept as raw strings with no date parsing.
     */
    private String created_at;

    private String updated_at;

    private String deleted_at;

}

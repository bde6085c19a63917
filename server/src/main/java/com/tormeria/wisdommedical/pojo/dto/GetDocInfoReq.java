/*
 * Request body holding a department code and a doctor code, with accessors generated by Lombok.
 */
package com.tormeria.wisdommedical.pojo.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class GetDocInfoReq {

    /**
     * The annotation keeps the capitalised JSON key, where Jackson would otherwise derive a
     * lower-camel name from the generated getter.
     */
    @JsonProperty(value = "DepartmentCode")
    private Integer DepartmentCode;


    @JsonProperty(value = "DoctorCode")
    private Integer DoctorCode;


}

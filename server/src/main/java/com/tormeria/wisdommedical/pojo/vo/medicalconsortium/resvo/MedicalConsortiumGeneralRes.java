/*
 * Generic response holding data of type T and a message string.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalconsortium.resvo;

import lombok.Data;

@Data
public class MedicalConsortiumGeneralRes<T> {
    private T data;
    private String msg;
}

/*
 * Links an id to an outPatientId; both are plain strings.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class YbPayMedicalOrder {
    private String id;
    private String outPatientId;
}

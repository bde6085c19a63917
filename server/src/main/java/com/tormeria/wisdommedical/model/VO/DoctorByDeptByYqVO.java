/*
 * Holds a department code and a courtyard code; Lombok generates accessors.
 */
package com.tormeria.wisdommedical.model.VO;

import lombok.Data;

/**
 * @ClassName DoctorByDeptByYqVO
 */
@Data
public class DoctorByDeptByYqVO {

    private String deptCode;

    /**
     * 院区的code
     */
    private String courtyardCode;
}

/*
 * Holds a result string and a list of DoctorVo entries that is null until set.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;

@Data
public class ReponseRegDoctVo {
    private List<DoctorVo> doctor;
    private String result;
}

/*
 * Carries a list of url strings, null until set.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;

@Data
public class DoctorUrlReqVo {
    private List<String> urls;
}

/*
 * A department code and name pair, both strings.
 */
package com.tormeria.wisdommedical.pojo.vo.guidance;

import lombok.Data;

@Data
public class GuidanceInfoRespVo {
    private String deptCode;
    private String deptName;
}

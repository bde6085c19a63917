/*
 * A desk name string and a service name string.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class DepartmentsLinedReqVo {
    private String deskName;
    private String serviceName;
}

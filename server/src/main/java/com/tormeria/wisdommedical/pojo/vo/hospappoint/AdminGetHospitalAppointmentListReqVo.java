/*
 * List query by hospital code, with a nullable Integer page number and page size.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import lombok.Data;

@Data
public class AdminGetHospitalAppointmentListReqVo {
    private String hospitalCode;
    private Integer pageNum;
    private Integer pageSize;
}

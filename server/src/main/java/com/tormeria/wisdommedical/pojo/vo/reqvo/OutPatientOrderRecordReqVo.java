/*
 * Filter for order records by hospital, a status string and a date range, with an Integer page
 * number and page size.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class OutPatientOrderRecordReqVo {
    private String endDate;
    private String hospitalCode;
    private String orderStatus;
    private Integer pageNum;
    private Integer pageSize;
    private String startDate;
}

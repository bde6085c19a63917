/*
 * Query by cardNo over a startDate to endDate range, dates as strings.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class GetPayRecordListReqDTO {
    private String cardNo;
    private String endDate;
    private String startDate;
}

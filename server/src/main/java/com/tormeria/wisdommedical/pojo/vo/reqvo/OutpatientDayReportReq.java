/*
 * Report query with start and end time strings and nullable Integer paging.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class OutpatientDayReportReq {
    private String endTime;
    private String startTime;
    private Integer pageNum;
    private Integer pageSize;
}

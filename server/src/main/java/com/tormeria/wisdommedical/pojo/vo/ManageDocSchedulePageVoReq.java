/*
 * Paging input only: page number and size as nullable Integers.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ManageDocSchedulePageVoReq {
    private Integer pageNum;
    private Integer pageSize;
}

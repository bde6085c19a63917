/*
 * A single transDate string selecting the day; its format is not checked here.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import lombok.Data;

@Data
public class DailyBillDetailReqVO {
    private String transDate;
}

/*
 * Bill query range made of a start date and an end date as unparsed strings.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class SelfFundedBillReqVO {
    private String endDate;
    private String startDate;
}

/*
 * Recharge record query by card, channel and hospital, with a start date and an end date kept as
 * strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class WisdomRechargeRecordReqVo {
    private String cardNo;
    private String channelCode;
    private String endDate;
    private String hosCode;
    private String startDate;
}

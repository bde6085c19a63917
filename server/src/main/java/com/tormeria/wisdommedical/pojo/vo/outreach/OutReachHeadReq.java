/*
 * Header for an OutreachRequest: app id, channel, command, sign, and transaction id, date and time
 * strings.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import lombok.Data;

@Data
public class OutReachHeadReq {
    private String appId;
    private String channel;
    private String command;
    private String sign;
    private String transDate;
    private String transTime;
    private String transactionId;
}

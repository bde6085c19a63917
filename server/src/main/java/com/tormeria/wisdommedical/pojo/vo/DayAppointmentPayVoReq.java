/*
 * Same-day appointment payment request whose fields are all strings, including payChannel,
 * payType, fundType and userSign.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class DayAppointmentPayVoReq {
    private String admDate;
    private String cardId;
    private String channelCode;
    private String deptCode;
    private String fundType;
    private String hospitalCode;
    private String openId;
    private String organId;
    private String payChannel;
    private String payType;
    private String sysAppointmentId;
    private String userSign;

    /**
     * Because every field is text, codes such as payType compare as strings, not numbers.
     */
    private String busType;
    private String keyWord;
}

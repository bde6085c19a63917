/*
 * A schedule id, a registration date and a channel name, all strings.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class TimeArrangeVoReq {
    private String channelName;
    private String regDate;
    private String scheduleId;
}

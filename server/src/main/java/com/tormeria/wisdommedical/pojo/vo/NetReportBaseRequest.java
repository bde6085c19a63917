/*
 * Carries a channel code, a channel name and an organ code, all as strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class NetReportBaseRequest {
    private String channel;
    private String channelName;
    private String organCode;
}

/*
 * Query input identified by channel code, hospital code and sysId strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class QueryCardPayStatusReqVo {
    private String channelCode;
    private String hosCode;
    private String sysId;
}

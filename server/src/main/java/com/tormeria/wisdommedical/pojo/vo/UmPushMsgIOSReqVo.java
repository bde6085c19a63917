/*
 * Mirrors the Android push input, but has body, subTitle and description and no text field.
 * deviceTokens is again a single String, and extra accepts only string values.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.Map;

@Data
public class UmPushMsgIOSReqVo {
    private String body;
    private String busiCode;
    private String description;
    private String deviceTokens;
    private Map<String,String> extra;
    private String subTitle;
    private String title;
    private String userId;

    private String clientCode;
}

/*
 * Push message input: title, text, target deviceTokens held in one String, a String-to-String
 * extra map, busiCode, userId and clientCode.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.Map;

@Data
public class UmPushMsgAndroidReqVO {
    private String busiCode;
    private String deviceTokens;
    private Map<String,String> extra;
    private String text;
    private String title;
    private String userId;

    private String clientCode;
}

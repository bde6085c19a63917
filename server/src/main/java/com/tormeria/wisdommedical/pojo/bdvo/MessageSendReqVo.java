/*
 * Carries the fields of a templated message push request. The data payload is held as one plain
 * string, not a structured object.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class MessageSendReqVo {
    /**
     *  推送消息模板id
     */
    private String template_id;
    /**
     * 接收消息的用户openId
     */
    private String touser_openId;

    private String subscribe_id;

    private String data;

    private String page;

}

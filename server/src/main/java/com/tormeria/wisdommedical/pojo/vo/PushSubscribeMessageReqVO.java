/*
 * data maps each key to its own nested map of values. It is sent with a template code, a target
 * openId, a page path and a client code.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.Map;

@Data
public class PushSubscribeMessageReqVO {
    private Map<String,Map<String,Object>> data;
    private String openId;
    private String page;
    private String templateCode;

    private String clientCode;
}

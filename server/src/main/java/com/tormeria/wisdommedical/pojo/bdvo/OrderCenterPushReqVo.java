/*
 * Push request carrying only an openId string.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class OrderCenterPushReqVo {
    private String openId;
}

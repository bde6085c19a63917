/*
 * orderInfoList is a single String, not a list, paired with an Integer times.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class PushOrderInfoReqVo {
    private String orderInfoList;
    private Integer times;
}

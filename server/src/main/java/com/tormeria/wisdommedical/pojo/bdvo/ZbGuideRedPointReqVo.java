/*
 * Request pairing an appKey with an openId, both strings.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class ZbGuideRedPointReqVo {

    /**
     * 申请appKey
     */
    private String appKey;

    /**
     * 用户openId
     */
    private String openId;
}

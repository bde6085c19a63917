/*
 * Recharge reply returning a payUrl and a sysId.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class CardRechargeResVo {
    private String payUrl;
    private String sysId;
}

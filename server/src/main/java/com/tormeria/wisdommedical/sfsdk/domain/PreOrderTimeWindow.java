package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * 预下单可预约的时间段
 */
@Data
public class PreOrderTimeWindow {
}

package com.tormeria.wisdommedical.sfsdk.domain.exchange;

import lombok.Data;

/**
 * 货物详情
 */
@Data
public class CargoDO {
}

package com.tormeria.wisdommedical.sfsdk.domain.exchange;

import lombok.Data;

/**
 * 增值服务
 */
@Data
public class AddedServiceDO {
}

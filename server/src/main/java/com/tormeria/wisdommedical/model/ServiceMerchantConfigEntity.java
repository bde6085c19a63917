/*
 * Plain Lombok bean of five string settings, pairing appCode and applyKey with merchantSeq,
 * bizSysSeq and organName.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class ServiceMerchantConfigEntity {
    private String appCode;
    private String applyKey;
    private String bizSysSeq;
    private String merchantSeq;
    private String organName;
}

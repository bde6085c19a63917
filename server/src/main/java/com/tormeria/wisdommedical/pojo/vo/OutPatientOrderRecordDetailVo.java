/*
 * One charge line. num is a Double while price is a BigDecimal, so num must be converted before
 * the two are multiplied.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class OutPatientOrderRecordDetailVo {
    private String itemName;
    private String itemType;
    private Double num;
    private BigDecimal price;
}

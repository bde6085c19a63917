/*
 * Holds one item line carrying its order's outPatientId, with price and money as BigDecimal and
 * quantity as a Double.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class OpBusinessOrderDetailEntity {
    private Date createTime;
    private String itemId;
    private String itemName;
    private String itemType;
    private BigDecimal money;
    private String organCode;
    private String organName;
    private String prescriptionNo;
    private BigDecimal price;
    /**
     * As a Double, quantity allows fractions, but its values are binary approximations.
     */
    private Double quantity;
    private String remark;
    private String unit;
    private Date updateTime;

    private String outPatientId;
}

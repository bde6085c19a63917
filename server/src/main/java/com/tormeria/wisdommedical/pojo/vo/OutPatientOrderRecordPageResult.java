/*
 * Extends PageResult with counts and sums for orders, split into paid, unpaid, real and refunded
 * groups. The older totals are Doubles, while the paid/unpaid pair uses BigDecimal, so adding
 * across the two groups needs a conversion. @Data's equals and hashCode compare only the fields
 * declared here, not those inherited from PageResult.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.framework.page.PageResult;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class OutPatientOrderRecordPageResult extends PageResult {
    /**
     * Boxed totals stay null, not zero, until set; check before summing.
     */
    private Double realMoney;
    private Double  totalMoney;
    private Double noMoney;

    private Integer totalCount;
    private Integer noCount;
    private Integer realCount;
    private Integer refundCount;
    private Double refundMoney;

    private BigDecimal noPaidAmount;
    private Integer noPaidCount;
    private BigDecimal paidAmount;
    private Integer paidCount;
}

/*
 * Extends PageResult with summary totals, exposed through Lombok-generated getters and setters.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import com.tormeria.framework.page.PageResult;
import lombok.Data;

@Data
public class InHospitalOrderRecordPageResult extends PageResult {
  /**
   * Money totals are Double and counts Integer; all stay null until set.
   */
  private Double realMoney;
  private Double totalMoney;
  private Double noMoney;
  private Integer totalCount;
  private Integer noCount;
  private Integer realCount;
  private Integer refundCount;
  private Double refundMoney;
}

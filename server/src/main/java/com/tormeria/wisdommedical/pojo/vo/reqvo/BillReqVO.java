/*
 * Request body carrying a single statement date as text; Lombok @Data generates its getters,
 * setters, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class BillReqVO {
    /**
     * 对账单日期, 格式例如: 20160719
     */
    @ApiModelProperty(value = "对账单日期, 格式例如: 20160719")
    private String billDate;
}

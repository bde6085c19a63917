/*
 * Response object grouping the chargeable items of one payment type with their total and bill ids.
 * Lombok @Data generates the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import java.math.BigDecimal;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * @func: 缴费
 */
@Data
public class PayItemResVo {

    /**
     * The type is a String code, "0" or "1", not an enum.
     */
    @ApiModelProperty(value = "待缴费类型：0 药品缴费；1诊疗缴费")
    private String itemType;

    @ApiModelProperty(value = "收费项")
    private List<PayItemResItems> items;

    @ApiModelProperty(value = "总价")
    private BigDecimal amount;

    /**
     * Holds several bill ids, despite the singular field name.
     */
    @ApiModelProperty(value = "单据id集合String")
    private List<String> feeId;

}

/*
 * Adds order summary figures to a PageResult: counts of orders, cancellations, returns and paid
 * orders, plus payment and registration money totals.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.framework.page.PageResult;
import lombok.Data;

/**
 * @description 预约记录返回值-包括总金额，总订单数等信息
 */
@Data
public class OrderRecordPageResult extends PageResult {

    /**
     * 订单总数
     */
    private Integer totalCount;

    private Integer cancelCount;

    private Integer returnCount;

    /**
     * 缴费总额
     */
    private Double realMoney;
    /**
     * 挂号总额
     */
    private Double totalMoney;

    /**
     * The boxed fields stay null until set, so check them before unboxing.
     */
    private Integer realCount;

}

/*
 * MyBatis mapper for outpatient day reports: report rows for a request, and three totals read
 * without parameters for payments, payments by status and refunds.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OutpatientDayReportEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientDayReportReq;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface OutpatientDayReportMapper {


    List<OutpatientDayReportEntity> getOutpatientDayReport(OutpatientDayReportReq request);

    /**
     * No arguments, so any date or status filter lives entirely in the mapped SQL.
     */
    BigDecimal getTotalPaymentAmount();
    /**
     * 查询出院日期的总金额 已退费状态
     */
    BigDecimal getTotalRefundAmountByStatus();

    /**
     * 查询出院日期的总金额
     *
     * @MethodName getTotalPaymentAmountByStatus
     */
    BigDecimal getTotalPaymentAmountByStatus();

}

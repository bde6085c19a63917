/*
 * MyBatis mapper contract for payment history: CRUD by primary key, lookups by out-trade number or
 * trade number, and a filter by id number and status.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.PaymentHistory;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PaymentHistoryMapper {

    int deleteByPrimaryKey(Long id);

    int insert(PaymentHistory record);

    int insertSelective(PaymentHistory record);

    PaymentHistory selectByPrimaryKey(Long id);

    /**
     * The single-row form makes MyBatis throw when an out-trade number matches several rows, while
     * selectListByOuttradeno returns all of them.
     */
    PaymentHistory selectByOuttradeno(String outTradeNo);


    PaymentHistory selectByTradeno(String tradeNo);

    List<PaymentHistory> selectListByOuttradeno(String outTradeNo);

    int updateByPrimaryKeySelective(PaymentHistory record);

    int updateByPrimaryKey(PaymentHistory record);

    List<PaymentHistory> selectListByidNo(@Param("idNo") String idNo,@Param("status") String status);
}

/*
 * Declares the MyBatis mapper for payment history records: insert, update and delete by primary
 * key, and lookups by primary key, out-trade number or pay-order id, with a list form for
 * out-trade numbers that can match several rows.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.PaymentHistory;

import java.util.List;

public interface PaymentHistoryMapper {


    int deleteByPrimaryKey(Long id);

    int insert(PaymentHistory paymentHistory);

    int insertSelective(PaymentHistory paymentHistory);


    PaymentHistory selectByPrimaryKey(Long id);

    PaymentHistory selectByOuttradeno(String outtradeno);

    PaymentHistory selectByPayordid(String paydid);

    //获取退款信息
    List<PaymentHistory> selectListByOuttradeno(String out_trade_no);


    int updateByPrimaryKeySelective(PaymentHistory paymentHistory);

    int updateByPrimaryKey(PaymentHistory paymentHistory);




}

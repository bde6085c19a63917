/*
 * MyBatis mapper for payment history rows: primary-key insert, update and delete, plus lookups by
 * out-trade number and by id number with status.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.PaymentHistory;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * (PaymentHistory)表数据库访问层
 */
public interface PaymentHistoryMapper {

    int deleteByPrimaryKey(Long id);

    int insert(PaymentHistory record);

    int insertSelective(PaymentHistory record);

    PaymentHistory selectByPrimaryKey(Long id);

    /**
     * Single-row form of the lookup below; MyBatis throws if more than one row matches, so use the
     * list form where a trade number can repeat.
     */
    PaymentHistory selectByOuttradeno(String outTradeNo);

    List<PaymentHistory> selectListByOuttradeno(String outTradeNo);

    int updateByPrimaryKeySelective(PaymentHistory record);

    int updateByPrimaryKey(PaymentHistory record);

    List<PaymentHistory> selectListByidNo(@Param("idNo") String  idNo,@Param("status") String  status);
}

/*
 * Declares MyBatis data-access operations on recharge payment order records: insert, update,
 * delete and fetch by primary key, plus lookups by outpatient id, order type, pay bill number or
 * order sequence.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OpRechargePaymentOrderEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(OpRechargePaymentOrderEntity record);

    int insertSelective(OpRechargePaymentOrderEntity record);

    OpRechargePaymentOrderEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(OpRechargePaymentOrderEntity record);

    int updateByPrimaryKey(OpRechargePaymentOrderEntity record);

    /**
     * Returns a single row; if several rows share the outpatient id, MyBatis fails the call
     * instead of choosing one.
     */
    OpRechargePaymentOrderEntity selectByOutPatientId(String OutPatientId);

    OpRechargePaymentOrderEntity selectByOutPatientAndOrderType(String OutPatientId, String orderType);

    List<OpRechargePaymentOrderEntity> selectByOutPatientIds(List<String> outPatientIds);

    List<OpRechargePaymentOrderEntity> selectByPayBillNo(String payBillNo);

    /**
     * 根据订单号查询当前订单
     */
    OpRechargePaymentOrderEntity selectByOrderSeq(@Param("orderSeq") String orderSeq);


}

/*
 * MyBatis mapper contract for outpatient recharge payment orders. Orders are looked up by primary
 * key, by outpatient id (singly, listed or with a user id), by bill number and order type, by
 * order serial or by refund serial. A money sum by deal serial and order type is also provided.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 门诊充值缴费订单表(OpRechargePaymentOrderEntity)表数据库访问层
 *
 */
public interface OpRechargePaymentOrderEntityMapper {

    int deleteByPrimaryKey(Long id);

    int insert(OpRechargePaymentOrderEntity record);

    int insertSelective(OpRechargePaymentOrderEntity record);

    OpRechargePaymentOrderEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(OpRechargePaymentOrderEntity record);

    int updateByPrimaryKey(OpRechargePaymentOrderEntity record);

    /**
     * These two single-row lookups take the same key but map to different statements, and each
     * makes MyBatis throw if several rows match.
     */
    OpRechargePaymentOrderEntity selectByOutPatientId(String outpatientId);

    OpRechargePaymentOrderEntity selectPayOrderByOutPatientId(String outPatientId);

    List<OpRechargePaymentOrderEntity> selectByOutPatientIds(List<String> outPatientIds);

    List<OpRechargePaymentOrderEntity> selectByPayBillNo(String payBillNo);


    /**
     * @Description 根据payBillNo 和  order_type 查询唯一记录
     * @param payBillNo
     * @param order_type
     * @return
     */
    OpRechargePaymentOrderEntity selectByPayBillNoAndOrderType(String payBillNo, Integer order_type);

    /**
     * @Description 通过OutPatientId 查询支付订单
     */

    List<OpRechargePaymentOrderEntity> selectListByOutPatientId(String outPatientId);

    /**
     * Neither argument is annotated, so the SQL reaches them positionally as param1 and param2 (or
     * arg0 and arg1) unless parameter names are compiled in; the same holds for the sum below.
     */
    List<OpRechargePaymentOrderEntity> selectListByOutPatientIdUserId(String outPatientId, String userId);

    BigDecimal sumMoneyByDealSeqAndOrderType(String dealSeq, Integer orderType);
    /**
     * @Description 通过orderSeq 查询支付订单
     */
    OpRechargePaymentOrderEntity selectByOrderSeq(@Param("orderSeq") String orderSeq);
    /**
     * @Description 根据退款流水号查询
     */
    OpRechargePaymentOrderEntity  selectByBankTradeNo(@Param("bankTradeNo") String bankTradeNo);

}

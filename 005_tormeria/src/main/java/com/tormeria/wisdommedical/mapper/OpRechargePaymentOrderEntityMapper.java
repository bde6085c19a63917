/*
 * Declares the MyBatis mapper for outpatient payment order rows. It offers CRUD by primary key,
 * single-row lookups by outpatient id alone or with an order type, and list lookups by a set of
 * outpatient ids or by one pay bill number.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 门诊缴费订单表Mapper
 *
 */
@Mapper
public interface OpRechargePaymentOrderEntityMapper {
    /**
     * The int results are affected-row counts from MyBatis.
     */
    int deleteByPrimaryKey(Long id);

    int insert(OpRechargePaymentOrderEntity record);

    int insertSelective(OpRechargePaymentOrderEntity record);

    /**
     * Returns null when no row has this id.
     */
    OpRechargePaymentOrderEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(OpRechargePaymentOrderEntity record);

    int updateByPrimaryKey(OpRechargePaymentOrderEntity record);

    /**
     * 使用门诊号查询门诊缴费订单
     * @param outPatientId
     * @return
     */
    OpRechargePaymentOrderEntity selectByOutPatientId(String outPatientId);

    /**
     * 根据门诊号和订单类型获取，
     * @param outPatientId
     * @param orderType
     * @return
     */
    OpRechargePaymentOrderEntity selectByOutPatientAndOrderType(String outPatientId,String orderType);

    /**
     * 根据门诊号集合查询门诊缴费订单
     * @param outPatientIds
     * @return
     */
    List<OpRechargePaymentOrderEntity> selectByOutPatientIds(List<String> outPatientIds);

    /**
     * 根据交易单号获取对账单
     * @param payBillNo
     * @return
     */
    List<OpRechargePaymentOrderEntity> selectByPayBillNo(String payBillNo);
}

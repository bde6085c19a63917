/*
 * MyBatis mapper contract for inpatient prepayment orders. Orders are looked up by primary key, by
 * deposit id with or without order type, by payment bill number or by refund serial number. They
 * are updated from a callback DTO and summed by deal serial and order type.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @Description 住院预缴订单
 */
public interface InpatientPayorderEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(InpatientPayorderEntity record);

    int insertSelective(InpatientPayorderEntity record);

    InpatientPayorderEntity selectByPrimaryKey(Long id);

    InpatientPayorderEntity selectByInpatientDepositId(@Param("inpatientDepositId") Long inpatientDepositId);

    /**
     * @Description 根据inpatientDepositId和order_type查询唯一记录
     * @param inpatientDepositId
     * @param orderType 订单类型
     * @return
     */

    InpatientPayorderEntity selectByInpatientDepositIdAndOrderType(@Param("inpatientDepositId") Long inpatientDepositId,@Param("orderType") Integer orderType);

    int updateByPrimaryKeySelective(InpatientPayorderEntity record);

    int updateByPrimaryKey(InpatientPayorderEntity record);

    /**
     * @Description 更新支付表
     */

    int updateByInpatientDepositId(InHospDepostPayCallDTO inpatientPayorderEntity);

    int updateByInpatientDepositIdToHisPaid(InHospDepostPayCallDTO inpatientPayorderEntity);

    /**
     * The list form allows several orders per bill number, while selectoneByPayBillNo below makes
     * MyBatis throw if more than one row matches.
     */
    List<InpatientPayorderEntity> selectByPayBillNo(String payBillNo);

    InpatientPayorderEntity selectoneByPayBillNo(String payBillNo);


    /**
     * @Description 根据payBillNo和orderType查询唯一记录
     * @param payBillNo
     * @param orderType
     * @return
     */
    InpatientPayorderEntity selectoneByPayBillNoAndOrderType(String payBillNo, Integer orderType);


    /**
     * Neither argument is annotated, so the SQL reaches them as param1 and param2 (or arg0 and
     * arg1) unless parameter names are compiled in. A BigDecimal sum over no rows can come back
     * null.
     */
    BigDecimal sumMoneyByDealSeqAndOrderType(String dealSeq, Integer orderType);
    /**
     * @Description 根据退款流水号查询
     */
    InpatientPayorderEntity selectByBankTradeNo(@Param("bankTradeNo") String bankTradeNo);
}

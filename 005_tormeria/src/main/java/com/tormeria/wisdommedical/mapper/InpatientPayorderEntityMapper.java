/*
 * Maps inpatient pay orders with MyBatis. Each order is tied to a deposit record by that record's
 * id, and payment callbacks update the order through this deposit id. A separate statement sets
 * the paid state. Orders can also be listed by pay bill number.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface InpatientPayorderEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(InpatientPayorderEntity record);

    int insertSelective(InpatientPayorderEntity record);

    InpatientPayorderEntity selectByPrimaryKey(Long id);

    /**
     * The argument is named id in Java but bound as inpatientDepositId, the key the statement
     * reads. A null result means no order exists for that deposit.
     */
    InpatientPayorderEntity selectByInpatientDepositId(@Param("inpatientDepositId") Long id);


    /**
     * 更新核心支付信息
     *
     * @param record
     * @return
     */
    int updateByPrimaryKeySelective(InpatientPayorderEntity record);

    int updateByPrimaryKey(InpatientPayorderEntity record);

    /**
     * 通过核心交易状态
     *
     * @param record
     * @return
     */
    int updateByInpatientDepositId(InHospDepostPayCallDTO record);

    /**
     * 通过核心交易状态(Payed_Success)
     * @param record
     * @return
     */
    int updateByInpatientDepositIdToHisPaid(InHospDepostPayCallDTO record);

    /**
     * 通过缴费单ID查询缴费订单
     *
     * @return
     */
    List<InpatientPayorderEntity> selectByPayBillNo(String payBillNo);
}

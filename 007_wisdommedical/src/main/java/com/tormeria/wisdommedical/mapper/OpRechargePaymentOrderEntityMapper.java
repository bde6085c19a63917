package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * (OpRechargePaymentOrderEntity)表数据库访问层
 */
public interface OpRechargePaymentOrderEntityMapper {
    /**
     * 删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteByPrimaryKey(Long id);

    /**
     * 新增数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insert(OpRechargePaymentOrderEntity record);

    /**
     * 新增数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insertSelective(OpRechargePaymentOrderEntity record);

    /**
     * 通过主键查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    OpRechargePaymentOrderEntity selectByPrimaryKey(Long id);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKeySelective(OpRechargePaymentOrderEntity record);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKey(OpRechargePaymentOrderEntity record);

    /**
     * Returns null when no row matches, and MyBatis throws if several do. selectListByOutPatientId
     * serves ids that have many orders.
     */
    OpRechargePaymentOrderEntity selectByOutPatientId(String outPatientId);

    List<OpRechargePaymentOrderEntity> selectListByOutPatientId(String outPatientId);

    List<OpRechargePaymentOrderEntity> selectListByOutPatientIdUserId(String outPatientId, String userId);

    OpRechargePaymentOrderEntity selectByOutPatientAndOrderType(String outPatientId, String orderType);

    /**
     * The list is bound as "list" or "collection" in the statement.
     */
    List<OpRechargePaymentOrderEntity> selectByOutPatientIds(List<String> outPatientId);

    List<OpRechargePaymentOrderEntity> selectByPayBillNo(String payBillNo);

    /**
     * Returns null when the sequence is absent, and MyBatis throws on several matches.
     */
    OpRechargePaymentOrderEntity selectByOrderSeq(@Param("orderSeq") String orderSeq);
}

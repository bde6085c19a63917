package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * (InpatientPayorderEntity)表数据库访问层
 */
public interface InpatientPayorderEntityMapper {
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
    int insert(InpatientPayorderEntity record);

    /**
     * 新增数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insertSelective(InpatientPayorderEntity record);

    /**
     * 通过主键查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    InpatientPayorderEntity selectByPrimaryKey(Long id);

    /**
     * 通过押金ID查询单条数据
     *
     * @param inpatientDepositId 押金ID
     * @param orderType 订单类型
     * @return 实例对象
     */
    InpatientPayorderEntity selectByInpatientDepositId(@Param("inpatientDepositId") Long inpatientDepositId,@Param("orderType") Byte orderType);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKeySelective(InpatientPayorderEntity record);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKey(InpatientPayorderEntity record);
    /**
     * Fields of the DTO bind by their property names. The returned count is 0 when no order
     * matches the deposit id.
     */
    int updateByInpatientDepositId(InHospDepostPayCallDTO record);

    /**
     * Binds the same way as the update above, so a count of 0 means no order was changed.
     */
    int updateByInpatientDepositIdToHisPaid(InHospDepostPayCallDTO record);

    List<InpatientPayorderEntity> selectByPayBillNo(String payBillNo);

    /**
     * Returns null for no match, and MyBatis throws if several rows match. Use selectByPayBillNo
     * when one bill may have many rows.
     */
    InpatientPayorderEntity selectoneByPayBillNo(String payBillNo);
}

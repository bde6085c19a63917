package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.dto.ServicePayBillQueryDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 支付流水表(ServicePayBill)表数据库访问层
 */
public interface ServicePayBillMapper {

    /**
     * 通过ID查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    ServicePayBillEntity queryById(Long id);

    /**
     * 查询指定行数据
     *
     * @param offset 查询起始位置
     * @param limit  查询条数
     * @return 对象列表
     */
    List<ServicePayBillEntity> queryAllByLimit(@Param("offset") int offset, @Param("limit") int limit);

    /**
     * 通过实体作为筛选条件查询
     *
     * @param servicePayBillEntity 实例对象
     * @return 对象列表
     */
    List<ServicePayBillEntity> queryAll(ServicePayBillEntity servicePayBillEntity);

    /**
     * 新增数据
     *
     * @param servicePayBillEntity 实例对象
     * @return 影响行数
     */
    int insert(ServicePayBillEntity servicePayBillEntity);

    /**
     * 修改数据
     *
     * @param servicePayBillEntity 实例对象
     * @return 影响行数
     */
    int update(ServicePayBillEntity servicePayBillEntity);

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteById(Long id);

    /**
     * 新增数据
     *
     * @param servicePayBillEntity 实例对象
     * @return 影响行数
     */
    int insertSelective(ServicePayBillEntity servicePayBillEntity);

    /**
     * 查询交易流水
     *
     * @param servicePayBillQueryDTO 查询条件
     * @return 流水数据
     */
    List<ServicePayBillEntity> queryBillList(ServicePayBillQueryDTO servicePayBillQueryDTO);

    /**
     * @param outNo 流水号
     * @return 单笔流水
     */
    ServicePayBillEntity queryDealNoByOutNo(String outNo);
}

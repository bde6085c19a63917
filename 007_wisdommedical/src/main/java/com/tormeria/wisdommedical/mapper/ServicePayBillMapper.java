package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.dto.ServicePayBillQueryDTO;
import com.tormeria.wisdommedical.pojo.vo.outreach.GetRefundRecordRes;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 支付订单(ServicePayBill)表数据库访问层
 */
@Mapper
public interface ServicePayBillMapper {
    //通过主键查询数据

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
     * 查询全部数据
     *
     * @return
     */
    List<ServicePayBillEntity> queryAll(ServicePayBillEntity servicePayBill);


    /**
     * 新增数据
     *
     * @param servicePayBill 实例对象
     * @return 影响行数
     */
    int insert(ServicePayBillEntity servicePayBill);

    /**
     * 修改数据
     *
     * @param servicePayBill 实例对象
     * @return 影响行数
     */
    int update(ServicePayBillEntity servicePayBill);

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteById(Long id);

    int insertSelective(ServicePayBillEntity servicePayBill);

    /**
     * Filters come from the query DTO's properties.
     */
    List<ServicePayBillEntity> queryBillList(ServicePayBillQueryDTO servicePayBill);

    /**
     * Returns null when no bill matches, and several matches make MyBatis throw.
     */
    ServicePayBillEntity selectByOutPatientId(@Param("outPatientId") String outPatientId);

    /**
     * Rows map straight into the refund response type, with no entity in between.
     */
    List<GetRefundRecordRes> selectByDealTradeNo(@Param("dealTradeNo") String dealTradeNo);
}

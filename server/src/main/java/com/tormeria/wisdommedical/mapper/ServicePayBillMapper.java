package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.dto.ServicePayBillQueryDTO;
import com.tormeria.wisdommedical.pojo.vo.outreach.GetRefundRecordRes;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 缴费订单(ServicePayBill)表数据库访问层
 *
 */
@Mapper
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
     * @param limit 查询条数
     * @return 对象列表
     */
    List<ServicePayBillEntity> queryAllByLimit(@Param("offset") int offset, @Param("limit") int limit);

    /**
     * 通过实体作为筛选条件查询
     *
     * @param servicePayBill 实例对象
     * @return 对象列表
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

    /**
     * 新增数据
     * @param servicePayBill 实例对象
     * @return 影响行数
     */
    int insertSelective(ServicePayBillEntity servicePayBill);

    /**
     * 查询订单列表
     */
    List<ServicePayBillEntity> queryBillList(ServicePayBillQueryDTO queryDTO);

    /**
     * 按门诊ID查询单笔缴费订单
     *
     * @param outPatientId 门诊ID
     * @return 实例对象
     */
    ServicePayBillEntity selectByOutPatientId(@Param("outPatientId") String outPatientId);

    /**
     * 按交易流水号查询退款记录
     */
    List<GetRefundRecordRes> selectByDealTradeNo(@Param("dealTradeNo") String dealTradeNo);

    /**
     * 根据预约单号查询交易流水号
     *
     * @param sysAppointmentId 系统单号
     */
    String selectTradeNoByOutTradeNo(@Param("sysAppointmentId") String sysAppointmentId);
}

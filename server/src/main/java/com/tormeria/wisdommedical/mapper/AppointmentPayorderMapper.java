/*
 * MyBatis mapper for AppointmentPayorderEntity pay orders: primary-key CRUD, plus updates and
 * lookups keyed by the String sysAppointmentId or by orderSeq.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.pojo.dto.SyncAppointPayOrderDTO;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AppointmentPayorderMapper {
    /**
     * 删除订单号实体
     *
     * @param id
     * @return
     */
    int deleteByPrimaryKey(Long id);

    /**
     * 插入一条交易订单数据
     *
     * @param record
     * @return
     */
    int insert(AppointmentPayorderEntity record);

    /**
     * 插入订单信息
     *
     * @param record
     * @return
     */
    int insertSelective(AppointmentPayorderEntity record);

    /**
     * 根据主键标识ID查询
     *
     * @param id
     * @return
     */
    AppointmentPayorderEntity selectByPrimaryKey(Long id);

    /**
     * 有值就更新
     *
     * @param record
     * @return
     */
    int updateByPrimaryKeySelective(AppointmentPayorderEntity record);

    /**
     * 全部更新
     *
     * @param record
     * @return
     */
    int updateByPrimaryKey(AppointmentPayorderEntity record);

    /**
     * Takes a SyncAppointPayOrderDTO rather than an entity, and the int return is the affected-row
     * count.
     */
    int updateBySysAppointmentId(SyncAppointPayOrderDTO syncAppointPayOrderDTO);

    /**
     * Unlike updateBySysAppointmentId, this takes the entity itself as the parameter object.
     */
    int updateRefundStatusBySysAppointmentId(AppointmentPayorderEntity record);

    /**
     * selectBySysAppointmentId and getBySysAppointmentId share the same signature and parameter
     * name. Which rows or columns each one returns is set in the mapping, so check the mapping
     * before swapping one for the other.
     */
    AppointmentPayorderEntity selectBySysAppointmentId(@Param("sysAppointmentId") String sysAppointmentId);

    AppointmentPayorderEntity selectByOrderSeq(@Param("orderSeq") String orderSeq);

    AppointmentPayorderEntity getBySysAppointmentId(@Param("sysAppointmentId") String sysAppointmentId);
}

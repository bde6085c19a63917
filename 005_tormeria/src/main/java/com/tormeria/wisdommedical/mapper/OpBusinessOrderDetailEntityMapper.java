/*
 * Declares the MyBatis mapper for order detail rows: insert, read, update and delete by primary
 * key, plus a lookup that returns every detail row for one outpatient id.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 业务订单详情表（用户挂号相关）Mapper
 *
 */
@Mapper
public interface OpBusinessOrderDetailEntityMapper {
    /**
     * Each int result is the affected-row count MyBatis reports, so 0 means no row had this id.
     */
    int deleteByPrimaryKey(Long id);

    int insert(OpBusinessOrderDetailEntity record);

    int insertSelective(OpBusinessOrderDetailEntity record);

    OpBusinessOrderDetailEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(OpBusinessOrderDetailEntity record);

    int updateByPrimaryKey(OpBusinessOrderDetailEntity record);

    /**
     * 根据门诊号查询
     * @param outPatientId
     * @return
     */
    List<OpBusinessOrderDetailEntity> selectByOutPatientId(String outPatientId);
}

/*
 * Declares the MyBatis mapper for guide rows: insert, read, update and delete by primary key, plus
 * a single-row lookup by outpatient id.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpGuideEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 导诊信息表Mapper
 *
 */
@Mapper
public interface OpGuideEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(OpGuideEntity record);

    int insertSelective(OpGuideEntity record);

    /**
     * Returns null when no row has this id.
     */
    OpGuideEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(OpGuideEntity record);

    int updateByPrimaryKey(OpGuideEntity record);


    /**
     * 根据门诊号查询导诊订单
     * @param outPatientId
     * @return
     */
    OpGuideEntity selectByOutPatientId(String outPatientId);
}

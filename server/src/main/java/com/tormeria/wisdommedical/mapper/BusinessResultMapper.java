/*
 * Maps business result records with MyBatis by primary key only: insert, select, update and
 * delete. Each write returns the number of rows it changed.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.BusinessResultEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface BusinessResultMapper {
    int deleteByPrimaryKey(Long id);

    int insert(BusinessResultEntity record);

    int insertSelective(BusinessResultEntity record);

    BusinessResultEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(BusinessResultEntity record);

    int updateByPrimaryKey(BusinessResultEntity record);
}

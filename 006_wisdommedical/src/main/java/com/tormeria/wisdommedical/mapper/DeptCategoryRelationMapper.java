/*
 * Declares MyBatis row operations on department relation records keyed by a Long id; MyBatis binds
 * each method to the mapped statement with the same name.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptCategoryRelationEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 医技科室关系表 mapper
 *
 */
@Mapper
public interface DeptCategoryRelationMapper{
    int deleteByPrimaryKey(Long id);

    int insert(DeptCategoryRelationEntity row);

    int insertSelective(DeptCategoryRelationEntity row);

    DeptCategoryRelationEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DeptCategoryRelationEntity row);

    int updateByPrimaryKey(DeptCategoryRelationEntity row);
}

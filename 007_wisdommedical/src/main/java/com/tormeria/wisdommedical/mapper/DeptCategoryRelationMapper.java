/*
 * MyBatis mapper methods for DeptCategoryRelationEntity: insert, full or selective update, and
 * delete or lookup by Long primary key, plus selectDeptCodeByDocId, which takes a String docId and
 * returns whole entities.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptCategoryRelationEntity;

import java.util.List;

public interface DeptCategoryRelationMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DeptCategoryRelationEntity record);

    int insertSelective(DeptCategoryRelationEntity record);

    DeptCategoryRelationEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DeptCategoryRelationEntity record);

    int updateByPrimaryKey(DeptCategoryRelationEntity record);


    List<DeptCategoryRelationEntity> selectDeptCodeByDocId(String docId);
}

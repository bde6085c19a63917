/*
 * Maps department–category relation records with MyBatis, by primary key and by doctor id.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptCategoryRelationEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DeptCategoryRelationMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DeptCategoryRelationEntity record);

    int insertSelective(DeptCategoryRelationEntity record);

    DeptCategoryRelationEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DeptCategoryRelationEntity record);

    int updateByPrimaryKey(DeptCategoryRelationEntity record);

    /**
     * The doctor id is a single unannotated String, so the statement may name it freely. One
     * doctor can yield several relations.
     */
    List<DeptCategoryRelationEntity> selectDeptCodeByDocId(String docId);
}

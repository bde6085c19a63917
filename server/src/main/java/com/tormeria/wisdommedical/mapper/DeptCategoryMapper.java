/*
 * Maps department categories with MyBatis: primary-key CRUD and a parameterless read of all
 * categories.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptCategoryEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DeptCategoryMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DeptCategoryEntity record);

    int insertSelective(DeptCategoryEntity record);

    DeptCategoryEntity selectByPrimaryKey(Long id);

    /**
     * Takes no filter and returns every row the statement selects, or an empty list when there are
     * none.
     */
    List<DeptCategoryEntity> selectAllDept();

    int updateByPrimaryKeySelective(DeptCategoryEntity record);

    int updateByPrimaryKey(DeptCategoryEntity record);
}

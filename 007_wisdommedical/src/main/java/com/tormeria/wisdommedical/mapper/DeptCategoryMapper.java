/*
 * MyBatis mapper methods for DeptCategoryEntity: insert, full or selective update, and delete or
 * lookup by Long primary key, plus selectAll returning a list.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptCategoryEntity;

import java.util.List;

public interface DeptCategoryMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DeptCategoryEntity record);

    int insertSelective(DeptCategoryEntity record);

    DeptCategoryEntity selectByPrimaryKey(Long id);


    List<DeptCategoryEntity> selectAll();

    int updateByPrimaryKeySelective(DeptCategoryEntity record);

    int updateByPrimaryKey(DeptCategoryEntity record);
}

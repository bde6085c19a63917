/*
 * MyBatis mapper contract for department categories: CRUD by primary key, a full listing, and a
 * lookup by organisation id that returns registration-type view objects instead of entities.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptCategoryEntity;
import com.tormeria.wisdommedical.pojo.vo.repsvo.QueryRegistrationTypeResVo;

import java.util.List;

public interface DeptCategoryMapper {

    int deleteByPrimaryKey(Long id);

    int insert(DeptCategoryEntity record);

    int insertSelective(DeptCategoryEntity record);

    DeptCategoryEntity selectByPrimaryKey(Long id);

    List<DeptCategoryEntity> selectAll();

    int updateByPrimaryKeySelective(DeptCategoryEntity record);

    int updateByPrimaryKey(DeptCategoryEntity record);
    List<QueryRegistrationTypeResVo> selectByOrganId(String organId);
}

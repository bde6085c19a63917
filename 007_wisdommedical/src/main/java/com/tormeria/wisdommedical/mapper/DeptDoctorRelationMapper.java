/*
 * MyBatis mapper methods for DeptDoctorRelationEntity, limited to insert, selective or full
 * update, and delete or lookup by Long primary key.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptDoctorRelationEntity;

public interface DeptDoctorRelationMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DeptDoctorRelationEntity record);

    int insertSelective(DeptDoctorRelationEntity record);

    DeptDoctorRelationEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DeptDoctorRelationEntity record);

    int updateByPrimaryKey(DeptDoctorRelationEntity record);
}

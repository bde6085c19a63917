/*
 * Provides primary-key insert, select, update and delete for department–doctor relation records
 * through MyBatis; no other query exists on this interface.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptDoctorRelationEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DeptDoctorRelationMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DeptDoctorRelationEntity record);

    int insertSelective(DeptDoctorRelationEntity record);

    DeptDoctorRelationEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DeptDoctorRelationEntity record);

    int updateByPrimaryKey(DeptDoctorRelationEntity record);
}

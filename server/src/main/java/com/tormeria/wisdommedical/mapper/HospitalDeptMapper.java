/*
 * MyBatis mapper for hospital departments. It offers CRUD by primary key and a status update,
 * deletion and single lookup keyed by department code. It also has separate list queries for the
 * admin and patient views and a search by code or name.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalDeptEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface HospitalDeptMapper {
    int deleteByPrimaryKey(Long id);

    int insert(HospitalDeptEntity record);

    int insertSelective(HospitalDeptEntity record);

    HospitalDeptEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(HospitalDeptEntity record);

    int updateByPrimaryKey(HospitalDeptEntity record);

    /**
     * Keyed by department code rather than id; returns the number of rows changed.
     */
    int updateUpStatus(@Param("deptCode") String deptCode, @Param("upStatus") String upStatus);

    int deleteDept(@Param("deptCode") String deptCode);

    List<HospitalDeptEntity> selectDeptToAdmin();

    List<HospitalDeptEntity> selectDeptToPatient();

    List<HospitalDeptEntity> selectByDeptCodeOrName(@Param("deptCode") String deptCode, @Param("deptName") String deptName);

    /**
     * Single-object result, so MyBatis throws TooManyResultsException if more than one row matches
     * the code.
     */
    HospitalDeptEntity selectByDeptCode(String deptCode);

}

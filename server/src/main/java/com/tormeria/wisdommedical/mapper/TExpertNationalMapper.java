/*
 * Declares a MyBatis mapper, registered through @Mapper, that lists national expert records for a
 * pair of department codes.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ExpertNationalEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 *  Mapper 接口
 *
 */
@Mapper
public interface TExpertNationalMapper {

    List<ExpertNationalEntity> selectByDeptCode(@Param("firstDeptCode") String firstDeptCode,  @Param("secondDeptCode") String secondDeptCode);
}

/*
 * Inserts an ExamineVo as one record through MyBatis, returning the affected-row count.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.pojo.vo.ExamineVo;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ExamineMapper {

    int insertEntity(ExamineVo record);

}

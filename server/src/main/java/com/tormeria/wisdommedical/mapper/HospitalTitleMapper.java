/*
 * Maps hospital professional titles with MyBatis. It covers primary-key CRUD, single-title lookups
 * by hospital and schedule level code, and a list of the titles for one category within a
 * hospital.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalTitleEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 医院职称Mapper
 *
 */
@Mapper
public interface HospitalTitleMapper {
    int deleteByPrimaryKey(Long id);

    int insert(HospitalTitleEntity record);

    int insertSelective(HospitalTitleEntity record);

    HospitalTitleEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(HospitalTitleEntity record);

    int updateByPrimaryKey(HospitalTitleEntity record);

    HospitalTitleEntity selectByScheduleLevelCode(@Param("hospitalCode") String hospitalCode,
                                                  @Param("scheduleLevelCode") String scheduleLevelCode,
                                                  @Param("category") String category);
    /**
     * Passes no category, so only the hospital and schedule level code reach the statement.
     */
    HospitalTitleEntity selectByScheduleLevelCode(@Param("hospitalCode") String hospitalCode,
                                                  @Param("scheduleLevelCode") String scheduleLevelCode);


    /**
     * by category and hospitalCode 查询当前科室下的职称
     * @param category
     * @param hospitalCode
     * @return
     */
    List<HospitalTitleEntity> getHospitalTitleByCategoryAndHospitalCode(@Param("category") String category,
                                                                        @Param("hospitalCode") String hospitalCode);
}

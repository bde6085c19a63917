/*
 * MyBatis mapper for hospital phrase records: insert, select, update and delete by primary key,
 * plus a list lookup filtered by type.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalPhraseEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HospitalPhraseMapper {
    int deleteByPrimaryKey(Long id);

    int insert(HospitalPhraseEntity record);

    int insertSelective(HospitalPhraseEntity record);

    HospitalPhraseEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(HospitalPhraseEntity record);

    int updateByPrimaryKey(HospitalPhraseEntity record);

    /**
     * The single unannotated argument is the type filter passed into the SQL.
     */
    List<HospitalPhraseEntity> selectByType(String remakr);
}

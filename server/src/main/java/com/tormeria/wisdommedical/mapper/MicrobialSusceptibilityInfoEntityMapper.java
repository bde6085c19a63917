/*
 * Declares the MyBatis mapper for microbial susceptibility rows, offering only insert, read,
 * update and delete by Long primary key.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.MicrobialSusceptibilityInfoEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 微生物药敏信息表Mapper
 *
 */
@Mapper
public interface MicrobialSusceptibilityInfoEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MicrobialSusceptibilityInfoEntity record);

    int insertSelective(MicrobialSusceptibilityInfoEntity record);

    /**
     * Returns null when no row has this id.
     */
    MicrobialSusceptibilityInfoEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MicrobialSusceptibilityInfoEntity record);

    int updateByPrimaryKey(MicrobialSusceptibilityInfoEntity record);
}

/*
 * Provides primary-key CRUD for inpatient prepay detail records through MyBatis. The select
 * returns null when the id is absent, and writes report affected rows.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientPrepayDetailEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InpatientPrepayDetailEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(InpatientPrepayDetailEntity record);

    int insertSelective(InpatientPrepayDetailEntity record);

    InpatientPrepayDetailEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(InpatientPrepayDetailEntity record);

    int updateByPrimaryKey(InpatientPrepayDetailEntity record);
}

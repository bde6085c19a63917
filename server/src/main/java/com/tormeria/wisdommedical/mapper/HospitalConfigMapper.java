/*
 * Maps hospital configuration with MyBatis: primary-key CRUD plus a lookup by hospital code.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalConfigEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HospitalConfigMapper {
    int deleteByPrimaryKey(Long id);

    int insert(HospitalConfigEntity record);

    int insertSelective(HospitalConfigEntity record);

    HospitalConfigEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(HospitalConfigEntity record);

    int updateByPrimaryKey(HospitalConfigEntity record);

    /**
     * Returns null when the code has no configuration and throws if more than one row matches.
     */
    HospitalConfigEntity selectByHospitalCode(String hospitalCode);
}

/*
 * MyBatis mapper that finds a single HIS department by hospital code and HIS department code.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HisDeptEntity;

import org.apache.ibatis.annotations.Param;

public interface HisDeptMapper {

    HisDeptEntity findByHospCodeAndHisDeptCode(@Param("hospCode") String hospCode, @Param("hisDeptCode") String hisDeptCode);
}

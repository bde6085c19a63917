/*
 * MyBatis mapper that finds HIS doctors within a hospital by code or id, and base doctors by code.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.BaseDoctorEntity;
import com.tormeria.wisdommedical.model.HisDoctorEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface HisDoctorMapper {

    HisDoctorEntity findByHospCodeAndHisDoctCode(@Param("hospCode") String hospCode, @Param("hisDoctCode")String hisDoctCode);

    /**
     * The Java parameter is called hisDoctCode, but the mapped SQL sees it as doctId.
     */
    HisDoctorEntity findByHospCodeAndHisDoctorId(@Param("hospCode") String hospCode, @Param("doctId")String hisDoctCode);

    List<BaseDoctorEntity> findByHospCodeAndHisDoctorDoc(@Param("docCode")String docCode);
}

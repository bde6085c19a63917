/*
 * Declares one argument-free MyBatis query listing specialist doctor entities.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.SpecialistDoctorEntity;

import java.util.List;

public interface SpecialistDoctorMapper {

    List<SpecialistDoctorEntity> selectSpecialistDoctor();
}

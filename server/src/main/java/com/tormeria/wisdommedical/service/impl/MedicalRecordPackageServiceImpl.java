/*
 * Spring service bean for medical record package entities; its data operations are inherited from
 * MyBatis-Plus ServiceImpl, which works through MedicalRecordPackageMapper, and the class adds no
 * behavior of its own.
 */
package com.tormeria.wisdommedical.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.wisdommedical.mapper.MedicalRecordPackageMapper;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.service.MedicalRecordPackageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MedicalRecordPackageServiceImpl extends ServiceImpl<MedicalRecordPackageMapper, MedicalRecordPackageEntity>
        implements MedicalRecordPackageService{

    private static final Logger log = LoggerFactory.getLogger(MedicalRecordPackageServiceImpl.class);


}

/*
 * Returns a patient's inpatient check records by passing the openId to the mapper, which alone
 * decides which records are selected.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.mapper.InpatientCheckRecordEntityMapper;
import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;
import com.tormeria.wisdommedical.service.InpatientCheckRecordEntityService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InpatientCheckRecordEntityServiceImpl implements InpatientCheckRecordEntityService {

    @Autowired
    private InpatientCheckRecordEntityMapper inpatientCheckRecordEntityMapper;

    @Override
    public List<InpatientCheckRecordEntity> selectAllByOpenIdAfter(String openId) {
        // The mapper's list is returned as is, without filtering or wrapping.
        return inpatientCheckRecordEntityMapper.selectAllByOpenIdAfter(openId);
    }
}

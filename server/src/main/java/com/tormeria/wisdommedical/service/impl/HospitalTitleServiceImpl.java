/*
 * Returns hospital title records for a category and hospital code by passing both straight to
 * HospitalTitleMapper, with no filtering or mapping of the result.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.mapper.HospitalTitleMapper;
import com.tormeria.wisdommedical.model.HospitalTitleEntity;
import com.tormeria.wisdommedical.service.HospitalTitleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HospitalTitleServiceImpl implements HospitalTitleService {

    @Autowired
    private HospitalTitleMapper hospitalTitleMapper;

    @Override
    public List<HospitalTitleEntity> getHospitalTitleByCategoryAndHospitalCode(String category, String hospitalCode) {
        // Whatever list the mapper returns, including an empty one, is returned unchanged.
        return  hospitalTitleMapper.getHospitalTitleByCategoryAndHospitalCode(category, hospitalCode);
    }


}

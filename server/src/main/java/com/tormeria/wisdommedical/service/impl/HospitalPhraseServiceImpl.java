/*
 * Returns the hospitalisation-appointment phrases of a given type by passing the type straight to
 * the mapper query. The result is always wrapped as a success response, so a type with no phrases
 * gives a successful response holding whatever the mapper returns.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.HospitalPhraseMapper;
import com.tormeria.wisdommedical.model.HospitalPhraseEntity;
import com.tormeria.wisdommedical.service.HospitalPhraseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 住院预约常用语 服务实现类
 */
@Service
public class HospitalPhraseServiceImpl implements HospitalPhraseService {

    @Autowired
    private HospitalPhraseMapper hospitalPhraseMapper;

    @Override
    public BaseResponse<List<HospitalPhraseEntity>> selectByType(String type) {
        return BaseResponse.success(hospitalPhraseMapper.selectByType(type));
    }
}

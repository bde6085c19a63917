/*
 * Hands each guidance query straight to GuidanceMapper and adds only de-duplication of the
 * department results.
 */
package com.tormeria.wisdommedical.service.guidance.impl;

import com.tormeria.wisdommedical.mapper.GuidanceMapper;
import com.tormeria.wisdommedical.pojo.vo.guidance.GuidanceInfoDeptVo;
import com.tormeria.wisdommedical.pojo.vo.guidance.GuidanceInfoRespVo;
import com.tormeria.wisdommedical.service.guidance.GuidanceService;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GuidanceServiceImpl implements GuidanceService {
    private static final Logger log = LoggerFactory.getLogger(GuidanceServiceImpl.class);
    @Autowired
    private GuidanceMapper guidanceMapper;
    @Override
    public List<String> getBodyParts(GuidanceInfoDeptVo guidanceInfoDeptVo) {
        return guidanceMapper.getBodyParts(guidanceInfoDeptVo);
    }

    @Override
    public List<String> getSymptoms(GuidanceInfoDeptVo guidanceInfoDeptVo) {
        return guidanceMapper.getSymptoms(guidanceInfoDeptVo);
    }

    @Override
    public List<GuidanceInfoRespVo> getDept(GuidanceInfoDeptVo guidanceInfoDeptVo) {
        // distinct() relies on GuidanceInfoRespVo's equals and hashCode and keeps the first of
        // each equal group in mapper order; without an equals override only identical references
        // would be dropped.
        return guidanceMapper.getDept(guidanceInfoDeptVo).stream().distinct().collect(Collectors.toList());
    }
}

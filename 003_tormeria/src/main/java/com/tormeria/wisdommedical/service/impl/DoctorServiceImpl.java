/*
 * Answers doctor lookups by delegating to three injected mappers, adding small rules on top: an
 * update that first checks the record exists, conversion of stored string doctor IDs to Long
 * values, and a department's scheduled doctors filtered to those with a doctor ID. The ID-list
 * query is scoped by the organ code from ProPropertiesConstant. The other methods take their
 * hospital or organ scope from the caller. The methods share no state beyond the injected beans,
 * so they can be called in any order.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDoctorDTO;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.service.DoctorService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DoctorServiceImpl implements DoctorService {


    @Autowired
    private DoctorRecordMapper doctorRecordMapper;

    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    /**
     * Supplies the organ code that scopes getDoctorCodeListBydoctorIds, so that query runs against
     * the configured organ rather than one given by the caller.
     */
    @Autowired
    private ProPropertiesConstant proPropertiesConstant;

    @Override
    public DoctorRecordEntity getDoctorRecordEntity(String doctorId, String hospitalCode) {
        return doctorRecordMapper.selectByDoctorIdAndHospitalCode(doctorId, hospitalCode);
    }

    @Override
    public List<DoctorRecordEntity> getDoctorIdList(String doctorCodes, String organId) {
        return doctorRecordMapper.getDoctorIdList(doctorCodes, organId);
    }

    @Override
    public DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(String doctorCode, String organCode) {
        return doctorRecordMapper.getDoctorRecordByDoctorCodeAndHosCode(doctorCode, organCode);
    }

    @Override
    public void updateDoctorIdByDoctorCode(String doctorId, String doctorCode, String hospitalCode) {
        // The update runs only when a doctor with this code already exists in the hospital; with
        // no match the method returns without writing or signalling anything.
        DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode,doctorCode);
        if (doctorRecordEntity!=null){
            doctorRecordMapper.updateDoctorIdByDoctorCode(doctorId, doctorCode,hospitalCode);
        }
    }

    /**
     * 查询医生记录并转换为医生id列表，无医生id的记为 0
     */
    @Override
    public List<Long> getDoctorCodeListBydoctorIds(String doctorIds) {
        // The result keeps one entry per record the mapper returns, in the mapper's order.
        List<DoctorRecordEntity> doctorCodeList = doctorRecordMapper.getDoctorCodeList(doctorIds,proPropertiesConstant.getOrganCode());
        List<Long> doctorIdList = doctorCodeList.stream().map(doctorRecordEntity -> {
            if (StringUtils.isNotBlank(doctorRecordEntity.getDoctorId())) {
                return Long.valueOf(doctorRecordEntity.getDoctorId());
            }
            // Blank IDs become 0 so the list stays one-to-one with the records, e.g. IDs "1024",
            // "" and null give [1024, 0, 0]; a non-blank ID that is not a decimal long makes
            // Long.valueOf throw NumberFormatException.
            return 0L;
        }).collect(Collectors.toList());
        return doctorIdList;
    }

    @Override
    public List<ScheduleDoctorVoRes> getScheduleDoctor(ScheduleDoctorVoReq scheduleDoctorVoReq) {

        // 根据机构id查询院区记录 (获取医院code)
        HospitalAreaRecordEntity hospitalAreaRecordEntity = hospitalAreaRecordMapper.selectByHospitalId(scheduleDoctorVoReq.getOrganId());
        // An unknown organ ID yields an empty list rather than null, so callers can iterate the
        // result directly.
        if(null==hospitalAreaRecordEntity) {
            return  new ArrayList<>();
        }

        // 医院code 和 科室code 找到所有排班里面的医生
        List<ScheduleDoctorDTO> scheduleDoctorDTOS = scheduleRecordMapper.selectByHospitalCodeAndDeptCode(hospitalAreaRecordEntity.getHospitalCode(), scheduleDoctorVoReq.getDeptCode());
        List<ScheduleDoctorVoRes> scheduleDoctorVoResList = new ArrayList<>();

        for (ScheduleDoctorDTO scheduleDoctorDTO : scheduleDoctorDTOS) {
            // Rows without a doctor ID are dropped because the response carries the ID as a Long;
            // a non-numeric ID would throw NumberFormatException here.
            if (StringUtils.isNotBlank(scheduleDoctorDTO.getDoctorId())) {
                ScheduleDoctorVoRes scheduleDoctorVoRes = new ScheduleDoctorVoRes();
                scheduleDoctorVoRes.setDoctorId(Long.valueOf(scheduleDoctorDTO.getDoctorId()));
                scheduleDoctorVoRes.setDoctorCode(scheduleDoctorDTO.getDoctorCode());
                scheduleDoctorVoRes.setDoctorName(scheduleDoctorDTO.getDoctorName());
                scheduleDoctorVoRes.setDeptCode(scheduleDoctorDTO.getDeptCode());
                scheduleDoctorVoRes.setDeptName(scheduleDoctorDTO.getDeptName());
                scheduleDoctorVoResList.add(scheduleDoctorVoRes);
            }
        }
        return scheduleDoctorVoResList;
    }
}

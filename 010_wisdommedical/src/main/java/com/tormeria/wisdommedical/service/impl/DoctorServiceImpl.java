/*
 * Serves doctor lookups and updates against the local doctor table through DoctorRecordMapper, and
 * builds lists of scheduled doctors by calling an external front service over HTTP.
 * getScheduleDoctor first turns the request into a DoctorReqDTO with buildDoctorReqDTO and posts
 * it as JSON. It then copies each returned doctor into a response object and enriches those
 * objects with base info fetched through GetDoctorInfoUtil. getDoctorBasicInfo makes the same
 * GetDoctorInfoUtil call for a single doctor code and returns the first match wrapped in a
 * BaseResponse. The front service base URL and the organ code both come from
 * ProPropertiesConstant.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.HttpKit;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.HospitalCodeEnum;
import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.DoctorReqDTO;
import com.tormeria.wisdommedical.pojo.vo.DoctorResVO;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorBaseInfoVo;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DoctorServiceImpl implements DoctorService {
    private static final Logger log = LoggerFactory.getLogger(DoctorServiceImpl.class);
    @Autowired
    private DoctorRecordMapper doctorRecordMapper;
    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    /**
     * Supplies the front service base URL used by getScheduleDoctor and the organ code used by
     * getDoctorCodeListBydoctorIds.
     */
    @Autowired
    private ProPropertiesConstant proPropertiesConstant;
    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;

    @Override
    public DoctorRecordEntity getDoctorRecordEntity(String doctorId, String hospitalCode) {
        return doctorRecordMapper.selectByDoctorIdAndHospitalCode(doctorId, hospitalCode);
    }

    @Override
    public List<DoctorRecordEntity> getDoctorIdList(List<String> doctorCodes, String organId) {
        return doctorRecordMapper.getDoctorIdList(doctorCodes, organId);
    }

    @Override
    public DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(String doctorCode, String organCode) {
        return doctorRecordMapper.getDoctorRecordByDoctorCodeAndHosCode(doctorCode, organCode);
    }

    @Override
    public void updateDoctorIdByDoctorCode(String doctorId, String doctorCode, String hospitalCode) {
        // The update runs only when a record already exists for this hospital and doctor code, so
        // an unknown code changes nothing and inserts nothing.
        DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode, doctorCode);
        if (doctorRecordEntity != null) {
            doctorRecordMapper.updateDoctorIdByDoctorCode(doctorId, doctorCode, hospitalCode);
        }
    }

    @Override
    public List<Long> getDoctorCodeListBydoctorIds(String doctorIds) {
        // The whole doctorIds string goes to the mapper as one argument, scoped to the configured
        // organ code rather than one supplied by the caller.
        List<DoctorRecordEntity> doctorCodeList = doctorRecordMapper.getDoctorCodeList(doctorIds, proPropertiesConstant.getOrganCode());
        List<Long> doctorIdList = doctorCodeList.stream().map(doctorRecordEntity -> {
            // A blank doctor id maps to 0L instead of being dropped, so the result keeps one entry
            // per record in the same order; a non-numeric id makes Long.valueOf throw
            // NumberFormatException.
            if (StringUtils.isNotBlank(doctorRecordEntity.getDoctorId())) {
                return Long.valueOf(doctorRecordEntity.getDoctorId());
            }
            return 0L;
        }).collect(Collectors.toList());
        return doctorIdList;
    }

    @Override
    public List<ScheduleDoctorVoRes> getScheduleDoctor(ScheduleDoctorVoReq scheduleDoctorVoReq) throws DoctorScheduleException {

        List<ScheduleDoctorVoRes> scheduleDoctorVoResList = new ArrayList<>();

        DoctorReqDTO doctorReqDTO = buildDoctorReqDTO(scheduleDoctorVoReq);

        String result = null;
        try {
            String url = proPropertiesConstant.getSdyFrontUrl() + "/doctor/getDoctorList";
            log.info("请求his的url-{},根据号类获取医生信息入参->{}", url, JSON.toJSONString(doctorReqDTO.toString()));
            result = HttpKit.jsonPost(url, JSON.toJSONString(doctorReqDTO));
            FrontResponse<List<DoctorResVO>> frontResponse = JSON.parseObject(result, new TypeReference<FrontResponse<List<DoctorResVO>>>() {
            });
            log.info("请求his根据号类获取医生信息出参->{}", JSON.toJSONString(frontResponse.toString()));
            // Only response code "1" is processed; any other code falls through, and an empty list
            // is returned without an exception.
            if ("1".equals(frontResponse.getCode())) {
                frontResponse.getBody().stream().forEach(item -> {
                    ScheduleDoctorVoRes scheduleDoctorVoRes = new ScheduleDoctorVoRes();
                    // Copies the properties that have matching names and compatible types from the
                    // front service item into the response object.
                    BeanUtils.copyProperties(item, scheduleDoctorVoRes);
                    scheduleDoctorVoResList.add(scheduleDoctorVoRes);
                });
                Map<String, Object> params = new HashMap<String, Object>();
                // Gathers every doctor id so that base info for all of them is fetched in one
                // GetDoctorInfoUtil call rather than one call per doctor.
                List<Long> emplCodeList = scheduleDoctorVoResList.stream().map(e -> e.getDoctorId()).collect(Collectors.toList());
                params.put("emplCodeList", emplCodeList);
                params.put("organId", String.valueOf(scheduleDoctorVoReq.getOrganId()));
                List<GetDoctorBaseInfoVo> getDoctorBaseInfoVos = getDoctorInfoUtil.getDoctorInfoList(params);
                scheduleDoctorVoResList.stream().forEach(item -> {
                    for (GetDoctorBaseInfoVo getDoctorBaseInfoVo : getDoctorBaseInfoVos) {
                        // Matches the numeric doctor id against the string emplCode, so doctorId
                        // 1024 matches emplCode "1024". A matched base-info object overwrites
                        // same-named properties on the item, null values included, and a doctor
                        // with no match keeps only the front service fields.
                        if (String.valueOf(item.getDoctorId()).equals(getDoctorBaseInfoVo.getEmplCode())) {
                            BeanUtils.copyProperties(getDoctorBaseInfoVo, item);
                        }
                    }
                });

                log.info("获取科室列表出参->{}", JSON.toJSONString(scheduleDoctorVoResList, SerializerFeature.WriteMapNullValue));

            }
            return scheduleDoctorVoResList;
        } catch (Exception e) {
            log.info("排班医生信息获取失败 ->{}", e);
            throw new DoctorScheduleException("获取排班医生信息失败!");
        }
    }

    @Override
    public BaseResponse<GetDoctorBaseInfoVo> getDoctorBasicInfo(String docCode, String organId) {
        if (StringUtils.isBlank(docCode)) return BaseResponse.error("docCode参数不能为空");
        if (StringUtils.isBlank(organId)) return BaseResponse.error("organId参数不能为空");
        GetDoctorBaseInfoVo getDoctorBaseInfoVo = new GetDoctorBaseInfoVo();
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            List<Long> emplCodeList = new ArrayList<>();
            // docCode must be numeric; a value such as "A12" makes Long.valueOf throw, and the
            // catch below turns that into an error response.
            emplCodeList.add(Long.valueOf(docCode));
            params.put("emplCodeList", emplCodeList);
            params.put("organId", organId);
            List<GetDoctorBaseInfoVo> getDoctorBaseInfoVos = getDoctorInfoUtil.getDoctorInfoList(params);
            // Finding no match still counts as success and returns an empty GetDoctorBaseInfoVo
            // with all fields unset.
            if (null == getDoctorBaseInfoVos || getDoctorBaseInfoVos.size() == 0) return BaseResponse.success(getDoctorBaseInfoVo);
            // Only the first match is used, and its fields are copied one by one.
            getDoctorBaseInfoVo.setContactMobile(getDoctorBaseInfoVos.get(0).getContactMobile());
            getDoctorBaseInfoVo.setCredNo(getDoctorBaseInfoVos.get(0).getCredNo());
            getDoctorBaseInfoVo.setCredType(getDoctorBaseInfoVos.get(0).getCredType());
            getDoctorBaseInfoVo.setEmplCode(getDoctorBaseInfoVos.get(0).getEmplCode());
            getDoctorBaseInfoVo.setGender(getDoctorBaseInfoVos.get(0).getGender());
            getDoctorBaseInfoVo.setHeadPortrait(getDoctorBaseInfoVos.get(0).getHeadPortrait());
            getDoctorBaseInfoVo.setId(getDoctorBaseInfoVos.get(0).getId());
            getDoctorBaseInfoVo.setSpeciality(getDoctorBaseInfoVos.get(0).getSpeciality());
            getDoctorBaseInfoVo.setName(getDoctorBaseInfoVos.get(0).getName());
            getDoctorBaseInfoVo.setOrganId(getDoctorBaseInfoVos.get(0).getOrganId());
            getDoctorBaseInfoVo.setRegisterMobile(getDoctorBaseInfoVos.get(0).getRegisterMobile());
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error("服务出现错误");
        }
        return BaseResponse.success(getDoctorBaseInfoVo);
    }

    private DoctorReqDTO buildDoctorReqDTO(ScheduleDoctorVoReq scheduleDoctorVoReq) {
        DoctorReqDTO doctorReqDTO = new DoctorReqDTO();
        // The organ id from the request is translated into the front service's hospital code
        // through HospitalCodeEnum.
        doctorReqDTO.setHospitalCode(HospitalCodeEnum.getDisplay(scheduleDoctorVoReq.getOrganId()));
        doctorReqDTO.setSchDate(scheduleDoctorVoReq.getSchDate());
        // deptCode is optional; when it is null the DTO field keeps its default.
        if (Objects.nonNull(scheduleDoctorVoReq.getDeptCode())) {
            doctorReqDTO.setDeptCode(scheduleDoctorVoReq.getDeptCode());
        }
        return doctorReqDTO;
    }
}

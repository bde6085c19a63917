/*
 * Serves doctor data for the medical service in three ways: mapper lookups and updates on local
 * doctor, schedule and hospital-area records; calls to the HIS or cloud platform through
 * GetDoctorInfoUtil and an HTTP POST; and bulk imports from uploaded data.
 * getDoctorBasicInfoFromHis is the only method that uses the Redis cluster, as a short-lived cache
 * of HIS responses. Most methods that call remote systems catch every exception and turn it into a
 * BaseResponse error. Methods that only call mappers return their results directly and pass
 * exceptions to the caller.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.HisDoctorMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.BaseDoctorEntity;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.HisDoctorEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.model.UploadDocExcelReqVo;
import com.tormeria.wisdommedical.pojo.dto.DocAndDep;
import com.tormeria.wisdommedical.pojo.dto.DocAndDepList;
import com.tormeria.wisdommedical.pojo.dto.GetDocInfoReq;
import com.tormeria.wisdommedical.pojo.dto.GetDocInfoRes;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDoctorDTO;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorPositionInfoVo;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetDoctorBaseInfoVo;
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class DoctorServiceImpl implements DoctorService {


    /**
     * Cache lifetime passed to the Redis expire call in getDoctorBasicInfoFromHis; Redis counts it
     * in seconds, so it is two minutes.
     */
    public static final int TWO_MIN = 120;
    /**
     * Response code that marks a successful HIS answer; only a response with this code and a
     * non-null body is cached and returned as success.
     */
    public static final String DEFAULT_SUCCESS_CODE = "1";

    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private DoctorRecordMapper doctorRecordMapper;
    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;

    @Autowired
    private HisDoctorMapper hisDoctorMapper;

    @Autowired
    private ProPropertiesConstant constant;

    /**
     * 获取医生科室信息
     *
     * @return
     */
    @Override
    public DoctorRecordEntity getDoctorRecordEntity(String doctorId, String hospitalCode) {
        return doctorRecordMapper.selectByDoctorIdAndHospitalCode(doctorId, hospitalCode);
    }

    /**
     * 根据医生编码和机构获取医生信息
     *
     * @param doctorCodes
     * @return
     */
    @Override
    public List<DoctorRecordEntity> getDoctorIdList(String doctorCodes, String organId) {
        return doctorRecordMapper.getDoctorIdList(doctorCodes, organId);
    }

    /**
     * 根据his传入的医生code 和 机构code 获取医生
     *
     * @param doctorCode
     * @return
     */
    @Override
    public DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(String doctorCode, String organCode) {
        return doctorRecordMapper.getDoctorRecordByDoctorCodeAndHosCode(doctorCode, organCode);
    }

    /**
     * 医生记录存在时，按医生编码更新医生ID
     *
     * @param doctorId
     * @param hospitalCode
     */
    @Override
    public void updateDoctorIdByDoctorCode(String doctorId, String doctorCode, String hospitalCode) {

        // Checks first that a record exists for this hospital and doctor code; note the arguments
        // go to the mapper in hospital-then-doctor order.
        DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode, doctorCode);

        if (doctorRecordEntity != null) {
            // The update gets only the doctor ID and doctor code, not the hospital code, so the
            // mapper's SQL decides which rows change.
            doctorRecordMapper.updateDoctorIdByDoctorCode(doctorId, doctorCode);
        }
    }

    /**
     * 根据医生ID获取医生ID列表，空ID记为0
     *
     * @param doctorIds
     */
    @Override
    public List<Long> getDoctorCodeListBydoctorIds(String doctorIds) {
        // Converts each record's doctor ID string to a Long, keeping the mapper's order and one
        // entry per record; for example IDs "12" and blank give [12, 0].
        List<DoctorRecordEntity> doctorRecordEntityList = doctorRecordMapper.getDoctorCodeList(doctorIds);
        List<Long> doctorIdList = doctorRecordEntityList.stream().map(doctorRecordEntity -> {
            if (StringUtils.isNotBlank(doctorRecordEntity.getDoctorId())) {
                // A non-blank ID that is not numeric makes Long.valueOf throw
                // NumberFormatException, which is not caught here.
                return Long.valueOf(doctorRecordEntity.getDoctorId());
            }
            return 0L;
        }).collect(Collectors.toList());

        return doctorIdList;
    }


    /**
     * 获取机构科室下有排班的医生
     *
     * @param scheduleDoctorVoReq
     * @return
     */
    @Override
    public List<ScheduleDoctorVoRes> getScheduleDoctor(ScheduleDoctorVoReq scheduleDoctorVoReq) {
        // The request carries an organ ID, but schedules are keyed by hospital code, so the area
        // record maps one to the other; with no match an empty list is returned.
        HospitalAreaRecordEntity hospitalAreaRecordEntity = hospitalAreaRecordMapper.selectByHospitalId(scheduleDoctorVoReq.getOrganId());

        /**
         * 根据机构ID找代码
         */
        if (null == hospitalAreaRecordEntity) {
            return new ArrayList<>();
        }
        /**
         * 根据机构代码和科室定位排班
         */

        List<ScheduleDoctorDTO> scheduleDoctorDTOS = scheduleRecordMapper.selectByHospitalCodeAndDeptCode(hospitalAreaRecordEntity.getHospitalCode(), scheduleDoctorVoReq.getDeptCode());

        List<ScheduleDoctorVoRes> scheduleDoctorVoResList = new ArrayList<>();

        for (ScheduleDoctorDTO scheduleDoctorDTO : scheduleDoctorDTOS) {
            // Schedules with a blank doctor ID are skipped so that Long.valueOf is never given an
            // empty value.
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

    /**
     * 通过医生相关信息从HIS|云中台获取详细基础数据信息
     *
     * @param docCode
     * @param organId
     * @return
     */
    @Override
    public BaseResponse<GetDoctorBaseInfoVo> getDoctorBasicInfo(String docCode, String organId) {

        // Both parameters are required; a blank value returns an error response before any lookup.
        if (StringUtils.isBlank(docCode)) {
            return BaseResponse.error("docCode参数不能为空");
        }
        if (StringUtils.isBlank(organId)) {
            return BaseResponse.error("organId参数不能为空");
        }
        GetDoctorBaseInfoVo getDoctorBaseInfoVo = new GetDoctorBaseInfoVo();

        try {
            // This lookup uses only the doctor code. When nothing is found, a success is returned
            // with an empty view object, not an error.
            List<BaseDoctorEntity> baseDoctorEntityList = hisDoctorMapper.findByHospCodeAndHisDoctorDoc(docCode);
            if (null == baseDoctorEntityList || baseDoctorEntityList.size() == 0) {
                return BaseResponse.success(getDoctorBaseInfoVo);
            }
            // Only the first matching base record is used when several doctors share the code.
            BaseDoctorEntity baseDoctorEntity = baseDoctorEntityList.get(0);
            // This second lookup uses both the organ ID and the doctor code to find the HIS doctor
            // code that the remote query needs.
            HisDoctorEntity hisDoctorEntity = hisDoctorMapper.findByHospCodeAndHisDoctorId(organId, docCode);


            // Local fields are filled in before any remote call, so every early success return
            // after this point still carries department, hospital, title and name.
            getDoctorBaseInfoVo.setDeptName(baseDoctorEntity.getDeptName());
            getDoctorBaseInfoVo.setHospitalName(baseDoctorEntity.getHospitalName());
            getDoctorBaseInfoVo.setRegTitelName(baseDoctorEntity.getRegTitelName());
            getDoctorBaseInfoVo.setName(baseDoctorEntity.getDocName());

            // Without a HIS mapping the remote query cannot be built, so the local data alone is
            // returned.
            if (Objects.isNull(hisDoctorEntity)) {
                return BaseResponse.success(getDoctorBaseInfoVo);
            }
            // 查询HIS|云中台医生信息
            Map<String, Object> params = new HashMap<>();
            List<String> emplCodeList = new ArrayList<>();
            emplCodeList.add(hisDoctorEntity.getHisDoctCode());
            // The remote utility takes a list of employee codes and an organ ID; here the list
            // always holds exactly one code.
            params.put("emplCodeList", emplCodeList);
            params.put("organId", organId);
            List<GetDoctorBaseInfoVo> doctorBaseInfoVoList = getDoctorInfoUtil.getDoctorInfoList(params);
            if (null == doctorBaseInfoVoList || doctorBaseInfoVoList.size() == 0) {
                return BaseResponse.success(getDoctorBaseInfoVo);
            }

            // Only the first remote result is copied into the view object.
            getDoctorBaseInfoVo.setDeptCode(doctorBaseInfoVoList.get(0).getDeptCode());
            getDoctorBaseInfoVo.setContactMobile(doctorBaseInfoVoList.get(0).getContactMobile());
            getDoctorBaseInfoVo.setCredNo(doctorBaseInfoVoList.get(0).getCredNo());
            getDoctorBaseInfoVo.setCredType(doctorBaseInfoVoList.get(0).getCredType());
            getDoctorBaseInfoVo.setEmplCode(doctorBaseInfoVoList.get(0).getEmplCode());
            getDoctorBaseInfoVo.setGender(doctorBaseInfoVoList.get(0).getGender());
            getDoctorBaseInfoVo.setHeadPortrait(doctorBaseInfoVoList.get(0).getHeadPortrait());
            getDoctorBaseInfoVo.setId(doctorBaseInfoVoList.get(0).getId());
            getDoctorBaseInfoVo.setSpeciality(doctorBaseInfoVoList.get(0).getSpeciality());
            // The name from the remote system overwrites the local name set earlier.
            getDoctorBaseInfoVo.setName(doctorBaseInfoVoList.get(0).getName());
            getDoctorBaseInfoVo.setOrganId(doctorBaseInfoVoList.get(0).getOrganId());
            getDoctorBaseInfoVo.setRegisterMobile(doctorBaseInfoVoList.get(0).getRegisterMobile());

        } catch (Exception e) {
            // Any failure in the lookups or the remote call becomes a generic error response.
            e.printStackTrace();
            return BaseResponse.error("服务出现错误");
        }
        return BaseResponse.success(getDoctorBaseInfoVo);
    }

    /**
     * 获取HIS医生信息
     *
     * @param doctorId
     * @return
     */
    @Override
    public BaseResponse<GetDoctorPositionInfoVo> getDoctorBasicInfoByDoctorId(String doctorId) {


        // 查询HIS|云中台医生信息
        GetDoctorPositionInfoVo doctorPositionInfoVo = new GetDoctorPositionInfoVo();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("doctorId", doctorId);
            // Whatever the utility returns is passed on as success; only a thrown exception
            // becomes an error.
            doctorPositionInfoVo = getDoctorInfoUtil.getDoctorInfo(params);
        } catch (Exception e) {
            return BaseResponse.error("查询服务异常");
        }

        return BaseResponse.success(doctorPositionInfoVo);
    }


    /**
     * 获取医生科室关系，按科室代码去重
     *
     * @param docCode
     * @return
     */
    @Override
    public List<DoctorRecordEntity> getDoctorDeptRecord(String docCode, String organId) {


        // Only the doctor code narrows this query; organId is not passed to the mapper.
        List<DoctorRecordEntity> doctorDeptList = doctorRecordMapper.getDoctorDeptList(docCode);

        // Collects into a TreeSet ordered by department code, which keeps the first record for
        // each code and drops later duplicates; the list that results is sorted by department
        // code. For example, codes B, A, B give two records, A then the first B. A null department
        // code makes the comparison throw.
        doctorDeptList =
                doctorDeptList.stream().collect(
                        Collectors.collectingAndThen(
                                Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(DoctorRecordEntity::getDeptCode))),
                                ArrayList::new
                        )
                );


        return doctorDeptList;

    }

    /**
     * 从HIS获取医生信息，结果在缓存中保留两分钟
     */
    @Override
    public BaseResponse<GetDocInfoRes> getDoctorBasicInfoFromHis(String doctorCode, String deptCode) {
        // The cache key joins both codes and a fixed suffix, for example "1001|202|DOCINFO", so
        // each doctor and department pair is cached separately.
        String key = doctorCode + "|" + deptCode + "|" + "DOCINFO";
        String docInfoStr = jedisCluster.get(key);
        // A null or empty cached value counts as a miss and leads to a call to HIS.
        if (!StringUtils.isEmpty(docInfoStr)) {
            GetDocInfoRes res = JSONObject.parseObject(docInfoStr, GetDocInfoRes.class);
            return BaseResponse.success(res);
        } else {
            try {
                FrontRequest<GetDocInfoReq> param = new FrontRequest<>();
                GetDocInfoReq getDocInfoReq = new GetDocInfoReq();
                // HIS expects integer codes; a non-numeric code throws here and ends in the
                // generic error below.
                getDocInfoReq.setDoctorCode(Integer.valueOf(doctorCode));
                getDocInfoReq.setDepartmentCode(Integer.valueOf(deptCode));
                param.setBody(getDocInfoReq);
                // Posts the request, wrapped in FrontRequest, to the schedule endpoint under the
                // configured HIS base URL.
                String body = HttpKit.jsonPost(constant.getHisurl() + "/schedule/getDocInfo", JSON.toJSONString(param));
                // The anonymous TypeReference subclass keeps the generic type so that the body is
                // parsed as GetDocInfoRes and not as a plain map.
                TypeReference<FrontResponse<GetDocInfoRes>> typeReference = new TypeReference<FrontResponse<GetDocInfoRes>>(GetDocInfoRes.class) {
                };
                FrontResponse<GetDocInfoRes> response = JSONObject.parseObject(body, typeReference.getType());
                // Only a successful response with a body is cached; failed answers are not stored,
                // so the next call asks HIS again.
                if (DEFAULT_SUCCESS_CODE.equals(response.getCode()) && null != response.getBody()) {
                    // Setting the value and then the expiry makes the entry last TWO_MIN seconds
                    // from this write.
                    jedisCluster.set(key, JSON.toJSONString(response.getBody()));
                    jedisCluster.expire(key, TWO_MIN);
                    return BaseResponse.success(response.getBody());
                } else {
                    // HIS's own message is passed to the caller for non-success codes or a null
                    // body.
                    return BaseResponse.error(response.getMessage());
                }
            } catch (Exception e) {
                // Covers network, parsing and number-format failures, and a null parsed response.
                return BaseResponse.error("获取医生信息异常");
            }
        }
    }

    /**
     * 根据上传的excel数据，更新医生名称
     * @param uploadDocList
     * @return
     */
    @Override
    public BaseResponse<Object> importWestern(List<UploadDocExcelReqVo> uploadDocList) {
        // Updates one row at a time by doctor code with the name from the upload; an empty list
        // updates nothing and still returns success.
        for (UploadDocExcelReqVo uploadDocExcelReqVo : uploadDocList) {
            doctorRecordMapper.updateByDocName(uploadDocExcelReqVo.getName(), uploadDocExcelReqVo.getDocCode());
        }
        // Success is returned no matter how many rows the updates matched.
        return BaseResponse.success("111");
    }

    /**
     * 导入his科室和医生的关联信息
     *
     * @param json
     * @return
     */
    @Override
    public BaseResponse<Object> docimportWesternFileUpload(String json) {
        // Expects a JSON object whose usersInfo array lists doctors, each with a comma-separated
        // dep_id string.
        DocAndDep docAndDep = JSONObject.parseObject(json, DocAndDep.class);
        List<DocAndDepList> usersInfo = docAndDep.getUsersInfo();
        for (DocAndDepList docAndDepList : usersInfo) {
            // One doctor may belong to several departments; "3,7" gives two inserts. String.split
            // drops trailing empty parts, so "3,7," also gives two, but ",3" gives an empty first
            // code that is inserted as well.
            String[] depIds = docAndDepList.getDep_id().split(",");
            for (String depId : depIds) {
                // Each record gets the department, doctor code, name and the current time for both
                // timestamps; no doctor ID is set.
                DoctorRecordEntity doctorRecordEntity = new DoctorRecordEntity();
                doctorRecordEntity.setCreatetime(new Date());
                doctorRecordEntity.setDeptCode(depId);
                doctorRecordEntity.setDocCode(docAndDepList.getId());
                doctorRecordEntity.setDocName(docAndDepList.getRealname());
                doctorRecordEntity.setUpdatetime(new Date());
                doctorRecordMapper.insertnew(doctorRecordEntity);
            }
        }
        // The fixed success value is returned after all inserts; a failed insert throws out of the
        // loop, so records inserted before it stay in place.
        return BaseResponse.success("yes");
    }
}

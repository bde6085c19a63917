/*
 * Serves department data for appointment booking from three sources: the category table for
 * first-level departments, the hospital scheduling system for departments with slots of a given
 * registration type on a date, and a per-user Redis sorted set of recent department searches. The
 * schedule path looks up the hospital area code through CacheService, builds a request with a
 * fresh Snowflake transaction id, and flattens the reply into one entry. The search-history
 * methods share a key made by joining organ code and user id, and searchDept records the keyword
 * before it queries the department table.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garretro.api.pojo.base.dto.OrganIdReq;
import com.garretro.api.pojo.base.entity.DepartmentEntity;
import com.garretro.api.pojo.base.vo.doctor.OrganDeptInfoVO;
import com.tormeria.api.ScheduleClient;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.schedule.GetDeptScheduleReqVO;
import com.tormeria.his.model.schedule.GetDeptScheduleResVO;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DeptCategoryMapper;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.model.DeptCategoryEntity;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.QueryRegistrationTypeResVo;
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.DepartmentService;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DepartmentServiceImpl implements DepartmentService {
    private static final Logger log = LoggerFactory.getLogger(DepartmentServiceImpl.class);

    /**
     * 推荐科室
     */
    private static final String POP_DEPT = "推荐科室";
    /**
     * 已就诊科室
     */
    private static final int ALREADY_VISITING = 1;
    /**
     * 未就诊科室
     */
    private static final int NOT_VISITING = 0;
    /**
     * Department names dropped from schedule results; the match is exact on the whole name, so a
     * different spelling would still be listed.
     */
    private static final String[] NOT_INCLUDED_DEPT = {"核酸检测门诊","核酸检测门诊2","核酸检测门诊3","核酸检测门诊4","核酸检测门诊5"};
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private DeptCategoryMapper deptCategoryMapper;
    @Autowired
    private DeptRecordMapper deptRecordMapper;

    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private ScheduleClient scheduleClient;

    @Autowired
    private CacheService cacheService;

    /**
     * Cap on stored search keywords per user key: saveSearchRecord trims to it,
     * getRecentSearchDeptList reads at most this many, and deleteAllSearchRecords clears ranks up
     * to it.
     */
    private static int RECENT_SEARCH_RECORD_SIZE = 5;

    @Override
    public List<GetDeptListVoRes> getDeptList() throws Exception{
        List<DeptCategoryEntity> deptCategoryEntities = deptCategoryMapper.selectAll();
        // With no categories the result is an empty list, not null; otherwise each category
        // becomes one first-level entry with its code and name and no hospital department list.
        if(deptCategoryEntities.size() == 0){
            return new ArrayList<>();
        }
        List<GetDeptListVoRes> list = new ArrayList<>();
        deptCategoryEntities.forEach(item -> {
            GetDeptListVoRes getDeptListVoRes = new GetDeptListVoRes();
            getDeptListVoRes.setFirstDepId(item.getDeptCategoryCode());
            getDeptListVoRes.setFirstDepName(item.getDeptCategoryName());
            list.add(getDeptListVoRes);
        });
        return list;
    }

    @Override
    public List<GetDeptListVoRes> getDeptList(String hl, String date, String organId) throws Exception{
        // The area code is read from Redis under the prefix that batchSetHospAreaCode writes; if
        // the organ has no cached entry the value is null and is passed on as such.
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        FrontRequest<GetDeptScheduleReqVO> getDeptScheduleReqVOFrontRequest = buildGetDeptScheduleReqVO(hl, date, hospAreaCode);
        log.info("请求his根据号类获取科室信息入参->{}",  JSON.toJSONString(getDeptScheduleReqVOFrontRequest,SerializerFeature.WriteMapNullValue));
        FrontResponse<GetDeptScheduleResVO> deptSchedule = scheduleClient.getDeptSchedule(getDeptScheduleReqVOFrontRequest);
        log.info("请求his根据号类获取科室信息出参->{}", JSON.toJSONString(deptSchedule,SerializerFeature.WriteMapNullValue));
        // The scheduling system signals success with code "1"; any other code is logged and yields
        // an empty list.
        if (!"1".equals(deptSchedule.getCode())){
            log.error("获取科室出错");
            return new ArrayList<>();
        }

        List<GetDeptListVoRes> getDeptListVoResList=new ArrayList<>();
        // All departments go into one wrapper entry whose first-level id and name stay unset, so a
        // successful call returns exactly one element.
        GetDeptListVoRes getDeptListVoRes=new GetDeptListVoRes();
        List<HospitalDeptVo> hospitalDepVoResList=new ArrayList<>();
        deptSchedule.getBody().getItems().stream().forEach(item->{
            HospitalDeptVo hospitalDeptVo=new HospitalDeptVo();
            // A VO is built for every item but added only when its name is not in
            // NOT_INCLUDED_DEPT; the reply's department order is kept.
            if(!Arrays.asList(NOT_INCLUDED_DEPT).contains(item.getDeptName())){
                hospitalDeptVo.setHospitalDepCode(item.getDeptCode());
                hospitalDeptVo.setHospitalDepName(item.getDeptName());
                hospitalDepVoResList.add(hospitalDeptVo);
            }

        });
        getDeptListVoRes.setHospitalDepVoResList(hospitalDepVoResList);
        getDeptListVoResList.add(getDeptListVoRes);
        log.info("获取科室列表出参->{}",  JSON.toJSONString(getDeptListVoResList,SerializerFeature.WriteMapNullValue));
        return getDeptListVoResList;
    }

    private FrontRequest<GetDeptScheduleReqVO> buildGetDeptScheduleReqVO(String hl, String date, String hospAreaCode) {
        FrontRequest<GetDeptScheduleReqVO> frontRequest=new FrontRequest<>();
        GetDeptScheduleReqVO getDeptScheduleReqVO=new GetDeptScheduleReqVO();
        getDeptScheduleReqVO.setHospAreaCode(hospAreaCode);
        // Only page 1 with up to 50 departments is requested.
        getDeptScheduleReqVO.setPageSize("50");
        getDeptScheduleReqVO.setRequestPage("1");
        getDeptScheduleReqVO.setTypeId(hl);
        //0才能获取到当天号源，1只能获取明天及以后,默认查询明天号源
        getDeptScheduleReqVO.setOrderId("1");
        // DateUtil.today() gives today as a yyyy-MM-dd string, so only an exact match of that
        // string switches orderId to 0.
        if(DateUtil.today().equals(date)){
            getDeptScheduleReqVO.setOrderId("0");
        }
        // The date is parsed by Hutool and rewritten as yyyy-MM-dd, so any format DateUtil.parse
        // accepts is sent in one form.
        getDeptScheduleReqVO.setBgDate(DateUtil.format(DateUtil.parse(date),"yyyy-MM-dd"));
        // Each request gets a new Snowflake id, converted to a string, as its transaction id.
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(getDeptScheduleReqVO);
        return frontRequest;
    }

    /**
     * 转化为医院科室对象
     */
    private List<HospitalDeptVo> getHospitalDeptVo(List<String> visitingDeptCodeList, List<DepartmentEntity> departmentEntityList) {
        List<HospitalDeptVo> hospitalDeptVoList=new ArrayList<>();
        if(CollectionUtils.isEmpty(departmentEntityList)){
            return hospitalDeptVoList;
        }
        List<HospitalDeptVo> collect = departmentEntityList.stream().map(departmentEntity -> {
            HospitalDeptVo hospitalDepVo=new HospitalDeptVo();
            String deptCode = departmentEntity.getDeptCode();
            hospitalDepVo.setHospitalDepCode(deptCode);
            hospitalDepVo.setHospitalDepName(departmentEntity.getDeptName());
            // A null or empty visited list marks every department NOT_VISITING; otherwise
            // membership decides, e.g. visited codes [A] with departments A and B give 1 and 0.
            if(CollectionUtils.isEmpty(visitingDeptCodeList) || !visitingDeptCodeList.contains(deptCode)){
                hospitalDepVo.setVisiting(NOT_VISITING);
            }else{
                hospitalDepVo.setVisiting(ALREADY_VISITING);
            }
            hospitalDeptVoList.add(hospitalDepVo);
            return hospitalDepVo;
        }).collect(Collectors.toList());
        return collect;
    }

    private List<DepartmentEntity> getPopOrganDept(String organId) throws AppointmentException{
        List<DepartmentEntity> departmentEntityList = getDoctorInfoUtil.getHotDepartmentList(organId);
        return departmentEntityList;
    }

    private List<OrganDeptInfoVO> getOrganDeptList(String organId,String organCode) throws AppointmentException{
        OrganIdReq organIdReq=new OrganIdReq();
        organIdReq.setOrganId(organId);
        organIdReq.setOrganCode(organCode);
        // Organ id and organ code travel together in one request object to fetch the organ's
        // department list.
        List<OrganDeptInfoVO> organDeptInfoVOList = getDoctorInfoUtil.getListOrganDept(organIdReq);
        return organDeptInfoVOList;
    }

    @Override
    public void saveSearchRecord(String organCode,String userId,String keyword) throws AppointmentException {
        // The history key is the organ code followed directly by the user id, the same key every
        // search-history method builds.
        String redisKey = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // The score is the current time in milliseconds, so a keyword searched again is not
        // duplicated; its score moves up and it becomes the newest entry.
        zSetOperations.add(redisKey,keyword,System.currentTimeMillis());
        log.info("【redis存储科室搜索记录】key:{}, value:{}",redisKey,keyword);
        //最多存储5条
        Long size = zSetOperations.size(redisKey);
        // Ranks start at the lowest score, so trimming drops the oldest: with 7 entries
        // removeRange(0, 7 - 5 - 1 = 1) deletes ranks 0 and 1 and keeps the 5 newest.
        if (size > RECENT_SEARCH_RECORD_SIZE){
            zSetOperations.removeRange(redisKey,0,size - RECENT_SEARCH_RECORD_SIZE - 1);
        }
        // Every save resets a 30-day expiry, so the history lasts 30 days after the user's last
        // search.
        redisTemplate.expire(redisKey,30,TimeUnit.DAYS);
    }

    @Override
    public List<HospitalDeptVo> searchDept(String organCode,String userId,String key) throws AppointmentException {
        //保存搜索记录
        saveSearchRecord(organCode,userId,key);
        // The keyword is saved before the lookup, so it enters the history even when no department
        // matches.
        List<HospitalDeptVo> list = deptRecordMapper.selectByNameAndHospitalCode(organCode,key);
        return list;
    }

    @Override
    public List<String> getRecentSearchDeptList(String organCode,String userId) throws AppointmentException{
        List<String> list = new ArrayList<>();
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();

        // Reverse range orders by descending timestamp score, so the newest keyword comes first
        // and at most 5 are returned; a missing key gives an empty list.
        Set<ZSetOperations.TypedTuple<String>> range = zSetOperations.reverseRangeWithScores(key, 0, RECENT_SEARCH_RECORD_SIZE - 1);
        log.info("【redis获取科室搜索记录】key:{}, object:{} ",key,JSON.toJSONString(range));
        for (ZSetOperations.TypedTuple<String> tuple :range) {
            list.add(tuple.getValue());
        }
        return list;
    }

    @Override
    public void deleteOneSearchRecord(String organCode, String userId,String keyword) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Removing a keyword that is not stored changes nothing; the string must equal the stored
        // member.
        zSetOperations.remove(key,keyword);
        log.info("【redis删除指定科室搜索历史记录】key:{}, value:{} ",key,keyword);
    }

    @Override
    public void deleteAllSearchRecords(String organCode, String userId) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Ranks 0 to 4 cover the whole set because saveSearchRecord keeps at most 5 entries.
        zSetOperations.removeRange(key,0,RECENT_SEARCH_RECORD_SIZE - 1);
        log.info("【redis删除所有科室搜索历史记录】key:{}",key);
    }

    @Override
    public List<QueryRegistrationTypeResVo> getRegistrationType(String organId) {
        // Registration types for the organ come straight from the category mapper.
        return deptCategoryMapper.selectByOrganId(organId);
    }


}

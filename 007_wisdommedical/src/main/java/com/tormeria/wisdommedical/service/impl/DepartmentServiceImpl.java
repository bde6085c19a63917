/*
 * Serves department data for appointment booking: top-level department categories from the
 * database, a per-branch list of departments with schedules on a date, and each user's recent
 * department searches. The search-history methods all build the same Redis key by joining organ
 * code and user id, and keep keywords in a sorted set scored by the save time in milliseconds, so
 * rank order is time order. getHospDeptList tries a three-minute cache first, then makes sure the
 * registration-level ids are known (cached seven days), and only then asks the schedule client for
 * departments. A null reply, a reply code other than "1", or an empty body makes it return null,
 * and nothing is cached.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSON;
import com.garretro.api.pojo.base.dto.OrganIdReq;
import com.garretro.api.pojo.base.entity.DepartmentEntity;
import com.garretro.api.pojo.base.vo.doctor.OrganDeptInfoVO;
import com.tormeria.api.AppointmentClient;
import com.tormeria.api.ScheduleClient;
import com.tormeria.hkdhisfront.appoint.GetDeptScheduleResVO;
import com.tormeria.hkdhisfront.appoint.RegLv;
import com.tormeria.hkdhisfront.appoint.RequestRegDeptVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DeptCategoryMapper;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.model.DeptCategoryEntity;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
import com.tormeria.wisdommedical.service.DepartmentService;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description 科室服务实现类
 */

@Service
public class DepartmentServiceImpl implements DepartmentService {

    private static final Logger log = LoggerFactory.getLogger(DepartmentServiceImpl.class);

    private static final String POP_DEPT = "推荐科室";

    /**
     * 正在门诊
     */
    private static final int ALREADY_VISITING = 1;

    /**
     * 本次不存在门诊
     */
    private static final int NOT_VISITING = 0;

    /**
     * 核酸检测相关科室，不加入科室列表
     */
    private static final String[]  NOT_INCLUDED_DEPT = {"核酸检测门诊","核酸检测门诊2","核酸检测门诊3","核酸检测门诊4","核酸检测门诊5"};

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

    @Resource
    private  AppointmentClient appointmentClient;

    /**
     * 用户最近搜索记录存储数量
     */
    private static int RECENT_SEARCH_RECORD_SIZE = 5;

    @Override
    public List<GetDeptListVoRes> getDeptList() throws  Exception{
        // Each category row becomes one first-level entry holding its code and name, in the order
        // the mapper returns them; with no rows a new empty list is returned.
        List<DeptCategoryEntity> deptCategoryEntities = deptCategoryMapper.selectAll();
        if(deptCategoryEntities.size()==0){
            return new ArrayList<>();
        }
        List<GetDeptListVoRes> list = new ArrayList<>();
        deptCategoryEntities.forEach(item->{
            GetDeptListVoRes getDeptListVoRes = new GetDeptListVoRes();
            getDeptListVoRes.setFirstDepId(item.getDeptCategoryCode());
            getDeptListVoRes.setFirstDepName(item.getDeptCategoryName());
            list.add(getDeptListVoRes);
        });
        return list;
    }

    @Override
    public List<GetDeptListVoRes> getDeptList(String hl, String date) throws Exception {
        return null;
    }

    private List<HospitalDeptVo> getHospitalDeptVo(List<String> visitingDeptCodeList, List<DepartmentEntity> departmentEntityList) {

        return null;
    }

    /**
     * Passes the organ id straight to the doctor-info helper and returns its hot-department list
     * unchanged, letting its AppointmentException through.
     */
    private List<DepartmentEntity> getPopOrganDept(String organId) throws AppointmentException {
        List<DepartmentEntity> departmentEntityList = getDoctorInfoUtil.getHotDepartmentList(organId);
        return departmentEntityList;
    }

    /**
     * Wraps the organ id and organ code in one OrganIdReq, because the helper takes a request
     * object rather than the two strings.
     */
    private  List<OrganDeptInfoVO>  getOrganDeptList(String organId,String organCode) throws AppointmentException{
        OrganIdReq organIdReq = new OrganIdReq();
        organIdReq.setOrganId(organId);
        organIdReq.setOrganCode(organCode);
        List<OrganDeptInfoVO> organDeptInfoVOList = getDoctorInfoUtil.getListOrganDept(organIdReq);
        return organDeptInfoVOList;
    }

    /**
     * 保存用户最近搜索记录
     *
     * @param organCode
     * @param userId
     * @param keyword
     * @throws AppointmentException
     */
    @Override
    public void saveSearchRecord(String organCode, String userId, String keyword) throws AppointmentException {
        // The read and delete methods build this key the same way, so a change to its format must
        // be made in all of them together.
        String redisKey = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // 将查询科室写入redis
        zSetOperations.add(redisKey, keyword, System.currentTimeMillis());
        log.info("【redis存储科室搜索记录】key:{}, value:{}",redisKey,keyword);
        // 判断记录是否已超出存储上限
        Long size = zSetOperations.size(redisKey);
        // Ranks run from the lowest score up, so rank 0 is the oldest keyword. With 7 members,
        // removeRange(0, 7-5-1=1) drops ranks 0 and 1 and leaves the 5 newest. Saving a keyword
        // that is already stored only updates its score, so repeated searches move it to the front
        // rather than adding a duplicate.
        if (size>RECENT_SEARCH_RECORD_SIZE){
            // 按时间排序，移除超出上限的最早记录，只保留最近的几条
            zSetOperations.removeRange(redisKey,0,size-RECENT_SEARCH_RECORD_SIZE-1);
        }
        // 刷新redis过期时间
        redisTemplate.expire(redisKey,30, TimeUnit.DAYS);
    }

    /**
     * The keyword is recorded before the database lookup, so it enters the history even when no
     * department matches.
     */
    @Override
    public List<HospitalDeptVo> searchDept(String organCode, String userId, String key) throws AppointmentException {
        // 保存记录
        saveSearchRecord(organCode,userId,key);
        // 通过模糊搜索从数据库匹配科室信息
        List<HospitalDeptVo> list = deptRecordMapper.selectByNameAndHospitalCode(organCode,key);
        return list;
    }

    /**
     * 获取最近搜索科室列表，默认5条
     *
     * @param organCode
     * @param userId
     * @return
     */
    @Override
    public List<String> getRecentSearchDeptList(String organCode, String userId) throws AppointmentException {
        List<String> list = new ArrayList<>();
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // A reverse range over ranks 0 to 4 gives at most the five highest scores, newest first.
        // The loop keeps only the keyword values, in the order the set yields them, and a user
        // with no history gets an empty list.
        Set<ZSetOperations.TypedTuple<String>> range = zSetOperations.reverseRangeWithScores(key, 0, RECENT_SEARCH_RECORD_SIZE - 1);
        log.info("【redis获取科室搜索记录】key:{}, object:{} ",key, JSON.toJSONString(range));
        for (ZSetOperations.TypedTuple<String> tuple : range){
            list.add(tuple.getValue());
        }
        return list;
    }

    @Override
    public void deleteOneSearchRecord(String organCode, String userId, String keyword) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Removing a keyword that is not in the set changes nothing.
        zSetOperations.remove(key,keyword);
        log.info("【redis删除指定科室搜索历史记录】key:{}, value:{} ",key,keyword);
    }

    @Override
    public void deleteAllSearchRecords(String organCode, String userId) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // This clears ranks 0 to 4 only. Because saveSearchRecord trims the set to five members,
        // those ranks cover all of it.
        zSetOperations.removeRange(key,0,RECENT_SEARCH_RECORD_SIZE-1);
        log.info("【redis删除所有科室搜索历史记录】key:{}",key);
    }

	/**
	 * The cache key joins branch and date; for example, branch "B1" and date "D" give
	 * "B1_hospital_dept_D". A different date therefore never reuses another date's list.
	 */
	@Override
	public List<HospitalDeptVo> getHospDeptList(String branchCode,String date) {
		// 排班科室redis缓存key
        String deptKey = branchCode + "_hospital_dept_" + date;
        String deptListStr = redisTemplate.opsForValue().get(deptKey);
        // Only a non-blank cached string counts as a hit. Empty department lists are never written
        // to the cache, so a blank value always leads to a fresh query.
        if (StringUtils.isNotBlank(deptListStr)) {
            List<HospitalDeptVo> hospitalDeptVoList = JSON.parseArray(deptListStr,HospitalDeptVo.class);
            return hospitalDeptVoList;
        }

        // 挂号级别编号
        String regLevelKey = propertiesConstant.getOrganCode() + "_reg_level";
        // This key is built from the configured organ code, not from branchCode, so every branch
        // shares one cached set of registration levels.
        String regLevelIds = redisTemplate.opsForValue().get(regLevelKey);
        if (StringUtils.isBlank(regLevelIds)) {
        	 // 调用医院查询挂号级别
           FrontResponse<List<RegLv>> frontResponse = appointmentClient.registerLevel();
            // Code "1" is the only reply taken as success. Any other code, or no reply at all,
            // returns null before anything is cached.
            if(Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
            	 log.error("【获取挂号级别】his接口返回为空");
                 return null;
            }
            List<RegLv> regLvList = frontResponse.getBody();
            if(CollectionUtils.isEmpty(regLvList)) {
            	 log.error("【获取挂号级别】his接口返回为空");
                 return null;
            }
            // The level ids are joined with commas; for example, ids "1" and "3" give "1,3". That
            // string is both cached and sent as the type code list.
            regLevelIds = regLvList.stream().map(RegLv::getId).collect(Collectors.joining(","));

            // 缓存7天
            redisTemplate.opsForValue().set(regLevelKey, regLevelIds, 7L, TimeUnit.DAYS);
        }
        // 获取科室排班
        FrontRequest<RequestRegDeptVo> frontRequest = new FrontRequest<>();
        RequestRegDeptVo requestRegDeptVo = new RequestRegDeptVo();
        // The department code is left empty, so the query is bounded only by branch, date and the
        // registration-level list.
        requestRegDeptVo.setDeptCode("");
        requestRegDeptVo.setBranchCode(branchCode);
        requestRegDeptVo.setDate(date);
        requestRegDeptVo.setTypeCodeList(regLevelIds);
        // Each schedule request gets a fresh transaction id, the snowflake id converted to a
        // decimal string.
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(requestRegDeptVo);
        FrontResponse<GetDeptScheduleResVO> frontResponse = scheduleClient.getDept(frontRequest);
        if (Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
            log.error("【获取科室排班】his接口返回为空");
            return null;
        }
        // A null body or an empty items list also returns null without caching, so the next call
        // will ask the hospital system again.
        if (Objects.isNull(frontResponse.getBody())
                || CollectionUtils.isEmpty(frontResponse.getBody().getItems())) {
            log.error("【获取科室排班】his接口返回为空");
            return null;
        }

        //修改返回结构
        List<GetDeptScheduleResVO.GetDeptScheduleResItems> items = frontResponse.getBody().getItems();
        // Only each item's department name and code are carried into the result; the rest of the
        // schedule data is dropped.
        List<HospitalDeptVo> hospitalDeptVoList = items.stream()
                .map(item -> HospitalDeptVo.builder()
                        .hospitalDepName(item.getDeptName())
                        .hospitalDepCode(item.getDeptCode())
                        .build())
                .collect(Collectors.toList());
        //将HIS返回结果存入Redis
        redisTemplate.opsForValue().set(deptKey, JSON.toJSONString(hospitalDeptVoList), 3, TimeUnit.MINUTES);
        return hospitalDeptVoList;
	}
}

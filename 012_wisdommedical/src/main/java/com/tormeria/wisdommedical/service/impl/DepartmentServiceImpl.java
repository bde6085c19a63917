/*
 * Serves a hospital's department list and each user's department search history. getDeptList asks
 * the HIS schedule service, through ScheduleClient, for the schedule of one date and turns each
 * returned item into a list entry. Search history lives in a Redis sorted set whose key is the
 * organ code joined to the user id, with the save time in milliseconds as the score. searchDept
 * records the keyword before it looks up department records through the mapper. Saving trims the
 * set to the newest five and refreshes a 30-day expiry, and reading and deleting work on the same
 * key and the same rank window.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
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
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
import com.tormeria.wisdommedical.service.DepartmentService;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean whose dependencies are field-injected; the public methods use the schedule
 * client, the Redis template and the department record mapper.
 */
@Service
public class DepartmentServiceImpl implements DepartmentService {

    private static final Logger log = LoggerFactory.getLogger(DepartmentServiceImpl.class);
    private static final String POP_DEPT = "推荐科室";
    private static final int ALREADY_VISITING = 1;
    private static final int NOT_VISITING = 0;
    private static final String[] NOT_INCLUDED_DEPT = {"核酸检测门诊",
            "核酸检测门诊2", "核酸检测门诊3",
            "核酸检测门诊4", "核酸检测门诊5"};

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

    /**
     * Caps the stored history per user and sets the read window: saving trims anything beyond this
     * count, and reading and the bulk delete both act on ranks 0 to this value minus one.
     */
    private static int RECENT_SEARCH_RECORD_SIZE = 5;

    /**
     * @return 科室列表
     * @Description 根据日期从his查询科室排班列表
     * @Param date 查询日期
     **/
    @Override
    public List<GetDeptListVoRes> getDeptList(String date) {

        //查询下科室信息
        FrontRequest<GetDeptScheduleReqVO> getDeptScheduleReqVOFrontRequest = new FrontRequest<>();
        GetDeptScheduleReqVO getDeptScheduleReqVO = new GetDeptScheduleReqVO();
        getDeptScheduleReqVO.setBgDate(date);
        getDeptScheduleReqVOFrontRequest.setBody(getDeptScheduleReqVO);
        // Passes the current trace_id from the logging MDC as the transaction id, so the HIS call
        // can be matched with this request's logs; it is null when no trace_id has been set on the
        // thread.
        getDeptScheduleReqVOFrontRequest.setTransactionId(MDC.get("trace_id"));
        FrontResponse<GetDeptScheduleResVO> deptSchedule = scheduleClient.getDeptSchedule(getDeptScheduleReqVOFrontRequest);

        // A null or empty response gives an empty list instead of an exception, so callers always
        // get a list back.
        if (BeanUtil.isEmpty(deptSchedule)){
            log.error("查询科室his返回为空");
            return new ArrayList<>();
        }

        // A response whose code is "0" is logged with its message and also gives an empty list;
        // any other code goes on to mapping the body.
        if ("0".equals(deptSchedule.getCode())){
            log.error("查询科室his返回为->{}",deptSchedule.getMessage());
            return new ArrayList<>();
        }
        List<GetDeptListVoRes> list = new ArrayList<>();
        // Each schedule item becomes one entry carrying its dept code as the first-level id, its
        // name, and its zjmz value unchanged, in the order the HIS returned them.
        deptSchedule.getBody().getItems().forEach(item->{
            GetDeptListVoRes getDeptListVoRes = new GetDeptListVoRes();
            getDeptListVoRes.setFirstDepId(item.getDeptCode());
            getDeptListVoRes.setZjmz(item.getZjmz());
            getDeptListVoRes.setFirstDepName(item.getDeptName());
            list.add(getDeptListVoRes);
        });
        return list;
    }


    private FrontRequest<GetDeptScheduleReqVO> buildGetDeptScheduleReqVO(String hl,String date) {
        FrontRequest<GetDeptScheduleReqVO> frontRequest = new FrontRequest<>();
        GetDeptScheduleReqVO getDeptScheduleReqVO = new GetDeptScheduleReqVO();

        getDeptScheduleReqVO.setPageSize("50");
        getDeptScheduleReqVO.setRequestPage("1");

        // 传入的科室大类
        getDeptScheduleReqVO.setTypeId(hl);
        getDeptScheduleReqVO.setOrderId("1");

        if (DateUtil.today().equals(date)){
            //当天的查询使用另一种排序方式
            getDeptScheduleReqVO.setOrderId("0");
        }

        getDeptScheduleReqVO.setBgDate(DateUtil.format(DateUtil.parse(date), "yyyyMMdd"));

        frontRequest.setTransactionId(MDC.get("trace_id"));
        frontRequest.setBody(getDeptScheduleReqVO);
        return frontRequest;
    }

    /**
     * @Description 将科室实体转换为科室信息，并标记是否已就诊
     */
    private List<HospitalDeptVo> getHospitalDeptVo(List<String> visitingDeptCodeList, List<DepartmentEntity> departmentEntityList) {
        List<HospitalDeptVo> hospitalDeptVoList = new ArrayList<>();
        if (CollectionUtils.isEmpty(departmentEntityList)) {
            return hospitalDeptVoList;
        }
        return departmentEntityList.stream().map(departmentEntity -> {
            HospitalDeptVo hospitalDepVo = new HospitalDeptVo();
            String deptCode = departmentEntity.getDeptCode();
            hospitalDepVo.setHospitalDepCode(departmentEntity.getDeptCode());
            hospitalDepVo.setHospitalDepName(departmentEntity.getDeptName());
            if (!CollectionUtils.isEmpty(visitingDeptCodeList) && visitingDeptCodeList.contains(deptCode)){
                hospitalDepVo.setVisiting(ALREADY_VISITING);
            }else{
                hospitalDepVo.setVisiting(NOT_VISITING);
            }
            hospitalDeptVoList.add(hospitalDepVo);
            return hospitalDepVo;
        }).collect(Collectors.toList());
    }

    private List<DepartmentEntity> getPopOrganDept(String organId) throws AppointmentException {

        List<DepartmentEntity> departmentEntityList = getDoctorInfoUtil.getHotDepartmentList(organId);
        return departmentEntityList;
    }

    private List<OrganDeptInfoVO> getOrganDeptList(String organId, String organCode) throws AppointmentException {
        OrganIdReq organIdReq = new OrganIdReq();
        organIdReq.setOrganId(organId);
        organIdReq.setOrganCode(organCode);
        List<OrganDeptInfoVO> organDeptInfoVOList = getDoctorInfoUtil.getListOrganDept(organIdReq);
        return organDeptInfoVOList;
    }


    /**
     * @Description 保存用户科室的搜索记录
     * @Param keyword 搜索关键字
     */
    @Override
    public void saveSearchRecord(String organCode, String userId, String keyword) throws AppointmentException {
        // The key is the organ code followed directly by the user id with no separator; the read
        // and delete methods build it the same way, so all of them act on one set.
        String redisKey = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // The score is the save time in milliseconds, so ascending rank means oldest first.
        // Re-adding a keyword that is already stored only updates its score, so each term appears
        // once and moves to the newest position.
        zSetOperations.add(redisKey, keyword, System.currentTimeMillis());
        log.info("【redis存储科室搜索记录】key:{}, value:{}", redisKey, keyword);
        // The size is read after the add, so it already counts the new keyword.
        Long size = zSetOperations.size(redisKey);
        // Example: with six entries, removeRange(0, 6 - 5 - 1 = 0) drops rank 0, the oldest entry,
        // and leaves the five newest. With five or fewer entries nothing is removed.
        if (size > RECENT_SEARCH_RECORD_SIZE) {
            zSetOperations.removeRange(redisKey, 0, size - RECENT_SEARCH_RECORD_SIZE - 1);
        }
        // The expiry is reset on every save, so the history is dropped 30 days after the user's
        // last search rather than after the first.
        redisTemplate.expire(redisKey, 30, TimeUnit.DAYS);
    }

    /**
     * @Description 搜索用户科室搜索
     */
    @Override
    public List<HospitalDeptVo> searchDept(String organCode, String userId, String key) throws AppointmentException {
        // 记录科室搜索记录
        saveSearchRecord(organCode, userId, key);
        // The keyword has already been saved at this point, so it enters the history even when
        // this query finds no department.
        List<HospitalDeptVo> list = deptRecordMapper.selectByNameAndHospitalCode(organCode, key);
        return list;
    }

    /**
     * @Description 获取最近搜索的科室
     */
    @Override
    public List<String> getRecentSearchDeptList(String organCode, String userId) throws AppointmentException {
        List<String> list = new ArrayList<>();
        String key = organCode + userId;

        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // A reverse range returns the highest scores first, so ranks 0 to 4 are the five latest
        // keywords, newest first. A missing or expired key gives an empty set and so an empty
        // list.
        Set<ZSetOperations.TypedTuple<String>> range = zSetOperations.reverseRangeWithScores(key, 0, RECENT_SEARCH_RECORD_SIZE - 1);
        log.info("【redis获取科室搜索记录】key:{}, object:{} ", key, JSON.toJSONString(range));
        for (ZSetOperations.TypedTuple<String> tuple : range) {
            // Only the keyword is kept; the timestamp score is used only for ordering and is not
            // returned.
            list.add(tuple.getValue());
        }
        return list;
    }

    /**
     * @Description 删除指定历史搜索科室
     */
    @Override
    public void deleteOneSearchRecord(String organCode, String userId, String keyword) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Removing a keyword that is not in the set changes nothing, and the expiry set on save is
        // left as it is.
        zSetOperations.remove(key, keyword);
        log.info("【redis删除指定科室搜索历史记录】key:{}, value:{} ", key, keyword);
    }

    /**
     * @Description 删除所有历史搜索科室
     */
    @Override
    public void deleteAllSearchRecords(String organCode, String userId) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Removes the five lowest-score ranks. Because every save trims the set to five entries,
        // this empties the history kept by saveSearchRecord, but the key's expiry stays as it was.
        zSetOperations.removeRange(key, 0, RECENT_SEARCH_RECORD_SIZE - 1);
        log.info("【redis删除所有科室搜索历史记录】key:{}", key);
    }


}

/*
 * Builds the department lists a patient sees for one hospital, and keeps each user's department
 * search history in a Redis sorted set. getCloudDeptList joins departments fetched through
 * GetDoctorInfoUtil with the user's appointment records and a recommended group. getDeptList
 * builds the same group shape from the first-level category table and the hospital's department
 * records. Both set visiting to 1 on departments whose code appears in the user's appointment
 * records, then drop excluded group names and empty groups. The search-history methods all use one
 * sorted set whose key is organCode followed directly by userId, scored by save time in
 * milliseconds.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.garretro.api.pojo.base.dto.OrganIdReq;
import com.garretro.api.pojo.base.entity.DepartmentEntity;
import com.garretro.api.pojo.base.vo.doctor.OrganDeptInfoVO;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DeptCategoryMapper;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.DeptCategoryEntity;
import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
import com.tormeria.wisdommedical.service.DepartmentService;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class DepartmentServiceImpl implements DepartmentService {
    private static final Logger log = LoggerFactory.getLogger(DepartmentServiceImpl.class);

    /**
     * Name of the recent-visit and recommended group. It also appears in NOT_INCLUDED_DEPT, which
     * is why getCloudDeptList exempts that group by object identity rather than by name.
     */
    private static final String POP_DEPT = "推荐科室";

    /**
     * Values written to HospitalDeptVo visiting: 1 when the code is among the user's appointment
     * department codes, 0 otherwise.
     */
    private static final int ALREADY_VISITING = 1;

    private static final int NOT_VISITING = 0;

    /**
     * Any source group whose first-level name is in this list is dropped from both department lists.
     * Matching is by exact name.
     */
    private static final String[] NOT_INCLUDED_DEPT = {"待划分", "新的科室", "ceshi科室", "推荐科室"};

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
    /**
     * Caps both how many keywords saveSearchRecord keeps per key and how many
     * getRecentSearchDeptList and deleteAllSearchRecords touch.
     */
    private static int RECENT_SEARCH_RECORD_SIZE = 5;

    /**
     * 查询云端视角目标医院下科室信息
     *
     * @param organCode
     * @param userId
     * @param hospitalId
     * @return
     * @throws AppointmentException
     */
    @Override
    public List<GetDeptListVoRes> getCloudDeptList(String organCode, String userId, String hospitalId) throws AppointmentException {
        // The result starts with the recommended group, followed by one group per first-level
        // department from the doctor component, in the order that component returns them.
        List<GetDeptListVoRes> getDeptListVoResList = new ArrayList<>();
        //根据hospitalId查询openapi（医生组件）-医院科室信息表下所有科室
        List<OrganDeptInfoVO> organDeptInfoVOList = getOrganDeptList(hospitalId, organCode);
        //获取推荐科室
        List<DepartmentEntity> departmentEntityList = getPopOrganDept(hospitalId);
        //封装推荐科室数据
        GetDeptListVoRes deptListVoRes = new GetDeptListVoRes();
        // This group gets a name but no firstDepId.
        deptListVoRes.setFirstDepName(POP_DEPT); //推荐科室
        //查询就诊人挂号数据，获取科室信息
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndOrganCode(userId, organCode);
        //科室去重
        appointmentRecordEntityList = appointmentRecordEntityList.stream()
                .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(AppointmentRecordEntity::getDeptName))), ArrayList::new));
        //最近就诊科室code
        List<String> visitingDeptCodeList = appointmentRecordEntityList.stream().map(AppointmentRecordEntity::getDeptCode).collect(Collectors.toList());
        //最近就诊科室信息
        List<HospitalDeptVo> hospitalDeptVoList = appointmentRecordEntityList.stream().map(appointmentRecordEntity -> {
            // Appointment records were first reduced to one per department name by a TreeSet,
            // which keeps the first record seen for each name and orders them by name. Every
            // department the user has visited therefore enters the recommended group with visiting
            // 1.
            HospitalDeptVo hospitalDeptVo = new HospitalDeptVo();
            hospitalDeptVo.setHospitalDepCode(appointmentRecordEntity.getDeptCode());
            hospitalDeptVo.setHospitalDepName(appointmentRecordEntity.getDeptName());
            hospitalDeptVo.setVisiting(ALREADY_VISITING);
            return hospitalDeptVo;
        }).collect(Collectors.toList());
        //推荐科室
        if (!CollectionUtils.isEmpty(departmentEntityList)) {
            //最近就诊科室+推荐科室
            hospitalDeptVoList.addAll(getHospitalDeptVo(visitingDeptCodeList, departmentEntityList));
            //科室去重
            hospitalDeptVoList = hospitalDeptVoList.stream()
                    .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(HospitalDeptVo::getHospitalDepCode))), ArrayList::new));
            // Merging and then collecting into a TreeSet keyed by code keeps the first entry per
            // code, so a recent-visit entry wins over a recommended copy and keeps the appointment
            // record's name. For example, recent [A01] and recommended [A01, B02] give [A01
            // visiting 1, B02 visiting 0]. The result is sorted by code, but without
            // recommendations the recent list stays in name order.
            deptListVoRes.setHospitalDepVoResList(hospitalDeptVoList);
        } else {
            //最近就诊科室
            deptListVoRes.setHospitalDepVoResList(hospitalDeptVoList);
        }
        //最近就诊+热门科室
        getDeptListVoResList.add(deptListVoRes);
        // 封装医院科室信息数据
        if (!CollectionUtils.isEmpty(organDeptInfoVOList)) {
            // Each first-level group becomes one response group. Its departments are marked
            // against the same visiting codes, so a visited department can appear both here and in
            // the recommended group.
            organDeptInfoVOList.forEach(organDeptInfoVO -> {
                GetDeptListVoRes getDeptListVoRes = new GetDeptListVoRes();
                getDeptListVoRes.setFirstDepName(organDeptInfoVO.getFirstStandDeptName());
                getDeptListVoRes.setFirstDepId(organDeptInfoVO.getFirstStandDeptId());
                getDeptListVoRes.setHospitalDepVoResList(getHospitalDeptVo(visitingDeptCodeList, organDeptInfoVO.getDepartmentEntities()));
                getDeptListVoResList.add(getDeptListVoRes);
            });
        }
        if (CollectionUtils.isEmpty(getDeptListVoResList)) {
            return new ArrayList<>();
        }

        // Excluded first-level names are dropped first, except the recent-visit and recommended
        // group built above. Groups left with no departments are then
        // removed, so an empty group is never returned.
        List<GetDeptListVoRes> deptListVoResList = getDeptListVoResList.stream()
                .filter(getDeptListVoRes -> getDeptListVoRes == deptListVoRes || !Arrays.asList(NOT_INCLUDED_DEPT).contains(getDeptListVoRes.getFirstDepName()))
                .collect(Collectors.toList());
        // 过滤掉科室列表为空的数据
        deptListVoResList = deptListVoResList.stream()
                .filter(getDeptListVoRes -> !CollectionUtils.isEmpty(getDeptListVoRes.getHospitalDepVoResList())).collect(Collectors.toList());
        // The recommended group survives only if it has at least one department, because the
        // empty-list filter applies to it as well.
        return deptListVoResList;
    }

    /**
     * 查询数据库中目标医院下科室信息
     *
     * @param organCode
     * @param userId
     * @param hospitalCode
     * @return
     * @throws AppointmentException
     */
    @Override
    public List<GetDeptListVoRes> getDeptList(String organCode, String userId, String hospitalCode) throws AppointmentException {
        List<GetDeptListVoRes> getDeptListVoResList = new ArrayList<>();
        //查询数据库，获取一级科室列表
        List<DeptCategoryEntity> firstDeptList = deptCategoryMapper.selectAllDept();
        // With no categories, or no department records for this organCode and hospitalCode, the
        // method logs an error and returns an empty list instead of empty groups.
        if (CollectionUtils.isEmpty(firstDeptList)) {
            log.error("*****************一级科室未配置***************");
            return new ArrayList<>();
        }

        List<DeptRecordEntity> secondDeptList = deptRecordMapper.selectListByHospitalCode(organCode, hospitalCode);
        if (CollectionUtils.isEmpty(secondDeptList)) {
            log.error("*****************未查询到医院科室信息***************");
            return new ArrayList<>();
        }

        //过滤掉数据库中一级科室code为空的数据
        List<DeptRecordEntity> deptListFilter = secondDeptList.stream().filter(deptRecordEntity -> !StringUtils.isEmpty(deptRecordEntity.getFirstDeptId())).collect(Collectors.toList());

        //查询就诊人挂号数据，获取科室信息
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndOrganCode(userId, organCode);
        //科室去重
        appointmentRecordEntityList = appointmentRecordEntityList.stream()
                .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(AppointmentRecordEntity::getDeptName))), ArrayList::new));
        //最近就诊科室code
        List<String> visitingDeptCodeList = appointmentRecordEntityList.stream().map(AppointmentRecordEntity::getDeptCode).collect(Collectors.toList());

        //封装一级科室数据
        getDeptListVoResList = firstDeptList.stream().map(deptCategoryEntity -> {
            // The response uses the category code as firstDepId. Records are matched on the
            // category's id, however, not on its code.
            GetDeptListVoRes getDeptListVoRes = new GetDeptListVoRes();
            getDeptListVoRes.setFirstDepId(deptCategoryEntity.getDeptCategoryCode());
            getDeptListVoRes.setFirstDepName(deptCategoryEntity.getDeptCategoryName());
          //过滤出一级科室对应的二级科室信息
            List<DeptRecordEntity> deptList = deptListFilter.stream().filter(deptRecordEntity -> deptRecordEntity.getFirstDeptId().equals(deptCategoryEntity.getId())).collect(Collectors.toList());
            List<HospitalDeptVo> hospitalDeptVoList = deptList.stream().map(deptRecordEntity -> {
                HospitalDeptVo hospitalDeptVo = new HospitalDeptVo();
                String deptCode = deptRecordEntity.getDeptCode();
                hospitalDeptVo.setHospitalDepCode(deptCode);
                hospitalDeptVo.setHospitalDepName(deptRecordEntity.getDeptName());
                // Marks only the department code. For example, if the user's appointments have
                // codes [K02], then the record with code K02 gets visiting 1 in whichever category
                // holds it.
                if (!CollectionUtils.isEmpty(visitingDeptCodeList) && visitingDeptCodeList.contains(deptCode)) {
                    hospitalDeptVo.setVisiting(ALREADY_VISITING);
                } else {
                    hospitalDeptVo.setVisiting(NOT_VISITING);
                }
                return hospitalDeptVo;
            }).collect(Collectors.toList());
            getDeptListVoRes.setHospitalDepVoResList(hospitalDeptVoList);
            return getDeptListVoRes;
        }).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(getDeptListVoResList)) {
            return new ArrayList<>();
        }
        // No recommended group is built here, so every category is checked against
        // NOT_INCLUDED_DEPT by name.
        List<GetDeptListVoRes> deptListVoResList = getDeptListVoResList.stream()
                .filter(getDeptListVoRes -> !Arrays.asList(NOT_INCLUDED_DEPT).contains(getDeptListVoRes.getFirstDepName()))
                .collect(Collectors.toList());
        // 过滤掉科室列表为空的数据
        deptListVoResList = deptListVoResList.stream()
                .filter(getDeptListVoRes -> !CollectionUtils.isEmpty(getDeptListVoRes.getHospitalDepVoResList())).collect(Collectors.toList());
        return deptListVoResList;
    }


    /**
     * Maps doctor-component departments to HospitalDeptVo with the same visiting rule as
     * getDeptList. A null or empty input gives a new empty list, and order follows the input.
     */
    private List<HospitalDeptVo> getHospitalDeptVo(List<String> visitingDeptCodeList,
                                                   List<DepartmentEntity> departmentEntityList) {
        List<HospitalDeptVo> hospitalDeptVoList = new ArrayList<>();
        if (CollectionUtils.isEmpty(departmentEntityList)) {
            return hospitalDeptVoList;
        }
        return departmentEntityList.stream().map(departmentEntity -> {
            HospitalDeptVo hospitalDepVo = new HospitalDeptVo();
            String deptCode = departmentEntity.getDeptCode();
            hospitalDepVo.setHospitalDepCode(deptCode);
            hospitalDepVo.setHospitalDepName(departmentEntity.getDeptName());
            if (!CollectionUtils.isEmpty(visitingDeptCodeList) && visitingDeptCodeList.contains(deptCode)) {
                hospitalDepVo.setVisiting(ALREADY_VISITING);
            } else {
                hospitalDepVo.setVisiting(NOT_VISITING);
            }
            hospitalDeptVoList.add(hospitalDepVo);
            return hospitalDepVo;
        }).collect(Collectors.toList());
    }

    /**
     * 推荐科室（openapi上查询）
     *
     * @param organId
     * @return
     * @throws AppointmentException
     */
    private List<DepartmentEntity> getPopOrganDept(String organId) throws AppointmentException {
        // Passes the hospital id as the organ id for the hot-department lookup. The caller treats
        // a null or empty result as having no recommendations.
        List<DepartmentEntity> departmentEntityList = getDoctorInfoUtil.getHotDepartmentList(organId);
        return departmentEntityList;
    }

    /**
     * 根据organId查询科室
     *
     * @param organId
     * @param organCode
     * @return
     * @throws AppointmentException
     */
    private List<OrganDeptInfoVO> getOrganDeptList(String organId, String organCode) throws AppointmentException {
        // The request carries both the hospital id as organId and the organCode.
        OrganIdReq organIdReq = new OrganIdReq();
        organIdReq.setOrganId(organId);
        organIdReq.setOrganCode(organCode);
        List<OrganDeptInfoVO> organDeptInfoVOList = getDoctorInfoUtil.getListOrganDept(organIdReq);
        return organDeptInfoVOList;
    }

    /**
     * 保存历史搜索记录
     *
     * @param userId
     * @param organCode
     * @param keyword
     */
    @Override
    public void saveSearchRecord(String organCode, String userId, String keyword) throws AppointmentException {
        // The key is a plain concatenation, for example "H01" + "u9" = "H01u9".
        // getRecentSearchDeptList and both delete methods build the same key, so they must change
        // together.
        String redisKey = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();

        // 保存到redis
        zSetOperations.add(redisKey, keyword, System.currentTimeMillis());
        log.info("【redis存储科室搜索记录】key:{}, value:{}", redisKey, keyword);

        // only latest 5 log be kept
        Long size = zSetOperations.size(redisKey);
        // Scores are timestamps, so rank 0 is the oldest entry. With 7 entries, removeRange(0, 7 -
        // 5 - 1 = 1) deletes ranks 0 and 1 and keeps the newest five. Saving an existing keyword
        // only refreshes its score, so the set does not grow.
        if (size > RECENT_SEARCH_RECORD_SIZE) {
            zSetOperations.removeRange(redisKey, 0, size - RECENT_SEARCH_RECORD_SIZE - 1);
        }
        // The 30-day expiry is reset on every save, so history lasts 30 days after the latest
        // search.
        redisTemplate.expire(redisKey, 30, TimeUnit.DAYS);
    }

    /**
     * Saves the keyword before querying, so a search that matches nothing still enters the
     * history. Matching is done by the mapper, by name, within organCode and hospitalAreaCode.
     */
    @Override
    public List<HospitalDeptVo> searchDept(String organCode, String userId, String key, String hospitalAreaCode) throws AppointmentException {
        //保存搜索记录
        saveSearchRecord(organCode,userId,key);
        List<HospitalDeptVo> list = deptRecordMapper.selectByNameAndHospitalCode(organCode,key,hospitalAreaCode);
        return list;
    }

    /**
     * 获取最近搜索记录
     *
     * @param userId
     * @param organCode
     */
    @Override
    public List<String> getRecentSearchDeptList(String organCode, String userId) throws AppointmentException {
        List<String> list = new ArrayList<>();
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Reads ranks 0 to 4 from the highest score, which are the five most recent keywords. A
        // missing key gives an empty result and therefore an empty list.
        Set<ZSetOperations.TypedTuple<String>> range = zSetOperations.reverseRangeWithScores(key, 0, RECENT_SEARCH_RECORD_SIZE - 1);
        // key 对应的值
        log.info("【redis获取科室搜索记录】key:{}, object:{} ", key, JSON.toJSONString(range));
        for (ZSetOperations.TypedTuple<String> tuple : range) {
            list.add(tuple.getValue());
        }
        return list;
    }

    /**
     * 删除指定搜索历史记录
     *
     * @param userId
     * @param organCode
     * @param keyword
     */
    @Override
    public void deleteOneSearchRecord(String organCode, String userId, String keyword) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();

        // Removes only this keyword. If it is absent nothing changes, and the key's expiry is left
        // as it was.
        zSetOperations.remove(key, keyword);
        log.info("【redis删除指定科室搜索历史记录】key:{}, value:{} ", key, keyword);
    }

    /**
     * 删除所有搜索历史记录
     *
     * @param userId
     * @param organCode
     */
    @Override
    public void deleteAllSearchRecords(String organCode, String userId) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Deletes ranks 0 to 4. Because saveSearchRecord trims the set to five entries, this
        // clears every keyword saved through it.
        zSetOperations.removeRange(key, 0, RECENT_SEARCH_RECORD_SIZE - 1);
        log.info("【redis删除所有科室搜索历史记录】key:{}", key);
    }

}

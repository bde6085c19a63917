/*
 * Builds a hospital's department listings, keeps a short history of each user's department
 * searches in Redis, and relays registration-level and doctor-schedule queries to an external HIS
 * front service over HTTP. Both department listings group second-level departments under
 * first-level ones, mark each department the user has appointment records for, and drop
 * blacklisted or empty groups. The three-argument listing takes its groups from remote lookups,
 * while the two-argument one reads them from the database. The search-history methods share one
 * sorted-set key per organ and user, scored by the time each keyword was saved. getDeptDoctor
 * turns each doctor entry from the HIS reply into a schedule response and merges entries that have
 * the same doctor code.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garretro.api.pojo.base.dto.OrganIdReq;
import com.garretro.api.pojo.base.entity.DepartmentEntity;
import com.garretro.api.pojo.base.vo.doctor.OrganDeptInfoVO;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DeptCategoryMapper;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.DeptCategoryEntity;
import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.RequestRegDoctDTO;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseRegDoctVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseRegLvVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRegDoctVo;
import com.tormeria.wisdommedical.pojo.vo.ScheduleBaseInfoVo;
import com.tormeria.wisdommedical.service.DepartmentService;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Spring service whose collaborators are all field-injected; RECENT_SEARCH_RECORD_SIZE is a
 * static, non-final field shared by every instance, and it sets the trim limit in saveSearchRecord
 * and the rank window read and cleared by the history methods.
 */
@Service
public class DepartmentServiceImpl implements DepartmentService {

    private static final Logger log = LoggerFactory.getLogger(DepartmentServiceImpl.class);

    /**
     * Label of the first group built by the three-argument getDeptList. It also appears in
     * NOT_INCLUDED_DEPT, so only the reference check in the later filter keeps that group.
     */
    public static final String POP_DEPT = "推荐科室";

    /**
     * Value set on HospitalDeptVo.visiting when a department code is in the user's appointment
     * records; NOT_VISITING (0) marks every other department.
     */
    public static final int ALREADY_VISITING = 1;

    public static final int NOT_VISITING = 0;

    // 不需要展示的科室名称
    public static final String[] NOT_INCLUDED_DEPT = {"待划分", "新的科室", "ceshi科室", "推荐科室"};

    /**
     * Supplies the user's appointment history for the visit flags, and per-doctor appointment
     * counts for schedules.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Reads first-level department categories for the database-backed listing.
     */
    @Autowired
    private DeptCategoryMapper deptCategoryMapper;

    /**
     * Reads second-level departments by hospital code, and runs the name search used by
     * searchDept.
     */
    @Autowired
    private DeptRecordMapper deptRecordMapper;

    /**
     * Performs the remote department and hot-department lookups used by the three-argument
     * listing.
     */
    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;

    /**
     * Holds search history as Redis sorted sets, with the keyword as member and the save time in
     * millis as score.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    //最近搜索记录的条数
    private static int RECENT_SEARCH_RECORD_SIZE = 5;

    /**
     * Supplies the HIS front base URL; request paths are appended to it directly with no
     * separator, so the base value must end with one.
     */
    @Autowired
    private ProPropertiesConstant projProperties;

    /**
     * Source of a fresh transaction id for each schedule request sent to the HIS front.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Supplies the hospital area attached to every schedule response.
     */
    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;


    /**
     * 查询科室列表
     *
     * @param organCode 机构代码
     * @throws AppointmentException
     * @return
     */
    @Override
    public List<GetDeptListVoRes> getDeptList(String organCode, String userId, String hospitalId) throws AppointmentException {
        // Builds the department list from the remote department service. The first group holds
        // departments the user has visited plus recommended ones; each following group is one
        // first-level department with its second-level departments. Groups named in
        // NOT_INCLUDED_DEPT (other than that first group), and groups with no second-level
        // departments, are dropped.
        List<GetDeptListVoRes> getDeptListVoResList = new ArrayList<>();
        // 查询机构科室信息
        List<OrganDeptInfoVO> organDeptInfoVOList = getOrganDeptList(hospitalId, organCode);
        // 查询推荐科室信息
        List<DepartmentEntity> departmentEntityList = getPopOrganDept(hospitalId);
        // 推荐科室对象
        GetDeptListVoRes deptListVoRes = new GetDeptListVoRes();
        // The recommended group gets a name but no FirstDepId.
        deptListVoRes.setFirstDepName(POP_DEPT);
        // 查询就诊科室信息
        List<AppointmentRecordEntity> appointmentRecordEntityList =
                appointmentRecordMapper.selectByUserIdAndOrganCode(userId, organCode);
        // Deduplicates by department name through a TreeSet. The first record for each name is
        // kept and the result is sorted by name, so a second record with the same name but a
        // different code is dropped and its code is never marked visited. A null name makes the
        // comparator throw NullPointerException.
        appointmentRecordEntityList = appointmentRecordEntityList.stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(
                                AppointmentRecordEntity::getDeptName))), ArrayList::new));
        // 就诊科室的Code集合
        List<String> visitingDeptCodeList = appointmentRecordEntityList.stream()
                .map(AppointmentRecordEntity::getDeptCode)
                .collect(Collectors.toList());
        // 就诊过的科室列表
        List<HospitalDeptVo> hospitalDeptVoList = appointmentRecordEntityList.stream()
                .map(appointmentRecordEntity -> {
                    // Departments taken from appointment records are always flagged as visited,
                    // with no lookup against the code list.
                    HospitalDeptVo hospitalDeptVo = new HospitalDeptVo();
                    hospitalDeptVo.setHospitalDepCode(appointmentRecordEntity.getDeptCode());
                    hospitalDeptVo.setHospitalDepName(appointmentRecordEntity.getDeptName());
                    hospitalDeptVo.setVisiting(ALREADY_VISITING);
                    return hospitalDeptVo;
                })
                .collect(Collectors.toList());
        // 合并推荐科室，并按科室代码去重
        if (!CollectionUtils.isEmpty(departmentEntityList)) {
            // Recommended departments are appended after the visited ones, each flagged by code
            // membership, so the same code can appear twice at this point.
            hospitalDeptVoList.addAll(getHospitalDeptVo(visitingDeptCodeList, departmentEntityList));
            // Deduplicates by code, keeping the first occurrence, which makes the visited entry
            // win. Example: visited "05" plus recommended "05" and "03" gives [05 visited, 05,
            // 03], which becomes [03, 05 visited], now sorted by code.
            hospitalDeptVoList = hospitalDeptVoList.stream()
                    .collect(Collectors.collectingAndThen(
                            Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(
                                    HospitalDeptVo::getHospitalDepCode))), ArrayList::new));

            deptListVoRes.setHospitalDepVoResList(hospitalDeptVoList);
        } else {
            // With no recommendations, the visited list keeps its name order and is not
            // deduplicated by code.
            deptListVoRes.setHospitalDepVoResList(hospitalDeptVoList);
        }
        // The recommended group is added even when it is empty; the emptiness filter below removes
        // it in that case.
        getDeptListVoResList.add(deptListVoRes);
        // 构造其他科室列表
        if (!CollectionUtils.isEmpty(organDeptInfoVOList)) {
            // Each remote first-level entry becomes one group, and its departments are flagged
            // against the same visited-code list.
            organDeptInfoVOList.forEach(organDeptInfoVO -> {
                GetDeptListVoRes getDeptListVoRes = new GetDeptListVoRes();
                // 一级科室信息
                getDeptListVoRes.setFirstDepName(organDeptInfoVO.getFirstStandDeptName());
                getDeptListVoRes.setFirstDepId(organDeptInfoVO.getFirstStandDeptId());
                // 二级科室信息
                getDeptListVoRes.setHospitalDepVoResList(getHospitalDeptVo(visitingDeptCodeList, organDeptInfoVO.getDepartmentEntities()));
                getDeptListVoResList.add(getDeptListVoRes);
            });
        }
        if (CollectionUtils.isEmpty(getDeptListVoResList)){
            return new ArrayList<>();
        }
        // Compares by reference so the recommended group passes even though its name is
        // blacklisted. A remote group that happens to be named "推荐科室" is still removed.
        List<GetDeptListVoRes> deptListVoResList = getDeptListVoResList.stream().filter(getDeptListVoRes -> getDeptListVoRes == deptListVoRes || !Arrays.asList(NOT_INCLUDED_DEPT).contains(getDeptListVoRes.getFirstDepName())).collect(Collectors.toList());

        //过滤掉二级科室列表为空的记录
        deptListVoResList = deptListVoResList.stream().filter(getDeptListVoRes -> !CollectionUtils.isEmpty(getDeptListVoRes.getHospitalDepVoResList())).collect(Collectors.toList());

        // Can be empty when the user has no visits, there are no recommendations, and no remote
        // group has departments.
        return deptListVoResList;
    }

    /**
     * 根据HIS机构代码和用户ID，获取就诊科室和数据库的所有科室信息。
     *
     * @param organCode the organ code
     * @param userId    the user id
     * @return the dept list
     * @throws AppointmentException the appointment exception
     */
    @Override
    public List<GetDeptListVoRes> getDeptList(String organCode, String userId) throws AppointmentException {

        List<GetDeptListVoRes> getDeptListVoResList = new ArrayList<>();

        // 查询数据库中的所有一级科室信息
        List<DeptCategoryEntity> firstDeptList = deptCategoryMapper.selectAllDept();
        // A missing configuration is logged and answered with an empty list, not with an
        // AppointmentException.
        if (CollectionUtils.isEmpty(firstDeptList)) {
            log.error("*****************一级科室未配置***************");
            return new ArrayList<>();
        }

        // 查询 一级科室id、二级科室Code、二级科室名称
        // 查询  二级科室列表，通过 organCode
        List<DeptRecordEntity> secondDeptList = deptRecordMapper
                .selectListByHospitalCode(organCode);
        // Same handling when the hospital has no department records.
        if (CollectionUtils.isEmpty(secondDeptList)) {
            log.error("*****************未查询到医院科室信息***************");
            return new ArrayList<>();
        }

        // 过滤掉 科室信息中  一级科室为空 的数据
        List<DeptRecordEntity> deptListFilter = secondDeptList.
                stream().filter(deptRecordEntity ->
                !StringUtils.isEmpty(deptRecordEntity.getFirstDeptId()))
                .collect(Collectors.toList());

        // 查询用户是否存在就诊记录，去重获取就诊科室信息（重复只保留1条）
        List<AppointmentRecordEntity> appointmentRecordEntityList =
                appointmentRecordMapper.selectByUserIdAndOrganCode(userId, organCode);
        // Same name-based TreeSet deduplication as the three-argument overload, with the same
        // keep-first rule.
        appointmentRecordEntityList = appointmentRecordEntityList.stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(
                                AppointmentRecordEntity::getDeptName))), ArrayList::new));

        // 就诊科室的科室代码集合
        List<String> visitingDeptCodeList = appointmentRecordEntityList.stream()
                .map(AppointmentRecordEntity::getDeptCode)
                .collect(Collectors.toList());

        // 遍历一级科室
        // 填充 一级科室code、一级科室名称、
        // 同时判断 二级科室 是否就诊过，并填充相应信息
        // 构造返回参数实体
        getDeptListVoResList = firstDeptList.stream().map(deptCategoryEntity -> {
            // Groups are keyed by the category code, but records are matched on the category's
            // numeric id rendered as a string. Example: a category with id 7 collects records
            // whose firstDeptId is "7". Records with a null or empty firstDeptId were filtered out
            // earlier, so the equals call never sees null.
            GetDeptListVoRes getDeptListVoRes = new GetDeptListVoRes();
            // 一级科室信息

            // 一级科室code
            getDeptListVoRes.setFirstDepId(deptCategoryEntity.getDeptCategoryCode());
            // 一级科室名称
            getDeptListVoRes.setFirstDepName(deptCategoryEntity.getDeptCategoryName());
            // 二级科室信息
            // 将二级科室信息 中 一级科室Id与当前一级科室的id 相同的数据填充
            List<DeptRecordEntity> deptList = deptListFilter
                    .stream()
                    .filter(deptRecordEntity ->
                            deptRecordEntity.getFirstDeptId().equals(String.valueOf(deptCategoryEntity.getId())))
                    .collect(Collectors.toList());
            // Keeps record order within each group and flags each department by its code.
            List<HospitalDeptVo> hospitalDeptVoList = deptList
                    .stream().map(deptRecordEntity -> {
                        HospitalDeptVo hospitalDeptVo = new HospitalDeptVo();
                        // 二级科室 Code
                        String deptCode = deptRecordEntity.getDeptCode();
                        hospitalDeptVo.setHospitalDepCode(deptCode);
                        // 二级科室 Name
                        hospitalDeptVo.setHospitalDepName(deptRecordEntity.getDeptName());
                        // 判断 二级科室是否为就诊过的科室
                        // 是否为就诊科室

                        if (!CollectionUtils.isEmpty(visitingDeptCodeList) &&
                                visitingDeptCodeList.contains(deptCode)) {
                            hospitalDeptVo.setVisiting(ALREADY_VISITING);
                        } else {
                            hospitalDeptVo.setVisiting(NOT_VISITING);
                        }

                        return hospitalDeptVo;
                    })
                    .collect(Collectors.toList());

            getDeptListVoRes.setHospitalDepVoResList(hospitalDeptVoList);

            return getDeptListVoRes;
        })
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(getDeptListVoResList)){
            return new ArrayList<>();
        }
        // 过滤掉 一级科室名称 为 黑名单 的数据
        List<GetDeptListVoRes> deptListVoResList = getDeptListVoResList.stream().filter(getDeptListVoRes -> !Arrays.asList(NOT_INCLUDED_DEPT).contains(getDeptListVoRes.getFirstDepName())).collect(Collectors.toList());

        //过滤掉二级科室列表为空的记录
        deptListVoResList = deptListVoResList.stream().filter(getDeptListVoRes -> !CollectionUtils.isEmpty(getDeptListVoRes.getHospitalDepVoResList())).collect(Collectors.toList());

        // Unlike the three-argument overload, this one has no recommended group and exempts no
        // group from the blacklist.
        return deptListVoResList;
    }

    /**
     * 转换科室信息
     *
     * @param visitingDeptCodeList  就诊科室代码集合
     * @param departmentEntityList 医院科室集合
     * @return
     */
    private List<HospitalDeptVo> getHospitalDeptVo(List<String> visitingDeptCodeList, List<DepartmentEntity> departmentEntityList){
        List<HospitalDeptVo> hospitalDeptVoList = new ArrayList<>();
        // A null or empty department list yields an empty list.
        if (CollectionUtils.isEmpty(departmentEntityList)){
            return hospitalDeptVoList;
        }
        // Maps one-to-one in input order. When the visited-code list is null or empty, every
        // department gets NOT_VISITING.
        return  departmentEntityList.stream().map(departmentEntity -> {
            HospitalDeptVo hospitalDepVo = new HospitalDeptVo();
            // 医院科室Code
            String deptCode = departmentEntity.getDeptCode();
            hospitalDepVo.setHospitalDepCode(deptCode);
            // 医院科室名称
            hospitalDepVo.setHospitalDepName(departmentEntity.getDeptName());
            // 是否为就诊科室

            if (!CollectionUtils.isEmpty(visitingDeptCodeList) &&
                    visitingDeptCodeList.contains(deptCode)) {
                hospitalDepVo.setVisiting(ALREADY_VISITING);
            } else {
                hospitalDepVo.setVisiting(NOT_VISITING);
            }
            hospitalDeptVoList.add(hospitalDepVo);
            return hospitalDepVo;
        }).collect(Collectors.toList());
    }

    /**
     * 调用接口，获取推荐（热门）科室列表
     * @param organId 机构ID
     * @return
     * @throws AppointmentException
     */
    private List<DepartmentEntity> getPopOrganDept(String organId) throws AppointmentException {
        // Called with the hospital id, not the organ code.
        List<DepartmentEntity> departmentEntityList = getDoctorInfoUtil.getHotDepartmentList(organId);
        return departmentEntityList;
    }

    /**
     * 调用接口，获取科室列表
     * @param organId 机构ID
     * @param organCode 机构代码
     * @return
     * @throws AppointmentException
     */
    private List<OrganDeptInfoVO> getOrganDeptList(String organId, String organCode) throws AppointmentException {
        // The remote department lookup receives both the organ id and the organ code.
        OrganIdReq organIdReq = new OrganIdReq();
        organIdReq.setOrganId(organId);
        organIdReq.setOrganCode(organCode);
        List<OrganDeptInfoVO> organDeptInfoVOList = getDoctorInfoUtil.getListOrganDept(organIdReq);
        return organDeptInfoVOList;
    }


    /**
     * 用户搜索的科室信息关键字 写入缓存
     *
     * @param organCode 机构代码
     * @param userId    用户id
     * @param keyword   搜索关键字
     * @throws AppointmentException
     */
    @Override
    public void saveSearchRecord(String organCode, String userId, String keyword) throws AppointmentException {

        // The key is the organ code followed directly by the user id. The read and delete methods
        // build it the same way, so all four must change together.
        String redisKey = organCode + userId;
        //按照score排序
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();

        // Adding a keyword that is already stored only updates its score, so it moves to newest
        // instead of being duplicated.
        zSetOperations.add(redisKey, keyword, System.currentTimeMillis());
        log.info("【redis存储科室搜索记录】key:{}, value:{}", redisKey, keyword);
        Long size = zSetOperations.size(redisKey);
        //防止最近搜索记录超出规定的条数
        if (size > RECENT_SEARCH_RECORD_SIZE) {
            // Ranks run from the lowest score, so rank 0 is the oldest entry. Example: size 7 with
            // limit 5 removes ranks 0 to 1, the two oldest, leaving five.
            zSetOperations.removeRange(redisKey, 0, size - RECENT_SEARCH_RECORD_SIZE - 1);
        }

        //保存最近搜索记录，设置缓存过期时间
        //保存30天
        redisTemplate.expire(redisKey, 30, TimeUnit.DAYS);
    }


    /**
     * 用户在科室输入页面点击搜索后，将搜索到的相关科室信息展示给用户
     *
     * @param organCode 医院机构代码
     * @param userId    用户id
     * @param key       用户输入的模糊查询关键字
     * @throws AppointmentException
     */
    @Override
    public List<HospitalDeptVo> searchDept(String organCode, String userId, String key) throws AppointmentException {

        // 保存搜索记录(方便下次用户搜索时查看)
        saveSearchRecord(organCode, userId, key);

        // 根据用户搜索的关键字，查询数据库信息返回给用户
        List<HospitalDeptVo> list = deptRecordMapper.selectByNameAndHospitalCode(organCode, key);
        // The keyword is already in the history at this point, whether or not any department
        // matched.
        return list;
    }

    /**
     * 根据用户id查询最近搜索的科室信息，默认查询最近的5条记录
     *
     * @param organCode 医院机构代码
     * @param userId    用户id
     * @throws AppointmentException
     */
    @Override
    public List<String> getRecentSearchDeptList(String organCode, String userId) throws AppointmentException {
        List<String> list = new ArrayList<>();
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        //从大到小排序，获取前5条记录
        Set<ZSetOperations.TypedTuple<String>> range = zSetOperations.reverseRangeWithScores(key, 0, RECENT_SEARCH_RECORD_SIZE - 1);
        log.info("【redis获取科室搜索记录】key:{}, object:{} ", key, JSON.toJSONString(range));
        // Reads ranks 0 to 4 from the highest score, so the newest keywords come first. Scores are
        // dropped, and a missing key yields an empty list.
        for (ZSetOperations.TypedTuple<String> tuple : range) {
            //获取value
            String s = tuple.getValue();
            list.add(s);
        }
        return list;
    }

    /**
     * 删除指定的科室搜索历史记录
     *
     * @param organCode 医院机构代码
     * @param userId    用户id
     * @param keyword   用户搜索关键字
     * @throws AppointmentException
     */
    @Override
    public void deleteOneSearchRecord(String organCode, String userId, String keyword) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Removes only an exact member match; a keyword that is not stored changes nothing.
        zSetOperations.remove(key, keyword);
        log.info("【redis删除指定科室搜索历史记录】key:{}, value:{} ", key, keyword);

    }

    /**
     * 清除最近的所有科室搜索历史记录
     *
     * @param organCode 医院机构代码
     * @param userId    用户id
     * @throws AppointmentException
     */
    @Override
    public void deleteAllSearchRecords(String organCode, String userId) throws AppointmentException {
        String key = organCode + userId;
        ZSetOperations<String, String> zSetOperations = redisTemplate.opsForZSet();
        // Removes the five lowest-ranked members, which covers the whole set as long as
        // saveSearchRecord has kept it at that size. Redis deletes a sorted set once it has no
        // members.
        zSetOperations.removeRange(key, 0, RECENT_SEARCH_RECORD_SIZE - 1);
        log.info("【redis删除所有科室搜索历史记录】key:{}", key);
    }

    // 查询号别
    @Override
    public ReponseRegLvVo registerLevel() {
        // Stays null, and is returned as null, when any of the caught exceptions occurs.
        ReponseRegLvVo reponseRegLvVo = null;
        try {
            // Plain GET with no request body; the log line below therefore prints null as its
            // parameter.
            String response = HttpKit.get(projProperties.getHisFrontUrl() + "appoint/register/level");
            log.info("获取科室排班请求参数:{}，返回结果{}", null, response);
            // The anonymous TypeReference subclass keeps the generic type, so fastjson builds a
            // FrontResponse whose body is a ReponseRegLvVo and not a plain map.
            FrontResponse<ReponseRegLvVo> frontResponse = JSON.parseObject(response, new TypeReference<FrontResponse<ReponseRegLvVo>>() {
            });
            reponseRegLvVo = frontResponse.getBody();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching InterruptedException clears, so code
            // higher up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return reponseRegLvVo;
    }


    @Override
    public List<GetScheduleVoRes> getDeptDoctor(RequestRegDoctDTO requestRegDoctDTO) {
        FrontRequest<RequestRegDoctVo> param = new FrontRequest<>();
        // Forwards only the department code, date, pact code and type-code list from the DTO.
        RequestRegDoctVo requestRegDoctVo = RequestRegDoctVo.builder()
                .deptCode(requestRegDoctDTO.getDeptCode())
                .date(requestRegDoctDTO.getDate())
                .pactCode(requestRegDoctDTO.getPactCode())
                .typeCodeList(requestRegDoctDTO.getTypeCodeList()).build();
        param.setBody(requestRegDoctVo);

        // Each call gets a new transaction id, so two requests never share one.
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        ReponseRegDoctVo body = null;
        try {
            // POSTs the serialized FrontRequest to the base URL plus "schedule/getDeptDoctor".
            String response = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "schedule/getDeptDoctor", JSON.toJSONString(param));
            log.info("获取科室排班请求参数:{}，返回结果{}", param, response);
            FrontResponse<ReponseRegDoctVo> frontResponse = JSON.parseObject(response, new TypeReference<FrontResponse<ReponseRegDoctVo>>() {
            });
            // Only a code of "1" counts as success; any other code returns an empty list at once.
            if (!"1".equals(frontResponse.getCode())) {
                return new ArrayList<>();
            }
            body = frontResponse.getBody();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; body stays null, so the check below returns an empty
            // list.
            Thread.currentThread().interrupt();
        }

        // 数据只做返回，不进行数据库表持久化操作
        List<GetScheduleVoRes> reList = new ArrayList<>();

        // Needs both a transport success and a body result of "1"; otherwise the caller gets an
        // empty list.
        if (body == null || !"1".equals(body.getResult())) {
            return reList;
        }

        // 获取院区信息
        List<GetScheduleVoRes> getScheduleVoResList = new ArrayList<>();
        // The area is looked up by a fixed hospital code. When it is not found, the area fields
        // and the appointment count stay null on every response.
        HospitalAreaRecordEntity hospitalAreaRecordEntity = hospitalAreaRecordMapper.selectOneByhospitalCode("130212");

        // Each doctor entry produces one response holding exactly one schedule; the grouping below
        // relies on that.
        body.getDoctor().forEach(doctor -> {
            GetScheduleVoRes getScheduleVoRes1 = new GetScheduleVoRes();

            if(hospitalAreaRecordEntity!=null){
                // 院区代码
                getScheduleVoRes1.setHospitalAreaCode(hospitalAreaRecordEntity.getHospitalAreaCode());
                // 院区描述
                getScheduleVoRes1.setHospitalArea(hospitalAreaRecordEntity.getHospitalAreaName());
            }

            // 医生代码
            getScheduleVoRes1.setDocCode(doctor.getDoctorCode());
            // 医生姓名
            getScheduleVoRes1.setDocName(doctor.getDoctorName());
            // 科室代码
            getScheduleVoRes1.setLocCode(doctor.getDeptCode());
            // 科室名称
            getScheduleVoRes1.setLocName(doctor.getDeptName());
            // 科室位置  ---- 无
            getScheduleVoRes1.setAdmLocation("");
            // 挂号等级代码 --- 号别
            getScheduleVoRes1.setRegTitleCode(doctor.getReglevelCode());
            // 挂号等级描述 --- 号别
            getScheduleVoRes1.setRegTitleName(doctor.getReglevelName());

            // 查询当前医生的就诊数量
            Integer appointmentCount = hospitalAreaRecordEntity == null ? null : appointmentRecordMapper
                    .selectDoctorAppointmentCount(getScheduleVoRes1.getDocCode(),hospitalAreaRecordEntity.getHospitalCode());
            // The count comes from local appointment records for this doctor code and the area's
            // hospital code.
            getScheduleVoRes1.setAppointmentCount(appointmentCount);

            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList1 = new ArrayList<>();
            ScheduleBaseInfoVo scheduleBaseInfoVo = new ScheduleBaseInfoVo();

            // 排班信息ID
            scheduleBaseInfoVo.setScheduleId(doctor.getSchemaID());
            // 排班类型代码
            scheduleBaseInfoVo.setScheduleType(1);
            // 就诊开始时间
            scheduleBaseInfoVo.setAdmDate(doctor.getBeginTime());
            // 就诊上下午
            scheduleBaseInfoVo.setAdmTimeRange(doctor.getNoon());
            // 挂号费
            scheduleBaseInfoVo.setRegFee(doctor.getRegFee());
            // 诊疗费
            scheduleBaseInfoVo.setDiagFee(doctor.getDiagFee());
            // 检查费
            scheduleBaseInfoVo.setCheckFee(doctor.getCheckFee());
            // 其他费用
            scheduleBaseInfoVo.setOtherFee(doctor.getOtherFee());
            // 总计费用
            BigDecimal totalFee = new BigDecimal(doctor.getRegFee())
                    .add(new BigDecimal(doctor.getDiagFee()))
                    .add(new BigDecimal(doctor.getCheckFee()))
                    .add(new BigDecimal(doctor.getOtherFee()));
            // Sums the four fee strings as exact decimals, with the scale of the widest input.
            // Example: "5.00" + "10" + "0" + "0.5" gives "15.50". A null fee throws
            // NullPointerException and a non-numeric one throws NumberFormatException, and either
            // aborts the whole call.
            scheduleBaseInfoVo.setTotalFee(totalFee.toString());
            // 是否加号
            scheduleBaseInfoVo.setIsAppend("1");
            // 号别编号
            scheduleBaseInfoVo.setScheduleLevelCode(doctor.getReglevelCode());
            // 号别名称
            scheduleBaseInfoVo.setScheduleLevelName(doctor.getReglevelName());
            // 挂号点设置编号
            scheduleBaseInfoVo.setLocTypeCode(doctor.getDeptCode());
            // 挂号点设置名称
            scheduleBaseInfoVo.setLocTypeName(doctor.getDeptName());

            // 剩余预约数
            scheduleBaseInfoVo.setRegAvailable(100);
            // 总预约数
            scheduleBaseInfoVo.setRegTotal(100);
            // 预约开始序号
            scheduleBaseInfoVo.setAppStartNo("1");
            //  是否可以预约挂号
            // 1.可预约  0.不可预约
            scheduleBaseInfoVo.setScheduleStatus("0");
            // 是否有分时段的号源（ 0:无 1:有）
            scheduleBaseInfoVo.setIsTimeArrange(0);
            // 替换排班标识
            scheduleBaseInfoVo.setReplaceScheduleId(doctor.getSchemaID());
            // 分时段号源信息列表
            List<TimeArrangeItems> timeArrangeItems = new ArrayList<>();
            // A single time slot covers the schedule from begin time to end time, numbered 1 to
            // 100. Its available and total counts are read back from the schedule so the two
            // always match.
            TimeArrangeItems timeArrangeItems1 = new TimeArrangeItems();
            // 预约排序号
            timeArrangeItems1.setStartNo(1);
            // 预约最终排序号
            timeArrangeItems1.setEndNo(100);
            // 开始时间（到分）
            timeArrangeItems1.setStartTime(dateFormat(doctor.getBeginTime()));
            // 结束时间（到分）
            timeArrangeItems1.setEndTime(dateFormat(doctor.getEndTime()));
            // 排班时间段Id
            timeArrangeItems1.setTimeArrangeId("1");
            // 可预约数量
            timeArrangeItems1.setAvailablNo(scheduleBaseInfoVo.getRegAvailable().toString());
            // 总号源数
            timeArrangeItems1.setTotalNo(scheduleBaseInfoVo.getRegTotal().toString());

            timeArrangeItems.add(timeArrangeItems1);
            scheduleBaseInfoVo.setTimeArrangeItems(timeArrangeItems);
            scheduleBaseInfoVoList1.add(scheduleBaseInfoVo);

            getScheduleVoRes1.setScheduleBaseInfoVoList(scheduleBaseInfoVoList1);
            getScheduleVoResList.add(getScheduleVoRes1);
        });

        // 按医生分组，同一医生的多条排班合并为一条记录
        Map<String, List<GetScheduleVoRes>> getScheduleVoResMap = getScheduleVoResList.stream().collect(Collectors.groupingBy(GetScheduleVoRes::getDocCode));

        Set<Map.Entry<String, List<GetScheduleVoRes>>> entries = getScheduleVoResMap.entrySet();

        // Grouping uses a HashMap, so the output order does not follow the HIS order. A null
        // doctor code makes groupingBy throw.
        for(Map.Entry<String, List<GetScheduleVoRes>> entry: entries){
            if(entry.getValue().size()>1){
                GetScheduleVoRes getScheduleVoRes = new GetScheduleVoRes();
                // Copies area, doctor, department, level and count from the first entry of the
                // group. Example: doctor D01 with a morning and an afternoon entry becomes one
                // response holding two schedules.
                BeanUtils.copyProperties(entry.getValue().get(0),getScheduleVoRes);
                // The copied list reference is replaced, so the merged schedules never touch the
                // first entry's own list.
                getScheduleVoRes.setScheduleBaseInfoVoList(new ArrayList<>());
                List<GetScheduleVoRes> list = entry.getValue();

                List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = new ArrayList<>();

                for(GetScheduleVoRes ent :list){
                    // Takes index 0 because each entry was built with exactly one schedule.
                    scheduleBaseInfoVoList.add(ent.getScheduleBaseInfoVoList().get(0));
                }
                getScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);

                reList.add(getScheduleVoRes);
            }else{
                // Doctors with a single entry pass through unchanged.
                reList.add(entry.getValue().get(0));
            }
        }

        return reList;
    }

    /**
     * 将日期字符串格式化为HH:mm
     *
     * @param date
     * @return
     */
    public String dateFormat(String date) {
        // Null or empty input is returned as is, without formatting.
        if (StringUtils.isEmpty(date)) {
            return date;
        }
        String strDateFormat = "HH:mm";
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe and
        // this bean is shared across requests.
        SimpleDateFormat f = new SimpleDateFormat(strDateFormat);
        // Parses through the Date(String) constructor, which uses Date.parse and throws
        // IllegalArgumentException on text it cannot read. The result keeps only hour and minute,
        // in the JVM default time zone.
        return f.format(new Date(date));
    }
}

/*
 * Builds the schedule views for registration by asking the HIS gateway through ScheduleApi and
 * merging the answers with local doctor, department, expert and appointment tables. getSchedule
 * makes one gateway call for a department range. It groups the items by doctor, can narrow them to
 * the department's listed experts, adds profile data and hospital-area codes, and sorts the
 * doctors. The single-doctor views, the availability calendar and the department-doctor listing
 * instead call the gateway once per day over a seven-day window, or two days for department 1033,
 * and merge the days. Each gateway request comes from one of the build...Req helpers, which take
 * the organ code from configuration and a fresh Snowflake transaction id. getSchedule throws
 * ScheduleException on a gateway failure, while the per-day helpers log it and treat that day as
 * empty or unavailable. Several loops write dates into the caller's request object, so that object
 * changes as a side effect.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.pojo.vo.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetDeptDoctorInfoResItems;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.mapper.DoctorInformationMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.TExpertNationalMapper;
import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.model.DoctorInformationEntity;
import com.tormeria.wisdommedical.model.ExpertNationalEntity;
import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.model.VO.GetDeptDoctorInfoVo;
import com.tormeria.wisdommedical.pojo.dto.DoctorBaseInfoListDTO;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.vo.DayDoctorScheduleVo;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.RecommendedDoctorInfoVo;
import com.tormeria.wisdommedical.pojo.vo.ScheduleBaseInfoVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;
import com.tormeria.wisdommedical.service.DoctorInformationService;
import com.tormeria.wisdommedical.service.ScheduleService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service implementing ScheduleService. The public methods are entry points. The private
 * ones build gateway requests, unwrap gateway responses, or map HIS items and local records into
 * view objects.
 */
@Service
public class ScheduleServiceImpl implements ScheduleService {

    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);

    /**
     * Client for the HIS gateway. Its getSchedule and getDeptDoctorInfo calls are the remote calls
     * this class makes, and each response is checked for null, for a code other than "1", for null
     * data and for an empty item list before use.
     */
    @Autowired
    private ScheduleApi scheduleApi;

    /**
     * Supplies the transactionId of each gateway request; every build...Req call draws one new id.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Answers the appointment counts shown for the viewed doctor and for each recommended doctor.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Reads the recommended doctors for a doctor page and the locally stored schedule records
     * selected by a GetScheduleDTO.
     */
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    /**
     * Reads the per-slot detail rows of a local schedule, keyed by HIS schedule id and organ code.
     */
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    /**
     * Source of the organ code that every built gateway request carries, whatever the caller's
     * request holds.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;

    /**
     * Lists the experts of a department. When that list is not empty, it narrows both the
     * department listing and the availability check to those doctors.
     */
    @Autowired
    private TExpertNationalMapper tExpertNationalMapper;

    /**
     * Runs the QueryWrapper list queries against doctor information for portrait, speciality,
     * profile and sort order.
     */
    @Autowired
    private DoctorInformationService doctorInformationService;

    /**
     * Read in full by getHospitalAreaCode to map a department code to its hospital area.
     */
    @Autowired
    private DeptRecordMapper deptRecordMapper;

    /**
     * Used for the single-row lookup that resolves the in-hospital department code in
     * getDoctorScheduleCourtyard.
     */
    @Autowired
    private DoctorInformationMapper doctorInformationMapper;

    private final static String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private String GENERAL_HOSPITAL_AREA = "1000";        // 默认院区代码：总院

    private String WEST_YARD = "1001";                    // 默认院区代码：西院

    public static int defaultDay = 7;


    /**
     * Builds the department listing for the request's range. It makes one gateway call, groups the
     * items per doctor, applies the optional expert filter, builds one GetScheduleVoRes per doctor
     * with its sorted slots, sets hospital area codes from the department records, and finally
     * sorts the doctors. Here, unlike the per-day helpers, no response, a code other than "1",
     * null data or an empty item list all raise ScheduleException.
     */
    @Override
    public List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        List<GetScheduleVoRes> getScheduleVoResList = new ArrayList<>();
        // Department 1033 may only be listed for today or tomorrow. For example, a start date two
        // days ahead returns an empty list before the expert query or any gateway call runs.
        String lyyDeptCode = "1033";
        if (lyyDeptCode.equals(getScheduleVoReq.getDeptCode())) {
            // 获取到当前时间
            String theDay = DateUtils.getCurrentDateSimpleToString();
            // 获取到当前日期的下一天
            String nextDay = DateUtils.getNextDayToString(theDay);
            // 若不为相应时间，直接返回列表
            if (!theDay.equals(getScheduleVoReq.getStartDate()) && !nextDay.equals(getScheduleVoReq.getStartDate())) {
                return getScheduleVoResList;
            }
        }

        // 根据院内科室code以及一级科室code查询京津专家
        List<ExpertNationalEntity> expertNationalEntityList = tExpertNationalMapper.selectByDeptCode(getScheduleVoReq.getFirstDeptCode(), getScheduleVoReq.getDeptCode());

        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(getScheduleVoReq);
        log.info("实时获取当日排班入参" + JSON.toJSONString(gatewayRequest));
        // One call covers the whole startDate to endDate range exactly as the request gives it.
        // The expert list read just above is applied only after grouping.
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("实时获取排班出参" + JSON.toJSONString(gatewayResponse));
        // Failures propagate to the caller. A non-"1" code and null data throw with the gateway's
        // message; no response and an empty item list throw with fixed messages.
        if (null == gatewayResponse) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new ScheduleException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new ScheduleException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new ScheduleException(gatewayResponse.getMsg());
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems()) ) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new ScheduleException("暂无排班信息");
        }

        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();

        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            return new ArrayList<>();
        }
        // Items are grouped by docCode into a LinkedHashMap, so doctors keep the order in which
        // their first item appears in the gateway answer. Within each group the items keep their
        // original order.
        log.info("过滤过时的号源之后：" + scheduleResItemsList);
        //根据doccode分组
        Map<String, List<GetScheduleResItems>> getScheduleResItemMap
                = scheduleResItemsList.stream().collect(Collectors.groupingBy(
                GetScheduleResItems::getDocCode,
                LinkedHashMap::new,
                Collectors.toList()));
        log.info("查询京津专家返回值为：" + expertNationalEntityList);
        // A non-empty expert list rebuilds the map with only the listed experts that have items,
        // in expert-list order. For example, experts [A, C] with items for A and B leave only A.
        // If no listed expert has items, the result is an empty list, not an exception. An empty
        // expert list keeps every doctor.
        if (! CollectionUtils.isEmpty(expertNationalEntityList)){
            Map<String, List<GetScheduleResItems>> getScheduleResItemNewMap = new LinkedHashMap<>();
            for (ExpertNationalEntity expertNationalEntity: expertNationalEntityList) {
                // 获取医生排班列表
                List<GetScheduleResItems> getScheduleResItems = getScheduleResItemMap.get(expertNationalEntity.getDocCode());
                if (!CollectionUtils.isEmpty(getScheduleResItems)){
                    // A docCode listed twice among the experts is put twice with the same value,
                    // and the LinkedHashMap keeps its first position.
                    getScheduleResItemNewMap.put(expertNationalEntity.getDocCode(), getScheduleResItemMap.get(expertNationalEntity.getDocCode()));
                }
            }
            log.info("过滤京津专家未赋值前：" + JSON.toJSONString(getScheduleResItemNewMap));
            getScheduleResItemMap = getScheduleResItemNewMap;
        }
        //过滤京津专
        log.info("过滤京津专赋值后前：" + JSON.toJSONString(getScheduleResItemMap));
        log.info("根据doccode分组之后：" + scheduleResItemsList);
        // Effectively-final alias so the lambda below can read the map that was reassigned above.
        Map<String, List<GetScheduleResItems>> finalGetScheduleResItemMap = getScheduleResItemMap;
        getScheduleResItemMap.keySet().forEach(docCode -> {
            //封装出参数据
            GetScheduleResItems getScheduleResItems = finalGetScheduleResItemMap.get(docCode).get(0);
            // Each doctor costs one doctor-information query inside buildGetScheduleVoResVo.
            GetScheduleVoRes getScheduleVoRes = buildGetScheduleVoResVo(getScheduleResItems);
            //封装出排班date时间段 中list数据
            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = finalGetScheduleResItemMap.get(docCode).stream().map(scheduleResItem -> buildScheduleBaseInfoVo(scheduleResItem)).collect(Collectors.toList());
            // A doctor's slots are ordered by the natural ordering of admTimeRange. A null range
            // would make this comparator throw.
            scheduleBaseInfoVoList.sort(Comparator.comparing(ScheduleBaseInfoVo::getAdmTimeRange));
            getScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
            getScheduleVoResList.add(getScheduleVoRes);

        });

        // 根据科室获取院区code
        log.info("开始获取院区code - > {}",JSON.toJSONString(getScheduleVoResList,SerializerFeature.WriteMapNullValue));
        // Replaces the hospitalAreaCode copied from the gateway item with the one recorded for the
        // doctor's locCode, or with "1000" when no department matches.
        List<GetScheduleVoRes> hospitalAreaAddress = getHospitalAreaCode(getScheduleVoResList);

        List<GetScheduleVoRes> collect = hospitalAreaAddress.stream().map(item -> {
            // Sort 0 is the default set by buildGetScheduleVoResVo for doctors without a local
            // record, and a stored 0 looks the same. Both become 100 before the ordering below.
            if (item.getSort() ==0) {
                item.setSort(100);
            }
            return item;
        }).collect(Collectors.toList());

        // The order comes from GetScheduleVoRes's own Comparable implementation and is applied in
        // place to the mapped list.
        Collections.sort(collect);
        return collect;
    }

    /**
     * 根据locCode查询院区code
     *
     * @param scheduleVoResList
     * @return
     */
    public List<GetScheduleVoRes> getHospitalAreaCode(List<GetScheduleVoRes> scheduleVoResList) {
        // All department records are read once per call and scanned once per entry, so the work
        // grows with the number of entries times the number of departments.
        List<DeptRecordEntity> deptRecordEntities = deptRecordMapper.selectAll();
        List<GetScheduleVoRes> collect = scheduleVoResList.stream().map(p -> {
            // A record matches when its deptCode equals the entry's locCode. When several match,
            // the first in selectAll order supplies the area code.
            List<DeptRecordEntity> collect1 = deptRecordEntities.stream().filter(d -> d.getDeptCode().equals(p.getLocCode())).collect(Collectors.toList());
            log.info("根据二级code 筛选出来的院区 - > {}",JSON.toJSONString(collect1,SerializerFeature.WriteMapNullValue));
            // With no match, the entry gets area code "1000" instead of keeping the gateway value.
            if (collect1.size() == 0) {
                p.setHospitalAreaCode("1000");
                log.error("获取到二级科室code为空");
                return p;
            }
            p.setHospitalAreaCode(collect1.get(0).getHospitalAreaCode());
            log.info("返回的组装后的对象 - > {}",JSON.toJSONString(p,SerializerFeature.WriteMapNullValue));
            return p;
        }).collect(Collectors.toList());

        // The returned list holds the same entry objects that were passed in, now with their area
        // codes set.
        return collect;
    }

    /**
     * 封装科室下的所有医生对象
     *
     * @param scheduleResItem
     * @return
     */
    private GetScheduleVoRes buildGetScheduleVoResVo(GetScheduleResItems scheduleResItem) {
        // Looks the doctor up by both docCode and locCode, so a doctor recorded only under another
        // department counts as not maintained. The query runs outside the try block, so a database
        // error propagates. An error while copying fields is only logged, and the partly filled
        // object is returned.
        GetScheduleVoRes getScheduleVoRes = null;
        QueryWrapper<DoctorInformationEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("doc_code", scheduleResItem.getDocCode());
        queryWrapper.eq("dept_code", scheduleResItem.getLocCode());
        List<DoctorInformationEntity> list = doctorInformationService.list(queryWrapper);
        try {
            getScheduleVoRes = new GetScheduleVoRes();
            getScheduleVoRes.setDocCode(scheduleResItem.getDocCode());
            getScheduleVoRes.setDocName(scheduleResItem.getDocName());
            getScheduleVoRes.setHospitalArea(scheduleResItem.getHospitalArea());
            getScheduleVoRes.setHospitalAreaCode(scheduleResItem.getHospitalAreaCode());
            getScheduleVoRes.setLocCode(scheduleResItem.getLocCode());
            getScheduleVoRes.setLocName(scheduleResItem.getLocName());
            getScheduleVoRes.setRegTitleCode(scheduleResItem.getRegTitleCode());
            getScheduleVoRes.setRegTitleName(scheduleResItem.getRegTitleName());
            // Placeholder sort that getSchedule later turns into 100 unless a local record
            // overrides it below.
            getScheduleVoRes.setSort(0);

            // 查询当前医生是否在系统里无法查询到
            if (list.size() == 0){
                log.info("当前科室下的医生暂未在系统中维护 暂无医生头像 简介");
                return getScheduleVoRes;
            }else {
                // When several rows match, the first one supplies portrait, speciality, profile
                // and sort.
                getScheduleVoRes.setDoctorHeadPortrait(list.get(0).getDoctorPortraitAddress());
                getScheduleVoRes.setDoctorSpeciality(list.get(0).getAreasExpertise());
                getScheduleVoRes.setProfile(list.get(0).getDoctorProfile());
                // 将医生集合的排序 赋值给自身排序
                getScheduleVoRes.setSort(list.get(0).getSort());
            }
        } catch (Exception e) {
            log.error("组装医生数据出现异常 异常信息为 - > {}", e.getMessage());
        }


        return getScheduleVoRes;
    }

    /**
     * Builds one doctor's page. It makes one gateway call per day, normalizes the dates, takes the
     * header fields from the first item, drops today's past slots, groups the days in date order,
     * and adds the local profile, the appointment count and the recommended doctors. The caller's
     * request is changed in place: after the loop its start and end dates hold the last day
     * queried.
     */
    @Override
    public GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq getDoctorScheduleVoReq) throws ScheduleException {
        //当前日期
        String theDay = DateUtils.getCurrentDateSimpleToString();
        List<GetScheduleResItems> scheduleResItemsList = new ArrayList<>();
        //天数
        int defauDay = 7;
        //科室1033只查询两天的排班
        String lyyDeptCode = "1033";
        // Department 1033 is queried for 2 days and any other for 7, with day 0 being today.
        if (lyyDeptCode.equals(getDoctorScheduleVoReq.getDeptCode())) {
            defauDay = 2;
        }
        // Each pass sends a single-day range. getDocSchedule turns every gateway failure into an
        // empty list, so a failed day is skipped silently. ScheduleException is raised below only
        // when no day returned any item.
        for (int i = 0; i < defauDay; i++) {
            //查询开始日期
            getDoctorScheduleVoReq.setStartDate(theDay);

            //查询结束日期
            getDoctorScheduleVoReq.setEndDate(theDay);
            GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetDoctorScheduleGatewayReq(getDoctorScheduleVoReq);
            List<GetScheduleResItems> itemsList = getDocSchedule(gatewayRequest);
            // The date advances before the emptiness check, so an empty day still moves the window
            // forward.
            theDay = DateUtils.getNextDayToString(theDay);
            if (!CollectionUtils.isEmpty(itemsList)) {
                scheduleResItemsList.addAll(itemsList);
            }
        }

        //统一就诊日期格式
        scheduleResItemsList = scheduleResItemsList.stream().map(getScheduleResItems -> {
            // Rewrites each item's admDate through DateUtils, so the today check and the grouping
            // below compare one text form. The items themselves are modified.
            getScheduleResItems.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate())));
            return getScheduleResItems;
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new ScheduleException("暂无排班信息");
        }

        GetDoctorScheduleVoRes getDoctorScheduleVoRes = new GetDoctorScheduleVoRes();
        //return体第一层数据封装
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        // Header fields come from the first collected item, which belongs to the earliest day that
        // returned items. deptCode comes from the request instead of the item.
        getDoctorScheduleVoRes.setDocCode(getScheduleResItem.getDocCode());
        getDoctorScheduleVoRes.setDocName(getScheduleResItem.getDocName());
        getDoctorScheduleVoRes.setRegTitleCode(getScheduleResItem.getRegTitleCode());
        getDoctorScheduleVoRes.setRegTitleName(getScheduleResItem.getRegTitleName());
        getDoctorScheduleVoRes.setDeptCode(getDoctorScheduleVoReq.getDeptCode());
        getDoctorScheduleVoRes.setDeptName(getScheduleResItem.getLocName());
        getDoctorScheduleVoRes.setHospitalName(getScheduleResItem.getHospitalArea());
        //去除当天已过时的上午、下午排班
        List<GetScheduleResItems> getScheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> {
            // Matches only when the normalized date has the same text as LocalDate.toString(), the
            // ISO yyyy-MM-dd form. At 13:00, for example, hour 13 drops today's morning slots and
            // keeps the afternoon ones. From 17:00 both are dropped. Slots on other days are never
            // filtered.
            if (getScheduleResItems.getAdmDate().equals(LocalDate.now().toString())) {
                Integer hours = LocalDateTime.now().getHour();
                //班次时间段
                if (hours >= 12 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(AdmTimeRangeEnum.MORNING.getValue()))) {
                    return false;
                }
                //班次时间段
                if (hours >= 17 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(AdmTimeRangeEnum.AFTERNOON.getValue()))) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());

        //循环体第一层数据封装
        Map<String, List<GetScheduleResItems>> getScheduleResItemsMap = getScheduleResItemsList.stream().collect(Collectors.groupingBy(GetScheduleResItems::getAdmDate));
        // groupingBy yields an unordered HashMap, so the dates are copied out and sorted as text,
        // which equals date order for a fixed-width form such as yyyy-MM-dd. If the filter removed
        // every item, the day list stays empty and no exception is raised.
        List<DayDoctorScheduleVo> dayDoctorScheduleVoList = new ArrayList<>();
        List<String> admDateList = getScheduleResItemsMap.keySet().stream().map(amdDate ->
                amdDate).collect(Collectors.toList());
        admDateList.sort(Comparator.comparing(admDate -> admDate));
        admDateList.forEach(amdDate -> {
            DayDoctorScheduleVo dayDoctorScheduleVo = new DayDoctorScheduleVo();
            List<GetScheduleResItems> getScheduleResItems = getScheduleResItemsMap.get(amdDate);
            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = getScheduleResItems.stream().map(getScheduleRes ->
                    buildScheduleBaseInfoVo(getScheduleRes)).collect(Collectors.toList());
            // Within a day the slots are ordered by admTimeRange, as in getSchedule.
            scheduleBaseInfoVoList.sort(Comparator.comparing(ScheduleBaseInfoVo::getAdmTimeRange));
            dayDoctorScheduleVo.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
            dayDoctorScheduleVoList.add(dayDoctorScheduleVo);
        });
        getDoctorScheduleVoRes.setDayDoctorScheduleVoList(dayDoctorScheduleVoList);

        //查询医生基本信息
        List<DoctorBaseInfoListDTO> doctorBaseInfoDTOList = getDoctorInfoList(getDoctorScheduleVoReq.getOrganId(),
                new ArrayList<String>() {{
                    this.add(getScheduleResItem.getDocCode());
                }});
        // Profile data is filled in only when the doctor has a status "1" record at the request's
        // organId. That record then also replaces the docCode and docName taken from the gateway,
        // and the score is a fixed 5.0.
        if (!CollectionUtils.isEmpty(doctorBaseInfoDTOList)) {
            getDoctorScheduleVoRes.setDoctorHeadPortrait(doctorBaseInfoDTOList.get(0).getHeadPortrait());
            getDoctorScheduleVoRes.setDoctorSpeciality(doctorBaseInfoDTOList.get(0).getSpeciality());
            getDoctorScheduleVoRes.setDoctorIntroduce(doctorBaseInfoDTOList.get(0).getProfile());
            getDoctorScheduleVoRes.setDocCode(doctorBaseInfoDTOList.get(0).getDocCode());
            getDoctorScheduleVoRes.setDocName(doctorBaseInfoDTOList.get(0).getDocName());
            getDoctorScheduleVoRes.setDoctorScore(5.0);
            getDoctorScheduleVoRes.setCommentOfDoctorRes(null);
        }
        // Counts by the request's doctorCode and organCode, not by the docCode the gateway
        // returned.
        Integer appointmentCount = appointmentRecordMapper.selectDoctorAppointmentCount(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getOrganCode());
        getDoctorScheduleVoRes.setAppointmentCount(appointmentCount);

        //爆款医生 查询推荐医生
        List<ScheduleRecordEntity> scheduleRecordEntityList = scheduleRecordMapper.selectRecommendedDoctor(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getDeptCode(), getDoctorScheduleVoReq.getOrganCode());
        // Recommended doctors come from schedule records for the request's doctor, department and
        // organ. Their profiles are fetched in one query, while appointment counts are queried
        // once per recommended doctor.
        if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
            List<String> doctorCodeList = scheduleRecordEntityList.stream().map(ScheduleRecordEntity::getDocCode).collect(Collectors.toList());
            //查询推荐医生信息
            List<DoctorBaseInfoListDTO> doctorInfoList = getDoctorInfoList(getDoctorScheduleVoReq.getOrganId(), doctorCodeList);
            Map<String, DoctorBaseInfoListDTO> doctorBaseInfoDTOMap
                    = doctorInfoList.stream().collect(Collectors.toMap(doctorBaseInfo -> doctorBaseInfo.getEmplCode(),
                    doctorBaseInfoDTO -> doctorBaseInfoDTO, (first, second) -> first));
            if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
                List<RecommendedDoctorInfoVo> recommendedDoctorInfoVoList = scheduleRecordEntityList.stream().map(scheduleRecordEntity -> {
                    RecommendedDoctorInfoVo recommendedDoctorInfoVo = new RecommendedDoctorInfoVo();
                    recommendedDoctorInfoVo.setDeptCode(scheduleRecordEntity.getDeptCode());
                    recommendedDoctorInfoVo.setDeptName(scheduleRecordEntity.getDeptName());
                    recommendedDoctorInfoVo.setDoctorCode(scheduleRecordEntity.getDocCode());
                    recommendedDoctorInfoVo.setDoctorName(scheduleRecordEntity.getDocName());
                    recommendedDoctorInfoVo.setRegTitleName(scheduleRecordEntity.getRegTitelName());
                    //医生的具体信息
                    DoctorBaseInfoListDTO doctorBaseInfo = doctorBaseInfoDTOMap.get(scheduleRecordEntity.getDocCode());
                    // A recommended doctor without an active local record still appears, with
                    // portrait, speciality, gender and score left unset.
                    if (null != doctorBaseInfo) {
                        recommendedDoctorInfoVo.setDoctorHeadPortrait(doctorBaseInfo.getHeadPortrait());//医生头像
                        recommendedDoctorInfoVo.setDoctorSpeciality(doctorBaseInfo.getSpeciality()); //擅长
                        recommendedDoctorInfoVo.setDoctorGender(String.valueOf(doctorBaseInfo.getGender())); //性别
                        recommendedDoctorInfoVo.setDoctorScore(new Double(5)); //评分
                    }
                    // Uses the record's own hospitalCode as the organ code for the count.
                    Integer count = appointmentRecordMapper.selectDoctorAppointmentCount(scheduleRecordEntity.getDocCode(), scheduleRecordEntity.getHospitalCode());
                    recommendedDoctorInfoVo.setAppointmentCount(count); //预约单量
                    return recommendedDoctorInfoVo;
                }).collect(Collectors.toList());
                getDoctorScheduleVoRes.setRecommendedDoctorInfoVoList(recommendedDoctorInfoVoList);
            }
        }
        return getDoctorScheduleVoRes;
    }

    /**
     * Follows the same per-day flow as getDoctorSchedule, after first resolving the department.
     * The request's department name, doctor code and hospital name are matched against doctor
     * information. The in-hospital dept code found there replaces the request's deptCode before
     * the 1033 check and before every gateway call.
     */
    @Override
    public GetDoctorScheduleVoRes getDoctorScheduleCourtyard(GetDoctorScheduleVoReq getDoctorScheduleVoReq) throws ScheduleException {
        log.info("getDoctorScheduleCourtyard入参->{}", JSON.toJSONString(getDoctorScheduleVoReq));

        QueryWrapper<DoctorInformationEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("dept_name",getDoctorScheduleVoReq.getDeptName());
        queryWrapper.eq("doc_code",getDoctorScheduleVoReq.getDoctorCode());
        queryWrapper.eq("affiliated_hospital",getDoctorScheduleVoReq.getHospitalName());
        // selectOne expects at most one matching row; MyBatis raises an error when several rows
        // match.
        DoctorInformationEntity doctorInformationEntity = doctorInformationMapper.selectOne(queryWrapper);
        log.info("getDoctorScheduleCourtyard查询到的对象为->{}", JSON.toJSONString(doctorInformationEntity));
        // Hutool's BeanUtil.isEmpty is true for null and for an entity whose fields are all null.
        // In either case an empty response is returned instead of an exception.
        if (BeanUtil.isEmpty(doctorInformationEntity)){
            return new GetDoctorScheduleVoRes();
        }else {
            // 获取到院内的科室code
            getDoctorScheduleVoReq.setDeptCode(doctorInformationEntity.getDeptCode());
        }

        //当前日期
        String theDay = DateUtils.getCurrentDateSimpleToString();
        List<GetScheduleResItems> scheduleResItemsList = new ArrayList<>();
        //天数
        int defauDay = 7;
        //科室1033只查询两天的排班
        String lyyDeptCode = "1033";
        // The two-day limit for 1033 now applies to the resolved department code, not to the one
        // the caller sent.
        if (lyyDeptCode.equals(getDoctorScheduleVoReq.getDeptCode())) {
            defauDay = 2;
        }
        // Single-day gateway calls as in getDoctorSchedule, overwriting the request's start and
        // end dates on each pass. A failed day again contributes nothing.
        for (int i = 0; i < defauDay; i++) {
            //查询开始日期
            getDoctorScheduleVoReq.setStartDate(theDay);

            //查询结束日期
            getDoctorScheduleVoReq.setEndDate(theDay);
            GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetDoctorScheduleGatewayReq(getDoctorScheduleVoReq);
            List<GetScheduleResItems> itemsList = getDocSchedule(gatewayRequest);
            theDay = DateUtils.getNextDayToString(theDay);
            if (!CollectionUtils.isEmpty(itemsList)) {
                scheduleResItemsList.addAll(itemsList);
            }
        }

        //统一就诊日期格式
        scheduleResItemsList = scheduleResItemsList.stream().map(getScheduleResItems -> {
            getScheduleResItems.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate())));
            return getScheduleResItems;
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new ScheduleException("暂无排班信息");
        }

        GetDoctorScheduleVoRes getDoctorScheduleVoRes = new GetDoctorScheduleVoRes();
        //return体第一层数据封装
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        // Header fields again come from the earliest collected item, with deptCode taken from the
        // resolved request value.
        getDoctorScheduleVoRes.setDocCode(getScheduleResItem.getDocCode());
        getDoctorScheduleVoRes.setDocName(getScheduleResItem.getDocName());
        getDoctorScheduleVoRes.setRegTitleCode(getScheduleResItem.getRegTitleCode());
        getDoctorScheduleVoRes.setRegTitleName(getScheduleResItem.getRegTitleName());
        getDoctorScheduleVoRes.setDeptCode(getDoctorScheduleVoReq.getDeptCode());
        getDoctorScheduleVoRes.setDeptName(getScheduleResItem.getLocName());
        getDoctorScheduleVoRes.setHospitalName(getScheduleResItem.getHospitalArea());
        //去除当天已过时的上午、下午排班
        List<GetScheduleResItems> getScheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> {
            // Today's past half-days are removed by the same cut-offs: morning from hour 12,
            // afternoon from hour 17.
            if (getScheduleResItems.getAdmDate().equals(LocalDate.now().toString())) {
                Integer hours = LocalDateTime.now().getHour();
                //班次时间段
                if (hours >= 12 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(AdmTimeRangeEnum.MORNING.getValue()))) {
                    return false;
                }
                //班次时间段
                if (hours >= 17 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(AdmTimeRangeEnum.AFTERNOON.getValue()))) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());

        //循环体第一层数据封装
        Map<String, List<GetScheduleResItems>> getScheduleResItemsMap = getScheduleResItemsList.stream().collect(Collectors.groupingBy(GetScheduleResItems::getAdmDate));
        // The dates are sorted as text after grouping, because the grouping map has no order of
        // its own.
        List<DayDoctorScheduleVo> dayDoctorScheduleVoList = new ArrayList<>();
        List<String> admDateList = getScheduleResItemsMap.keySet().stream().map(amdDate ->
                amdDate).collect(Collectors.toList());
        admDateList.sort(Comparator.comparing(admDate -> admDate));
        admDateList.forEach(amdDate -> {
            DayDoctorScheduleVo dayDoctorScheduleVo = new DayDoctorScheduleVo();
            List<GetScheduleResItems> getScheduleResItems = getScheduleResItemsMap.get(amdDate);
            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = getScheduleResItems.stream().map(getScheduleRes ->
                    buildScheduleBaseInfoVo(getScheduleRes)).collect(Collectors.toList());
            scheduleBaseInfoVoList.sort(Comparator.comparing(ScheduleBaseInfoVo::getAdmTimeRange));
            dayDoctorScheduleVo.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
            dayDoctorScheduleVoList.add(dayDoctorScheduleVo);
        });
        getDoctorScheduleVoRes.setDayDoctorScheduleVoList(dayDoctorScheduleVoList);

        //查询医生基本信息
        List<DoctorBaseInfoListDTO> doctorBaseInfoDTOList = getDoctorInfoList(getDoctorScheduleVoReq.getOrganId(),
                new ArrayList<String>() {{
                    this.add(getScheduleResItem.getDocCode());
                }});
        // When an active local record exists, it overrides docCode and docName and sets the fixed
        // score.
        if (!CollectionUtils.isEmpty(doctorBaseInfoDTOList)) {
            getDoctorScheduleVoRes.setDoctorHeadPortrait(doctorBaseInfoDTOList.get(0).getHeadPortrait());
            getDoctorScheduleVoRes.setDoctorSpeciality(doctorBaseInfoDTOList.get(0).getSpeciality());
            getDoctorScheduleVoRes.setDoctorIntroduce(doctorBaseInfoDTOList.get(0).getProfile());
            getDoctorScheduleVoRes.setDocCode(doctorBaseInfoDTOList.get(0).getDocCode());
            getDoctorScheduleVoRes.setDocName(doctorBaseInfoDTOList.get(0).getDocName());
            getDoctorScheduleVoRes.setDoctorScore(5.0);
            getDoctorScheduleVoRes.setCommentOfDoctorRes(null);
        }
        // Counts by the request's doctorCode and organCode.
        Integer appointmentCount = appointmentRecordMapper.selectDoctorAppointmentCount(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getOrganCode());
        getDoctorScheduleVoRes.setAppointmentCount(appointmentCount);

        //爆款医生 查询推荐医生
        List<ScheduleRecordEntity> scheduleRecordEntityList = scheduleRecordMapper.selectRecommendedDoctor(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getDeptCode(), getDoctorScheduleVoReq.getOrganCode());
        if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
            List<String> doctorCodeList = scheduleRecordEntityList.stream().map(ScheduleRecordEntity::getDocCode).collect(Collectors.toList());
            //查询推荐医生信息
            List<DoctorBaseInfoListDTO> doctorInfoList = getDoctorInfoList(getDoctorScheduleVoReq.getOrganId(), doctorCodeList);
            // Keyed by docCode, because emplCode is filled with docCode. For a duplicate code the
            // first entry is kept.
            Map<String, DoctorBaseInfoListDTO> doctorBaseInfoDTOMap
                    = doctorInfoList.stream().collect(Collectors.toMap(doctorBaseInfo -> doctorBaseInfo.getEmplCode(),
                    doctorBaseInfoDTO -> doctorBaseInfoDTO, (first, second) -> first));
            if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
                List<RecommendedDoctorInfoVo> recommendedDoctorInfoVoList = scheduleRecordEntityList.stream().map(scheduleRecordEntity -> {
                    RecommendedDoctorInfoVo recommendedDoctorInfoVo = new RecommendedDoctorInfoVo();
                    recommendedDoctorInfoVo.setDeptCode(scheduleRecordEntity.getDeptCode());
                    recommendedDoctorInfoVo.setDeptName(scheduleRecordEntity.getDeptName());
                    recommendedDoctorInfoVo.setDoctorCode(scheduleRecordEntity.getDocCode());
                    recommendedDoctorInfoVo.setDoctorName(scheduleRecordEntity.getDocName());
                    recommendedDoctorInfoVo.setRegTitleName(scheduleRecordEntity.getRegTitelName());
                    //医生的具体信息
                    DoctorBaseInfoListDTO doctorBaseInfo = doctorBaseInfoDTOMap.get(scheduleRecordEntity.getDocCode());
                    // Recommended doctors without an active local record keep their profile fields
                    // unset.
                    if (null != doctorBaseInfo) {
                        recommendedDoctorInfoVo.setDoctorHeadPortrait(doctorBaseInfo.getHeadPortrait());//医生头像
                        recommendedDoctorInfoVo.setDoctorSpeciality(doctorBaseInfo.getSpeciality()); //擅长
                        recommendedDoctorInfoVo.setDoctorGender(String.valueOf(doctorBaseInfo.getGender())); //性别
                        recommendedDoctorInfoVo.setDoctorScore(new Double(5)); //评分
                    }
                    // Counts per recommended doctor, with that record's hospitalCode as the organ
                    // code.
                    Integer count = appointmentRecordMapper.selectDoctorAppointmentCount(scheduleRecordEntity.getDocCode(), scheduleRecordEntity.getHospitalCode());
                    recommendedDoctorInfoVo.setAppointmentCount(count); //预约单量
                    return recommendedDoctorInfoVo;
                }).collect(Collectors.toList());
                getDoctorScheduleVoRes.setRecommendedDoctorInfoVoList(recommendedDoctorInfoVoList);
            }
        }
        return getDoctorScheduleVoRes;
    }

    /**
     * 根据科室获取后7天的号源状态有/无
     *
     * @param getScheduleVoReq
     * @return
     * @throws ScheduleException
     */
    @Override
    public List<ScheduleStatusResVO> getScheduleStatus(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        // Produces one status entry per day starting today: 7 days, or 2 for department 1033. Each
        // day is a separate single-day gateway call, and the caller's request keeps the last day's
        // dates afterwards.
        String admDate = DateUtils.getCurrentDateSimpleToString();
        List<ScheduleStatusResVO> list = new ArrayList<>();
        //天数
        int defauDay = 7;
        //科室1033只查询两天的排班
        String lyyDeptCode = "1033";
        if (lyyDeptCode.equals(getScheduleVoReq.getDeptCode())) {
            defauDay = 2;
        }
        for (int i = 0; i < defauDay; i++) {
            ScheduleStatusResVO scheduleStatusResVO = new ScheduleStatusResVO();
            getScheduleVoReq.setStartDate(admDate);
            getScheduleVoReq.setEndDate(admDate);
            GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(getScheduleVoReq);
            boolean flag = false;
            // A non-null testing flag selects the plain check, true for any slot with free
            // numbers. Otherwise the check also applies the expert filter and reads the expert
            // table again for each day.
            if (getScheduleVoReq.getTesting() != null) {
                flag = getSchduleStatus(gatewayRequest);
            } else {
                flag = getHsSchduleStatus(gatewayRequest, getScheduleVoReq);
            }
            // Status "1" means at least one bookable slot. "-1" covers no slots, no free numbers
            // and every gateway failure alike.
            if (flag) {
                scheduleStatusResVO.setStatus("1");
            } else {
                scheduleStatusResVO.setStatus("-1");
            }
            scheduleStatusResVO.setAdmDate(admDate);
            // Compared with a fresh reading of the current date, so only the first entry is
            // labelled 今天 unless the date changes during the loop.
            if (admDate.equals(DateUtils.getCurrentDateSimpleToString())) {
                scheduleStatusResVO.setWeek("今天");
            } else {
                scheduleStatusResVO.setWeek(DateUtils.getWeekSimpleChinese(admDate));
            }
            // For a value shaped yyyy-MM-dd, the dashes become dots and the first five characters,
            // year and dot, are dropped, leaving MM.dd.
            scheduleStatusResVO.setViewDate(admDate.replace("-", ".").substring(5));
            list.add(scheduleStatusResVO);
            // 获取以后的时间
            admDate = DateUtils.getNextDayToString(admDate);
        }
        return list;
    }

    /**
     * 根据日期和科室获取医生信息和排班
     *
     * @param param 根据日期和科室获取医生信息和排班
     * @return GetDeptDoctorInfoResItems
     * @throws ScheduleException
     */
    @Override
    public List<GetDeptDoctorInfoResItems> getDeptDoctorInfo(GetDeptDoctorInfoVo param) throws ScheduleException {
        // Starts from getCurrentDateToString rather than the Simple variant used elsewhere and
        // writes each day into the caller's bookingDate. Results for up to 7 days, or 2 for 1033,
        // are concatenated in day order, and failed days contribute nothing.
        String theDay = DateUtils.getCurrentDateToString();
        List<GetDeptDoctorInfoResItems> scheduleResItemsList = new ArrayList<>();
        //天数
        int defauDay = 7;
        //科室1033只查询两天的排班
        String lyyDeptCode = "1033";
        if (lyyDeptCode.equals(param.getDeptCode())) {
            defauDay = 2;
        }
        for (int i = 0; i < defauDay; i++) {
            //查询开始日期
            param.setBookingDate(theDay);
            GatewayRequest<GetDeptDoctorInfoReqVO> gatewayRequest = buildGetDeptDoctorInfoGatewayReq(param);
            // Resolves to the private overload that takes a GatewayRequest and returns an empty
            // list on any gateway failure.
            List<GetDeptDoctorInfoResItems> itemsList = getDeptDoctorInfo(gatewayRequest);
            theDay = DateUtils.getNextDayToString(theDay);
            if (!CollectionUtils.isEmpty(itemsList)) {
                scheduleResItemsList.addAll(itemsList);
            }
        }
        return scheduleResItemsList;
    }

    /**
     * 组装排班时间段数据
     *
     * @param scheduleResItem
     * @return
     */
    private ScheduleBaseInfoVo buildScheduleBaseInfoVo(GetScheduleResItems scheduleResItem) {
        // Both fees must be numeric strings, because new BigDecimal throws for null or non-numeric
        // text and that aborts the whole listing. Example: regFee "10" and diagFee "0.5" give
        // totalFee "10.5" and regFee "10.0", since both pass through doubleValue; diagFee is
        // copied unchanged.
        ScheduleBaseInfoVo scheduleBaseInfoVo = new ScheduleBaseInfoVo();
        //挂号费和诊断费相加
        BigDecimal totalFee = new BigDecimal(scheduleResItem.getRegFee())
                .add(new BigDecimal(scheduleResItem.getDiagFee()));
        scheduleBaseInfoVo.setRegFee(String.valueOf(new BigDecimal(scheduleResItem.getRegFee()).doubleValue()));
        scheduleBaseInfoVo.setDiagFee(scheduleResItem.getDiagFee());
        scheduleBaseInfoVo.setTotalFee(String.valueOf(totalFee.doubleValue()));
        scheduleBaseInfoVo.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(scheduleResItem.getAdmDate())));
        scheduleBaseInfoVo.setAdmTimeRange(scheduleResItem.getAdmTimeRange());
        scheduleBaseInfoVo.setAppStartNo(scheduleResItem.getAppStartNo());
        scheduleBaseInfoVo.setIsTimeArrange(scheduleResItem.getIsTimeArrange());
        scheduleBaseInfoVo.setLocTypeCode(scheduleResItem.getLocTypeCode());
        scheduleBaseInfoVo.setLocTypeName(scheduleResItem.getLocTypeName());
        scheduleBaseInfoVo.setRegAvailable(scheduleResItem.getRegAvailable());
        scheduleBaseInfoVo.setRegTotal(scheduleResItem.getRegTotal());
        scheduleBaseInfoVo.setReplaceScheduleId(scheduleResItem.getReplaceScheduleId());
        scheduleBaseInfoVo.setScheduleId(scheduleResItem.getScheduleId());
        scheduleBaseInfoVo.setScheduleLevelCode(scheduleResItem.getScheduleLevelCode());
        scheduleBaseInfoVo.setScheduleLevelName(scheduleResItem.getScheduleLevelName());
        // Every slot built here carries status "1", whatever the source item's scheduleStatus
        // holds.
        scheduleBaseInfoVo.setScheduleStatus("1");
        scheduleBaseInfoVo.setScheduleType(scheduleResItem.getScheduleType());
        scheduleBaseInfoVo.setAdmDate(scheduleResItem.getAdmDate());
        scheduleBaseInfoVo.setBranchCode(scheduleResItem.getBranchCode());
        String isAppend = scheduleResItem.getIsAppend();
        // StringUtils.isEmpty covers both null and "", and either becomes "0".
        if (StringUtils.isEmpty(isAppend)) {
            isAppend = "0";
        }
        scheduleBaseInfoVo.setIsAppend(isAppend);
        List<TimeArrangeItems> timeArrangeItemsList = scheduleResItem.getTimeArrangeItems();
        // A null or empty list is replaced by a new empty list, so consumers always receive a list
        // object.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            timeArrangeItemsList = new ArrayList<>();
        }
        scheduleBaseInfoVo.setTimeArrangeItems(timeArrangeItemsList);
        return scheduleBaseInfoVo;
    }

    /**
     * 获取医生基本信息（头像）
     *
     * @param organId
     * @param doctorCodeList
     * @return
     * @throws ScheduleException
     */
    private List<DoctorBaseInfoListDTO> getDoctorInfoList(String organId, List<String> doctorCodeList) throws ScheduleException {
        // A null or empty code list returns an empty list without touching the database.
        if (CollectionUtils.isEmpty(doctorCodeList)) {
            return new ArrayList<>();
        }
        log.info("查询医生信息请求参数 doctorCodeList={},organId={}", doctorCodeList, organId);
        QueryWrapper<DoctorInformationEntity> doctorInformationEntityQueryWrapper = new QueryWrapper<>();
        // Matches any listed code at the given organ whose status is "1". Result order follows the
        // database, not doctorCodeList, and codes without an active record are simply absent.
        doctorInformationEntityQueryWrapper.in("doc_code", doctorCodeList);
        doctorInformationEntityQueryWrapper.eq("hospital_code", organId);
        doctorInformationEntityQueryWrapper.eq("status", "1");
        List<DoctorInformationEntity> list = doctorInformationService.list(doctorInformationEntityQueryWrapper);
        log.info("医生基础信息{}", JSON.toJSONString(list, SerializerFeature.WriteMapNullValue));
        List<DoctorBaseInfoListDTO> doctorBaseInfoDTOList = new ArrayList<>();
        for (DoctorInformationEntity doctorInformationEntity : list) {
            DoctorBaseInfoListDTO doctorInfoListDTO = new DoctorBaseInfoListDTO();
            doctorInfoListDTO.setHeadPortrait(doctorInformationEntity.getDoctorPortraitAddress());
            doctorInfoListDTO.setDocName(doctorInformationEntity.getDocName());
            doctorInfoListDTO.setDocCode(doctorInformationEntity.getDocCode());
            // id and emplCode both carry the docCode, and the recommended-doctor maps look entries
            // up by that emplCode.
            doctorInfoListDTO.setId(doctorInformationEntity.getDocCode());
            doctorInfoListDTO.setEmplCode(doctorInformationEntity.getDocCode());
            doctorInfoListDTO.setOrganId(doctorInformationEntity.getHospitalCode());
            doctorInfoListDTO.setProfile(doctorInformationEntity.getDoctorProfile());
            doctorInfoListDTO.setSpeciality(doctorInformationEntity.getAreasExpertise());
            doctorInfoListDTO.setSort(doctorInformationEntity.getSort());
            doctorBaseInfoDTOList.add(doctorInfoListDTO);
        }
        if (doctorBaseInfoDTOList == null) {
            return new ArrayList<>();
        }
        return doctorBaseInfoDTOList;
    }


    /**
     * 获取排班基本信息RM
     *
     * @param getScheduleVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(GetScheduleVoReq getScheduleVoReq) {
        // Copies the request's date range, deptCode (as locCode) and scheduleCode into the body.
        // Unlike the doctor variant, no docCode is set.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getScheduleVoReq.getEndDate());
        getScheduleReqVO.setLocCode(getScheduleVoReq.getDeptCode());
        getScheduleReqVO.setScheduleCode(getScheduleVoReq.getScheduleCode());
        gatewayRequest.setBody(getScheduleReqVO);
        // The channel name fills both channel and channelName.
        gatewayRequest.setChannelName(getScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getScheduleVoReq.getChannelName());
        // The organ code comes from configuration, not from the caller.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("getSchedule");
        // A new Snowflake id per built request, so each pass of the day loops gets its own
        // transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 获取医生排班并获取状态
     *
     * @param getDoctorScheduleVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildGetDoctorScheduleGatewayReq(GetDoctorScheduleVoReq getDoctorScheduleVoReq) {
        // Same envelope and keyword as buildGetScheduleGatewayReq, but the body also carries
        // docCode. getDocSchedule filters the answer by exactly this value.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getDoctorScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getDoctorScheduleVoReq.getEndDate());
        getScheduleReqVO.setLocCode(getDoctorScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getDoctorScheduleVoReq.getDoctorCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("getSchedule");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * 获取科室医生信息
     *
     * @param getDoctorScheduleVoReq
     * @return
     */
    private GatewayRequest<GetDeptDoctorInfoReqVO> buildGetDeptDoctorInfoGatewayReq(GetDeptDoctorInfoVo getDoctorScheduleVoReq) {
        // The body carries booking date, department and noon code, and the envelope keyword is
        // getSchedule, as for the schedule requests. No docCode is set here. The filter in the
        // private getDeptDoctorInfo keeps every item while that field is null.
        GatewayRequest<GetDeptDoctorInfoReqVO> gatewayRequest = new GatewayRequest<>();
        GetDeptDoctorInfoReqVO getScheduleReqVO = new GetDeptDoctorInfoReqVO();
        getScheduleReqVO.setBookingDate(getDoctorScheduleVoReq.getBookingDate());
        getScheduleReqVO.setDeptCode(getDoctorScheduleVoReq.getDeptCode());
        getScheduleReqVO.setNoonCode(getDoctorScheduleVoReq.getNoonCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("getSchedule");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 查询医生一天排班
     *
     * @param getDoctorScheduleVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildDaySchduleReq(GetDoctorScheduleVoReq getDoctorScheduleVoReq) {
        // The start date serves as both begin and end, so the body spans a single day. The keyword
        // is getDaySchedule instead of getSchedule.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getDoctorScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getDoctorScheduleVoReq.getStartDate());
        getScheduleReqVO.setLocCode(getDoctorScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getDoctorScheduleVoReq.getDoctorCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("getDaySchedule");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * 组装his排班对象
     *
     * @param scheduleRecordEntity
     * @param timeArrangeItemsList
     * @return
     */
    private GetScheduleResItems buildGetScheduleResItems(ScheduleRecordEntity scheduleRecordEntity, List<TimeArrangeItems> timeArrangeItemsList) {
        // Maps a locally stored schedule record into the gateway item shape that the view builders
        // consume. scheduleRange, regFee, status and diagFee are converted with toString and must
        // be non-null. A null startNo becomes the text "null" through String.valueOf.
        GetScheduleResItems scheduleResItems = new GetScheduleResItems();
        scheduleResItems.setScheduleId(scheduleRecordEntity.getScheduleHisId());
        scheduleResItems.setScheduleType(scheduleRecordEntity.getScheduleType());
        // The schedule date is written as yyyy-MM-dd text, the form the date grouping and sorting
        // rely on.
        scheduleResItems.setAdmDate(DateUtils.dateToString(scheduleRecordEntity.getScheduleDate(), "yyyy-MM-dd"));
        scheduleResItems.setAdmTimeRange(scheduleRecordEntity.getScheduleRange().toString());
        scheduleResItems.setHospitalArea(scheduleRecordEntity.getHospitalAreaName());
        scheduleResItems.setHospitalAreaCode(scheduleRecordEntity.getHospitalArea());
        scheduleResItems.setDocCode(scheduleRecordEntity.getDocCode());
        scheduleResItems.setDocName(scheduleRecordEntity.getDocName());
        scheduleResItems.setLocCode(scheduleRecordEntity.getDeptCode());
        scheduleResItems.setLocName(scheduleRecordEntity.getDeptName());
        scheduleResItems.setRegFee(scheduleRecordEntity.getRegFee().toString());
        scheduleResItems.setRegTitleCode(scheduleRecordEntity.getRegTitelCode());
        scheduleResItems.setRegTitleName(scheduleRecordEntity.getRegTitelName());
        scheduleResItems.setScheduleLevelCode(scheduleRecordEntity.getScheduleLevelCode());
        scheduleResItems.setScheduleLevelName(scheduleRecordEntity.getScheduleLevel());
        scheduleResItems.setLocTypeCode(scheduleRecordEntity.getDeptCategoryCode());
        scheduleResItems.setLocTypeName(scheduleRecordEntity.getDeptCategoryName());
        scheduleResItems.setAdmLocation(scheduleRecordEntity.getAdmLocation());
        scheduleResItems.setRegAvailable(scheduleRecordEntity.getAvailableCount());
        scheduleResItems.setRegTotal(scheduleRecordEntity.getTotalCount());
        scheduleResItems.setAppStartNo(String.valueOf(scheduleRecordEntity.getStartNo()));
        scheduleResItems.setScheduleStatus(scheduleRecordEntity.getStatus().toString());
        scheduleResItems.setReplaceScheduleId(scheduleRecordEntity.getReplaceScheduleHisId());
        scheduleResItems.setIsTimeArrange(scheduleRecordEntity.getIsPrecise());
        scheduleResItems.setDiagFee(scheduleRecordEntity.getDiagFee().toString());
        scheduleResItems.setTimeArrangeItems(timeArrangeItemsList);
        return scheduleResItems;
    }

    /**
     * 组装hisTimeItemArray集合
     *
     * @param scheduleDetailRecordList
     * @return
     */
    private List<TimeArrangeItems> buildTimeArrangeItems(List<ScheduleDetailRecordEntity> scheduleDetailRecordList) {
        // Produces one TimeArrangeItems per detail row, in the order the mapper returned them,
        // with the HIS time-arrange id as timeArrangeId. An empty input gives an empty list.
        List<TimeArrangeItems> timeArrangeItemList = scheduleDetailRecordList.stream().map(scheduleDetailRecordEntity -> {
            TimeArrangeItems getTimeArrangeItems = new TimeArrangeItems();
            getTimeArrangeItems.setStartNo(scheduleDetailRecordEntity.getStartNo());
            getTimeArrangeItems.setEndNo(scheduleDetailRecordEntity.getEndNo());
            getTimeArrangeItems.setStartTime(scheduleDetailRecordEntity.getStartTime());
            getTimeArrangeItems.setEndTime(scheduleDetailRecordEntity.getEndTime());
            getTimeArrangeItems.setTimeArrangeId(scheduleDetailRecordEntity.getHisTimeArrangeId());
            getTimeArrangeItems.setBookedNos(scheduleDetailRecordEntity.getBookedNos());
            return getTimeArrangeItems;
        }).collect(Collectors.toList());
        return timeArrangeItemList;
    }

    /**
     * 根据hisAPi封装对象获取排班
     *
     * @param getScheduleDTO
     * @return
     */
    private List<ScheduleRecordEntity> getScheduleByScheduleDTO(GetScheduleDTO getScheduleDTO) {
        // Direct delegate to the mapper. The zero-fee filter is applied afterwards by
        // getScheduleResItemsList.
        return scheduleRecordMapper.selectByGetScheduleDTO(getScheduleDTO);
    }


    /**
     * 查询排班详情
     *
     * @param hisScheduleId 排班id
     * @param organCode     机构代码
     * @return 排班详情列表
     */
    private List<ScheduleDetailRecordEntity> getScheduleDetailRecord(String hisScheduleId, String organCode) {
        // Detail rows are scoped by both the HIS schedule id and the organ code.
        return scheduleDetailRecordMapper.selectByHisScheduleId(hisScheduleId, organCode);
    }


    /**
     * 查询排班信息，并封装数据
     *
     * @param getScheduleDTO
     * @return
     */
    private List<GetScheduleResItems> getScheduleResItemsList(GetScheduleDTO getScheduleDTO) {
        // Reads local schedule records, drops those whose registration fee is zero, and rebuilds
        // each remaining record as a gateway-style item with its time slots. compareTo treats 0
        // and 0.00 alike, which BigDecimal.equals would not, and regFee must be non-null for the
        // comparison.
        List<ScheduleRecordEntity> recordEntityList = getScheduleByScheduleDTO(getScheduleDTO);
        //过滤挂号费为0的
        List<ScheduleRecordEntity> filterRecordEntityList = recordEntityList.stream()
                .filter(scheduleRecordEntity -> scheduleRecordEntity.getRegFee().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.toList());

        List<GetScheduleResItems> scheduleResItemsList = filterRecordEntityList.stream().map(scheduleRecordEntity -> {
            GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
            // One detail query per kept record, using the record's HIS id and hospital code.
            List<ScheduleDetailRecordEntity> scheduleDetailRecordList = getScheduleDetailRecord(scheduleRecordEntity.getScheduleHisId(), scheduleRecordEntity.getHospitalCode());
            //排班详情
            List<TimeArrangeItems> timeArrangeItems = buildTimeArrangeItems(scheduleDetailRecordList);
            //具体排班
            getScheduleResItems = buildGetScheduleResItems(scheduleRecordEntity, timeArrangeItems);
            return getScheduleResItems;
        }).collect(Collectors.toList());
        log.info("获取排班信息 ：{}", JSON.toJSONString(scheduleResItemsList));
        return scheduleResItemsList;
    }

    /**
     * 查询医生预约排班
     *
     * @param gatewayRequest
     * @return
     */
    private List<GetScheduleResItems> getDocSchedule(GatewayRequest<GetScheduleReqVO> gatewayRequest) {
        // Unlike getSchedule, every failure here (no response, a code other than "1", null data,
        // no items) is logged and turned into an empty list, so the day loops keep going.
        log.info("查询医生预约排班入参" + JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("查询医生预约排班出参" + JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
        if (null == gatewayResponse) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (getScheduleResVO == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常" + gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = getScheduleResVO.getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息" + gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        // Keeps only the requested doctor's items. With docCode X in the body, items for X and Y
        // reduce to those for X. Each item needs a non-null docCode. A body without docCode yields
        // an empty list, because equals(null) is false.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getDocCode().equals(gatewayRequest.getBody().getDocCode())).collect(Collectors.toList());
        log.info("过滤出该医生排班：" + getScheduleResItemsList);
        return getScheduleResItemsList;
    }

    /**
     * 查询科室医生排班列表
     *
     * @param gatewayRequest
     * @return
     */
    private List<GetDeptDoctorInfoResItems> getDeptDoctorInfo(GatewayRequest<GetDeptDoctorInfoReqVO> gatewayRequest) {
        // Same failure handling as getDocSchedule, but against the department-doctor endpoint.
        log.info("查询医生预约排班入参" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<GetDeptDoctorInfoResVO> gatewayResponse = scheduleApi.getDeptDoctorInfo(gatewayRequest);
        log.info("查询医生预约排班出参" + JSON.toJSONString(gatewayResponse));
        if (null == gatewayResponse) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        GetDeptDoctorInfoResVO getScheduleResVO = gatewayResponse.getData();
        if (getScheduleResVO == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常" + gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        List<GetDeptDoctorInfoResItems> getScheduleResItemsList = getScheduleResVO.getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息" + gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        // The doctor filter applies only when the body has a docCode; otherwise every item is
        // kept.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                gatewayRequest.getBody().getDocCode() == null || getScheduleResItems.getDoctorCode().equals(gatewayRequest.getBody().getDocCode())).collect(Collectors.toList());
        log.info("过滤出该医生排班：" + getScheduleResItemsList);
        return getScheduleResItemsList;
    }


    /**
     * 获取排班状态
     *
     * @param gatewayRequest
     * @return boolean
     */
    private boolean getSchduleStatus(GatewayRequest<GetScheduleReqVO> gatewayRequest) {
        // Makes one gateway call and reports whether any slot has free numbers. Any failure or
        // empty answer counts as false.
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);

        if (null == gatewayResponse) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return false;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return false;
        }

        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return false;
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();

        List<GetScheduleResItems> items = getScheduleResVO.getItems();
        if (CollectionUtils.isEmpty(items)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return false;
        }
        //默认返回false  判断其中集合是否有可预约号源,有则返回true
        for (GetScheduleResItems item : items) {
            // Stops at the first slot with regAvailable above 0. Availabilities 0, 0, 3, for
            // example, return true on the third item.
            if (item.getRegAvailable() > 0) {
                return true;
            }
        }

        return false;
    }
   /**
     * 获取排班状态（含京津专家过滤）
     *
     * @param gatewayRequest
     * @param getScheduleVoReq
     * @return boolean
     */
   private boolean getHsSchduleStatus(GatewayRequest<GetScheduleReqVO> gatewayRequest, GetScheduleVoReq getScheduleVoReq) {

       // 根据院内科室code以及一级科室code查询京津专家
       List<ExpertNationalEntity> expertNationalEntityList = tExpertNationalMapper.selectByDeptCode(getScheduleVoReq.getFirstDeptCode(), getScheduleVoReq.getDeptCode());

        // The expert list read just above is fetched on every call, before the gateway request,
        // and is fetched even when the gateway then fails.
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);

        if (null == gatewayResponse) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return false;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return false;
        }

        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return false;
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();

        // A response without an item list reports false before items are grouped by docCode.
        List<GetScheduleResItems> items = getScheduleResVO.getItems();
        if (CollectionUtils.isEmpty(items)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return false;
        }

       // 按医生分组并过滤京津专家
       Map<String, List<GetScheduleResItems>> getScheduleResItemMap
               = items.stream().collect(Collectors.groupingBy(GetScheduleResItems::getDocCode));
       // Same narrowing as getSchedule: with a non-empty expert list, only the listed experts'
       // items count. Example: experts [A] with items for A having 0 free and B having 5 free
       // gives false, because B is ignored.
       if (! CollectionUtils.isEmpty(expertNationalEntityList)){
           Map<String, List<GetScheduleResItems>> getScheduleResItemNewMap = new LinkedHashMap<>();
           for (ExpertNationalEntity expertNationalEntity: expertNationalEntityList) {
               // 获取医生排班列表
               List<GetScheduleResItems> getScheduleResItems = getScheduleResItemMap.get(expertNationalEntity.getDocCode());
               if (!CollectionUtils.isEmpty(getScheduleResItems)){
                   getScheduleResItemNewMap.put(expertNationalEntity.getDocCode(), getScheduleResItemMap.get(expertNationalEntity.getDocCode()));
               }
           }
           log.info("过滤京津专家未赋值前：" + JSON.toJSONString(getScheduleResItemNewMap));
           getScheduleResItemMap = getScheduleResItemNewMap;
       }
       // The map ends up empty when none of the listed experts has items. An empty expert list
       // keeps every doctor, and the non-empty items then keep the map filled.
       if (CollectionUtils.isEmpty(getScheduleResItemMap)) {
           log.error("挂号排班查询 getSchedule -> his无排班信息");
           return false;
       }

        //默认返回false  判断其中集合是否有可预约号源,有则返回true
        for (GetScheduleResItems item : getScheduleResItemMap.values().stream().flatMap(List::stream).collect(Collectors.toList())) {
            // Any remaining slot with regAvailable above 0 marks the day as available.
            if (item.getRegAvailable() > 0) {
                return true;
            }
        }

        return false;
    }
}

/*
 * Answers outpatient schedule queries against the hospital system (HIS) through two transports:
 * `ScheduleClient` calls wrapped in `FrontRequest`/`FrontResponse`, and
 * `GateWayCommonUtil.requestHis` calls wrapped in `GatewayRequest`/`GatewayResponse` and routed by
 * `RouteEnum`. Each public method has a private builder make the request, stamped with a snowflake
 * transaction id and, for gateway calls, the configured organ code. The method then sends it,
 * accepts the reply when its code is "1", and reshapes the rows into view objects. Multi-day views
 * ask for one day at a time over seven days from today, drop slots already past today, group or
 * merge the rows, and add doctor profile and appointment data from `DoctorService`,
 * `GetDoctorInfoUtil` and the mappers. `getDoctorSchedule` throws `ScheduleException` when none of
 * the seven days returns rows; the other HIS failures shown are logged and become empty lists or
 * null.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garretro.api.pojo.base.dto.DoctorBaseInfoDTO;
import com.tormeria.api.ScheduleClient;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.medical.GNAdmTimeRangeEnum;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DeptCategoryRelationMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DeptCategoryRelationEntity;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.vo.DayDoctorScheduleVo;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.RecommendedDoctorInfoVo;
import com.tormeria.wisdommedical.pojo.vo.ScheduleBaseInfoVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.TimeArrangeVoReq;
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.service.ScheduleService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.base.FrontRequest;
import his.pojo.vo.base.FrontResponse;
import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.base.GatewayResponse;
import his.pojo.vo.nucleic.NucleicAcidScheduleRes;
import his.pojo.vo.nucleic.NucleicAcidScheduleVO;
import his.pojo.vo.schedule.GetDeptDoctorInfoReqVO;
import his.pojo.vo.schedule.GetDeptDoctorInfoResVO;
import his.pojo.vo.schedule.GetScheduleReqVO;
import his.pojo.vo.schedule.GetScheduleResVO;
import his.pojo.vo.schedule.TimeArrangeReq;
import his.pojo.vo.schedule.TimeArrangeRes;
import his.pojo.vo.schedule.items.GetDeptDoctorInfoResItems;
import his.pojo.vo.schedule.items.GetScheduleResItems;
import his.pojo.vo.schedule.items.TimeArrangeItems;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton. It keeps no per-request state in fields, but several methods write dates and
 * department codes back into the request object the caller passed in.
 */
@Service
public class ScheduleServiceImpl implements ScheduleService {

    /**
     * Shared logger; every HIS request and response is logged as JSON, with null fields kept on
     * the client paths.
     */
    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);

    /**
     * Source of the transaction ids. Each request gets a fresh `nextId()`, and each gateway call
     * draws one more id as its first argument.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    @Autowired
    private DoctorService doctorService;
    /**
     * Supplies the organ code placed on every `GatewayRequest`, whatever organ code the incoming
     * request carries.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    /**
     * Fetches doctor profiles, either one by id or a batch by id list, for the doctor detail and
     * recommendation sections.
     */
    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;
    /**
     * Client for the `FrontRequest` paths: department doctor info, time-split schedule and nucleic
     * acid schedule.
     */
    @Autowired
    private ScheduleClient scheduleClient;

    /**
     * Looks up related department codes; `getNewDoctorSchedule` fans its HIS queries out over
     * them.
     */
    @Resource
    private DeptCategoryRelationMapper deptCategoryRelationMapper;

    /**
     * Logged when the gateway returns no response object at all.
     */
    private static final String HIS_ERROR = "挂号排班查询 getSchedule -> his请求无响应";
    /**
     * SLF4J template with two placeholders, filled with the gateway error code and message when
     * the reply code is not "1".
     */
    private static final String HIS_QUERY_ERROR = "挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}";
    /**
     * Logged when the reply code is "1" but the data body is null.
     */
    private static final String HIS_SCHEDULE_QUERY_ERROR = "挂号排班查询 getSchedule -> his响应实体异常";
    /**
     * Logged when the body exists but carries no schedule items; `getDoctorSchedule` also logs it
     * before throwing.
     */
    private static final String HIS_SCHEDULE_ERROR = "挂号排班查询 getSchedule -> his无排班信息";
    /**
     * Message of the `ScheduleException` thrown when seven days of queries return no rows for the
     * doctor.
     */
    private static final String NOT_SCHEDULE = "暂无排班信息";
    /**
     * 查询医生排班
     */
    private static final String GET_SCHEDULE = "getSchedule";


    /**
     * Two-step client query. For internet clinics (hl "2") it first fetches the department's
     * doctor list, and then it fetches the time-split schedule. An empty list comes back as soon
     * as either reply code is not "1". `hl` and `startDate` are dereferenced directly, so the
     * request must carry both.
     */
    @Override
    public List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        // Stays null for ordinary clinics. The builder and the assembler use null to mean that no
        // doctor lookup took place.
        FrontResponse<GetDeptDoctorInfoResVO> deptDoctorInfo = null;
        if (getScheduleVoReq.getHl().equals("2")) {
            FrontRequest<GetDeptDoctorInfoReqVO> getDeptDoctorInfoReqVOFrontRequest = buildGetDeptDoctorInfoReqVO(getScheduleVoReq);
            log.info("请求his获取医生排班信息入参->{}", JSON.toJSONString(getDeptDoctorInfoReqVOFrontRequest, SerializerFeature.WriteMapNullValue));
            deptDoctorInfo = scheduleClient.getDeptDoctorInfo(getDeptDoctorInfoReqVOFrontRequest);
            log.info("请求his获取医生排班信息出参->{}", JSON.toJSONString(deptDoctorInfo, SerializerFeature.WriteMapNullValue));
            // "1" is the success code. Any other code, including a null code, ends the query with
            // an empty list and skips the schedule call.
            if (!"1".equals(deptDoctorInfo.getCode())) {
                log.error("获取医生排班信息出错");
                return new ArrayList<>();
            }
        }
        // The doctor list, when fetched, supplies the doctor code for the schedule request, so
        // this call must come after the first one.
        FrontRequest<GetScheduleReqVO> getScheduleReqVOFrontRequest = buildGetScheduleReqVO(getScheduleVoReq, deptDoctorInfo);
        log.info("请求his获取医生分时段排班信息入参->{}", JSON.toJSONString(getScheduleReqVOFrontRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<GetScheduleResVO> schedule = scheduleClient.getSchedule(getScheduleReqVOFrontRequest);
        log.info("请求his获取医生分时段排班信息出参->{}", JSON.toJSONString(schedule, SerializerFeature.WriteMapNullValue));
        if (!"1".equals(schedule.getCode())) {
            log.error("获取医生分时段排班信息出错");
            return new ArrayList<>();
        }
        // Always yields a single-element list. See the assembler for how all rows fold into that
        // one element.
        List<GetScheduleVoRes> getScheduleVoRes = assembleGetScheduleVoResList(schedule, deptDoctorInfo, getScheduleVoReq);
        return getScheduleVoRes;
    }

    /**
     * 组装出参
     * @param schedule
     * @param deptDoctorInfo
     * @param getScheduleVoReq
     * @return
     */
    private List<GetScheduleVoRes> assembleGetScheduleVoResList(FrontResponse<GetScheduleResVO> schedule, FrontResponse<GetDeptDoctorInfoResVO> deptDoctorInfo, GetScheduleVoReq getScheduleVoReq) {
        // Folds every HIS schedule item into one shared `GetScheduleVoRes`. Department, location
        // and title fields are overwritten on each pass, so they end up holding the last item's
        // values. Each item adds its own `ScheduleBaseInfoVo` to one growing list. With no items,
        // the single result element carries no data.
        List<GetScheduleVoRes> getScheduleVoResArrayList = new ArrayList<>();
        List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = new ArrayList<>();
        GetScheduleVoRes getScheduleVoRes = new GetScheduleVoRes();
        // Items are processed in HIS order. That order decides which item's header fields survive
        // in the shared result object.
        schedule.getBody().getItems().forEach(item -> {
            //获取医生信息
            if (null != deptDoctorInfo) {
                List<GetDeptDoctorInfoResItems> collect = deptDoctorInfo.getBody().getItems().stream().filter(e -> e.getDeptCode().equals(item.getLocCode())).collect(Collectors.toList());
                getScheduleVoRes.setDocCode(collect.size()==0?null:collect.get(0).getDoctorCode());
                getScheduleVoRes.setDocName(collect.size()==0?null:collect.get(0).getDoctorDesc());
            }
            getScheduleVoRes.setLocCode(item.getLocCode());
            getScheduleVoRes.setLocName(item.getLocName());
            getScheduleVoRes.setAdmLocation(item.getAdmLocation());
            getScheduleVoRes.setRegTitleCode(item.getRegTitleCode());
            getScheduleVoRes.setRegTitleName(item.getRegTitleName());
            // One base-info entry per HIS item, holding the item's fees, counts, status and
            // filtered time slots.
            ScheduleBaseInfoVo gScheduleBaseInfoVo = new ScheduleBaseInfoVo();
            gScheduleBaseInfoVo.setScheduleId(item.getScheduleId());
            gScheduleBaseInfoVo.setScheduleType(item.getScheduleType());
            gScheduleBaseInfoVo.setAdmDate(item.getAdmDate());
            gScheduleBaseInfoVo.setAdmTimeRange(item.getAdmTimeRange());
            gScheduleBaseInfoVo.setRegFee(item.getRegFee());
            gScheduleBaseInfoVo.setDiagFee(item.getDiagFee());
            gScheduleBaseInfoVo.setIsAppend(item.getIsAppend());
            // The location type echoes the request's `hl` value rather than anything returned by
            // HIS.
            gScheduleBaseInfoVo.setLocTypeCode(getScheduleVoReq.getHl());//诊室类型编码：1-普通，2-互联网
            gScheduleBaseInfoVo.setRegAvailable(item.getRegAvailable());
            gScheduleBaseInfoVo.setRegTotal(item.getRegTotal());
            gScheduleBaseInfoVo.setAppStartNo(item.getAppStartNo());
            gScheduleBaseInfoVo.setScheduleStatus(item.getScheduleStatus());
            gScheduleBaseInfoVo.setIsTimeArrange(item.getIsTimeArrange());
            // The slots are rebuilt as fresh `TimeArrangeItems`, copying only the listed fields,
            // so anything else HIS sent is dropped.
            List<TimeArrangeItems> timeArrangeItemsList = new ArrayList<>();
            item.getTimeArrangeItems().forEach(item1 -> {
                TimeArrangeItems timeArrangeItems = new TimeArrangeItems();
                timeArrangeItems.setSessionName(item1.getSessionName());
                timeArrangeItems.setSessionCode(item1.getSessionCode());
                timeArrangeItems.setWeekDay(item1.getWeekDay());
                timeArrangeItems.setEndNo(item1.getEndNo());
                timeArrangeItems.setStartTime(item1.getStartTime());
                timeArrangeItems.setEndTime(item1.getEndTime());
                timeArrangeItems.setTimeRangeSeqNo(item1.getTimeRangeSeqNo());
                timeArrangeItems.setScheduleItemCode(item1.getScheduleItemCode());
                timeArrangeItems.setAvailableTotalNum(item1.getAvailableTotalNum());
                timeArrangeItems.setAvailableLeftNum(item1.getAvailableLeftNum());
                // `DateUtil.today()` gives yyyy-MM-dd, so this test holds only when `startDate`
                // uses that exact form. In that case slots whose end time is not strictly after
                // the current HH:mm:ss are dropped. Example: a slot ending "11:30:00" is removed
                // at 11:45:00 but kept at 11:00:00.
                if (getScheduleVoReq.getStartDate().equals(DateUtil.today())) {
                    boolean b = compTime(timeArrangeItems.getEndTime(), DateUtil.format(DateUtil.date(), "HH:mm:ss"));
                    if (b) {
                        // Logged once for each kept same-day slot.
                        log.info("入参时间{},当天时间{}", getScheduleVoReq.getStartDate(), DateUtil.today());
                        timeArrangeItemsList.add(timeArrangeItems);
                    }
                } else {
                    // Slots on any other day are kept whatever the time.
                    timeArrangeItemsList.add(timeArrangeItems);
                }
            });
            gScheduleBaseInfoVo.setTimeArrangeItems(timeArrangeItemsList);
            scheduleBaseInfoVoList.add(gScheduleBaseInfoVo);
            // The same list instance is set again on every pass, so after the loop the result
            // holds all items' entries.
            getScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
        });
        getScheduleVoResArrayList.add(getScheduleVoRes);
        return getScheduleVoResArrayList;
    }

    /**
     * Manual check that prints whether "15:44:00" is still ahead of the current time of day.
     */
    public static void main(String[] args) {
        boolean b = compTime("15:44:00", DateUtil.format(DateUtil.date(), "HH:mm:ss"));
        System.out.println(b);
    }

    /**
     * Compares two HH:mm:ss strings by seconds since midnight and is true only when `s1` is
     * strictly later. Example: "15:44:00" is 56640 and "15:43:59" is 56639, giving true; equal
     * times give false. A string without ":" prints a message and gives false. Non-numeric parts
     * give true, so a malformed slot end time keeps the slot.
     */
    public static boolean compTime(String s1, String s2) {
        try {
            if (s1.indexOf(":") < 0 || s2.indexOf(":") < 0) {
                System.out.println("格式不正确");
                return false;
            }
            String[] array1 = s1.split(":");
            // Hours × 3600 + minutes × 60 + seconds. The string must have three colon-separated
            // parts.
            int total1 = Integer.valueOf(array1[0]) * 3600 + Integer.valueOf(array1[1]) * 60 + Integer.valueOf(array1[2]);
            String[] array2 = s2.split(":");
            int total2 = Integer.valueOf(array2[0]) * 3600 + Integer.valueOf(array2[1]) * 60 + Integer.valueOf(array2[2]);
            return total1 - total2 > 0 ? true : false;
        } catch (NumberFormatException e) {
            return true;
        }

    }

    /**
     * Builds the time-split schedule request for one day. The doctor code is filled only when a
     * doctor-info response exists; `BeanUtil.isEmpty(null)` is true, so the ordinary path leaves
     * it unset.
     */
    private FrontRequest<GetScheduleReqVO> buildGetScheduleReqVO(GetScheduleVoReq getScheduleVoReq, FrontResponse<GetDeptDoctorInfoResVO> getDeptDoctorInfoResVO) {
        FrontRequest<GetScheduleReqVO> frontRequest = new FrontRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        if (!BeanUtil.isEmpty(getDeptDoctorInfoResVO)) {
            // For internet requests the doctor code is taken from the first doctor-info row of the
            // requested department. With no such row, no doctor code is set.
            List<GetDeptDoctorInfoResItems> collect = getDeptDoctorInfoResVO.getBody().getItems().stream().filter(e -> e.getDeptCode().equals(getScheduleVoReq.getDeptCode())).collect(Collectors.toList());
            getScheduleReqVO.setDocCode(collect.isEmpty() ? null : collect.get(0).getDoctorCode());
        }
        getScheduleReqVO.setLocCode(getScheduleVoReq.getDeptCode());  //科室Code
        getScheduleReqVO.setScheduleCode("01");                 //排班类型（01普通,02预约
        getScheduleReqVO.setTypeId(getScheduleVoReq.getHl());                    //是否互联网标签，1：普通 2：互联网
        getScheduleReqVO.setClinicLabel(getScheduleVoReq.getDeptName());    // 诊室标签(互联网分区Code)
        // Only page 1 with up to 50 rows is asked for, and no later pages are requested.
        getScheduleReqVO.setRequestPage("1");
        getScheduleReqVO.setPageSize("50");
        // "0" when `startDate` equals today in yyyy-MM-dd form, otherwise "1". The doctor-info
        // builder applies the same rule, so both requests agree.
        getScheduleReqVO.setOrderId("1");  //查询时，endDate不重要，1明天查询，0今天查询
        if (DateUtil.today().equals(getScheduleVoReq.getStartDate())) {
            getScheduleReqVO.setOrderId("0");
        }
        // Parses `startDate` with hutool's flexible parser and reformats it to yyyyMMdd, the
        // compact form sent to HIS. An unparseable date throws here before any call is made.
        getScheduleReqVO.setBgDate(DateUtil.format(DateUtil.parse(getScheduleVoReq.getStartDate()), "yyyyMMdd"));
        // Fresh snowflake id per request, turned into a string.
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(getScheduleReqVO);
        return frontRequest;
    }

    /**
     * Builds the department doctor-info request. It mirrors the schedule request's scheduling
     * type, hl flag, paging, today flag and yyyyMMdd date, so both calls describe the same day and
     * clinic type.
     */
    private FrontRequest<GetDeptDoctorInfoReqVO> buildGetDeptDoctorInfoReqVO(GetScheduleVoReq getScheduleVoReq) {
        FrontRequest<GetDeptDoctorInfoReqVO> frontRequest = new FrontRequest<>();
        GetDeptDoctorInfoReqVO getDeptDoctorInfoReqVO = new GetDeptDoctorInfoReqVO();
        getDeptDoctorInfoReqVO.setDeptCode(getScheduleVoReq.getDeptCode());  //科室Code
        getDeptDoctorInfoReqVO.setSchedulingType("01");                 //排班类型（01普通,02预约
        getDeptDoctorInfoReqVO.setTypeId(getScheduleVoReq.getHl());                    //是否互联网标签，1：普通 2：互联网
        getDeptDoctorInfoReqVO.setRequestPage("1");
        getDeptDoctorInfoReqVO.setPageSize("50");
        getDeptDoctorInfoReqVO.setOrderId("1");  //查询时，endDate不重要，1明天查询，0今天查询
        if (DateUtil.today().equals(getScheduleVoReq.getStartDate())) {
            getDeptDoctorInfoReqVO.setOrderId("0");
        }
        getDeptDoctorInfoReqVO.setSchedulingDate(DateUtil.format(DateUtil.parse(getScheduleVoReq.getStartDate()), "yyyyMMdd"));
        frontRequest.setBody(getDeptDoctorInfoReqVO);
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        return frontRequest;
    }


    /**
     * Builds a doctor's detail page: seven single-day gateway queries from today, past-slot
     * filtering, a per-day grouping sorted by date and time range, the doctor's id, profile and
     * appointment count, and a list of recommended doctors with their own profiles and counts.
     */
    @Override
    public GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq getDoctorScheduleVoReq) throws ScheduleException {

        // The start date for day one; `getNextDayToString` moves it forward one day per pass.
        String theDay = DateUtils.getCurrentDateToString();
        List<GetScheduleResItems> scheduleResItemsList = new ArrayList<>();
        // Seven passes, each asking HIS for one day: today plus the next six days.
        for (int i = 0; i < 7; i++) {
            // Writes the day into the caller's request object. The builder reads it back, so this
            // must precede `buildGetDoctorScheduleGatewayReq`.
            getDoctorScheduleVoReq.setStartDate(theDay);
            getDoctorScheduleVoReq.setEndDate(theDay);
            GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetDoctorScheduleGatewayReq(getDoctorScheduleVoReq);
            List<GetScheduleResItems> itemsList = getDocSchedule(gatewayRequest);
            // The date moves forward before the empty check, so a day with no rows still advances
            // the loop.
            theDay = DateUtils.getNextDayToString(theDay);
            if (!CollectionUtils.isEmpty(itemsList)) {
                scheduleResItemsList.addAll(itemsList);
            }
        }

        // Rewrites each `admDate` through `DateUtils`' simple date form. The grouping key, the
        // sort and the "today" test below all use this rewritten value.
        scheduleResItemsList = scheduleResItemsList.stream().map(getScheduleResItems -> {
            getScheduleResItems.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate())));
            return getScheduleResItems;
        }).collect(Collectors.toList());


        // Only an empty total over all seven days throws; a single empty day is just skipped.
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error(HIS_SCHEDULE_ERROR);
            throw new ScheduleException(NOT_SCHEDULE);
        }

        // 提取医院、科室等公用信息
        GetDoctorScheduleVoRes getDoctorScheduleVoRes = new GetDoctorScheduleVoRes();

        // Header fields come from the first collected row, which belongs to the earliest day that
        // returned data. The department code comes from the request instead.
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        getDoctorScheduleVoRes.setDocCode(getScheduleResItem.getDocCode());
        getDoctorScheduleVoRes.setDocName(getScheduleResItem.getDocName());
        getDoctorScheduleVoRes.setRegTitleCode(getScheduleResItem.getRegTitleCode());
        getDoctorScheduleVoRes.setRegTitleName(getScheduleResItem.getRegTitleName());
        getDoctorScheduleVoRes.setDeptCode(getDoctorScheduleVoReq.getDeptCode());
        getDoctorScheduleVoRes.setDeptName(getScheduleResItem.getLocName());
        getDoctorScheduleVoRes.setHospitalName(getScheduleResItem.getHospitalArea());

        // Drops today's half-day slots that have passed. From 12:00 the morning range is removed,
        // and from 17:00 the afternoon range too. Example: at 13:00 today's morning row is dropped
        // and the afternoon row kept. Other days pass unchanged. The test compares `admDate` with
        // `LocalDate.now()` in yyyy-MM-dd form.
        List<GetScheduleResItems> getScheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> {
            if (getScheduleResItems.getAdmDate().equals(LocalDate.now().toString())) {
                Integer hours = LocalDateTime.now().getHour();
                // Ranges are compared as strings against the enum's numeric value, so
                // `admTimeRange` must hold that number as text.
                if (hours >= 12 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(GNAdmTimeRangeEnum.MORNING.getValue()))) {
                    return false;
                }
                if (hours >= 17 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(GNAdmTimeRangeEnum.AFTERNOON.getValue()))) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());


        // `groupingBy` builds a `HashMap`, so the key order is not defined; the dates are sorted
        // explicitly below.
        Map<String, List<GetScheduleResItems>> getScheduleResItemsMap = getScheduleResItemsList.stream().collect(Collectors.groupingBy(GetScheduleResItems::getAdmDate));
        List<DayDoctorScheduleVo> dayDoctorScheduleVoList = new ArrayList<>();


        //对当前时间后一周日期按时间正序排序后再返回
        List<String> admDateList = getScheduleResItemsMap.keySet().stream().map(admDate -> admDate).collect(Collectors.toList());
        // Plain string ordering. It matches calendar order as long as every `admDate` has the same
        // fixed-width year-month-day layout.
        admDateList.sort(Comparator.comparing(admDate -> admDate));
        admDateList.forEach(admDate -> {
            // Each day becomes one entry holding only its sorted schedule list; no date is set on
            // the day object itself.
            DayDoctorScheduleVo dayDoctorScheduleVo = new DayDoctorScheduleVo();
            List<GetScheduleResItems> getScheduleResItems = getScheduleResItemsMap.get(admDate);
            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = getScheduleResItems.stream().map(getScheduleRes -> buildScheduleBaseInfoVo(getScheduleRes)).collect(Collectors.toList());
            // Within a day, entries are ordered by the `admTimeRange` string.
            scheduleBaseInfoVoList.sort(Comparator.comparing(ScheduleBaseInfoVo::getAdmTimeRange));
            dayDoctorScheduleVo.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
            dayDoctorScheduleVoList.add(dayDoctorScheduleVo);
        });
        getDoctorScheduleVoRes.setDayDoctorScheduleVoList(dayDoctorScheduleVoList);

        //查询医生id
        DoctorRecordEntity doctorRecordEntity = doctorService.getDoctorRecordByDoctorCodeAndHosCode(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getOrganCode());
        // 0 means no doctor record or a blank id. The 0 is still passed to the profile lookup and
        // set on the result.
        Long docId = 0L;
        // A non-blank id must be numeric, because `Long.valueOf` parses it.
        if (null!=doctorRecordEntity && StringUtils.isNotBlank(doctorRecordEntity.getDoctorId())){
            docId = Long.valueOf(doctorRecordEntity.getDoctorId());
        }
        getDoctorScheduleVoRes.setDoctorId(docId);
        //查询医生信息
        DoctorBaseInfoDTO doctorBaseInfoDTO = getDoctorInfoUtil.getDoctorInfo(docId, getDoctorScheduleVoReq.getOrganId());
        if (doctorBaseInfoDTO != null) {
            getDoctorScheduleVoRes.setDoctorHeadPortrait(doctorBaseInfoDTO.getPortrait());
            getDoctorScheduleVoRes.setDoctorSpeciality(doctorBaseInfoDTO.getProfession());
            getDoctorScheduleVoRes.setDoctorIntroduce(doctorBaseInfoDTO.getIntroduction());
            // The score is a fixed 5.0 and not computed from anything.
            getDoctorScheduleVoRes.setDoctorScore(5.0);
            // 查询医生的评论   目前用不到
            getDoctorScheduleVoRes.setCommentOfDoctorRes(null);
        }
        // 查询医生历史挂号的患者数
        Integer appointmentCount = appointmentRecordMapper.selectDoctorAppointmentCount(getDoctorScheduleVoReq.getDoctorCode(),getDoctorScheduleVoReq.getOrganCode());
        getDoctorScheduleVoRes.setAppointmentCount(appointmentCount);

        // 推荐医生
        List<ScheduleRecordEntity> scheduleRecordEntityList = scheduleRecordMapper.selectRecommendedDoctor(getDoctorScheduleVoReq.getDoctorCode(),
                getDoctorScheduleVoReq.getDeptCode(), getDoctorScheduleVoReq.getOrganCode());
        if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
            // Doctor codes in mapper order; duplicates are kept and sent to the batch id lookup as
            // they are.
            List<String> doctorCodeList = scheduleRecordEntityList.stream().map(ScheduleRecordEntity::getDocCode).collect(Collectors.toList());
            //批量查询医生id
            List<DoctorRecordEntity> doctorRecordEntityList = doctorService.getDoctorIdList(doctorCodeList, getDoctorScheduleVoReq.getOrganCode());
            // A blank doctor id becomes 0 so the batch profile query still gets one entry per
            // record.
            List<Long> doctorIdList = doctorRecordEntityList.stream().map(doctorRecord->{
                if (StringUtils.isNotBlank(doctorRecord.getDoctorId())) {
                    return Long.valueOf(doctorRecord.getDoctorId());
                }
                return 0L;
            }).collect(Collectors.toList());
            // Maps doctor code to doctor id. Records with a null doctor id are skipped, and for a
            // repeated doctor code the first record is kept.
            Map<String, String> doctorMap = doctorRecordEntityList.stream().filter(doctorRecord -> doctorRecord.getDoctorId() != null).collect(Collectors.toMap(DoctorRecordEntity::getDocCode, DoctorRecordEntity::getDoctorId, (first, second) -> first));
            //批量查询医生信息
            List<DoctorBaseInfoDTO> doctorBaseInfoDTOList = getDoctorInfoList(getDoctorScheduleVoReq.getOrganId(), doctorIdList);
            //重组map key为 xid , value为 医生信息
            Map<String, DoctorBaseInfoDTO> doctorBaseInfoDTOMap = doctorBaseInfoDTOList.stream().collect(Collectors.toMap(doctorBaseInfo -> doctorBaseInfo.getXId().toString(), doctorBaseInfo -> doctorBaseInfo));
            // Profile ids in the order the batch lookup returned them.
            List<Long> doctorIds = doctorBaseInfoDTOList.stream().map(doctorDTO -> doctorDTO.getXId()).collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
                // Each recommendation links its profile in two steps: doctor code to id string
                // through `doctorMap`, then id string to profile through `doctorBaseInfoDTOMap`
                // keyed by `xId.toString()`. A missing link at either step leaves the portrait,
                // speciality, gender and score unset. The profile map uses no merge function, so
                // two profiles with the same `xId` throw `IllegalStateException` while it is
                // built.
                List<RecommendedDoctorInfoVo> recommendedDoctorInfoVoList = scheduleRecordEntityList.stream().map(scheduleRecordEntity -> {
                    RecommendedDoctorInfoVo recommendedDoctorInfoVo = new RecommendedDoctorInfoVo();
                    recommendedDoctorInfoVo.setDeptCode(scheduleRecordEntity.getDeptCode());
                    recommendedDoctorInfoVo.setDeptName(scheduleRecordEntity.getDeptName());
                    recommendedDoctorInfoVo.setDoctorCode(scheduleRecordEntity.getDocCode());
                    recommendedDoctorInfoVo.setDoctorName(scheduleRecordEntity.getDocName());
                    recommendedDoctorInfoVo.setRegTitleName(scheduleRecordEntity.getRegTitelName());
                    // 根据doctorCode 获取 doctorId
                    String doctorId = doctorMap.get(scheduleRecordEntity.getDocCode());
                    //根据doctorId 得到对应医生信息
                    DoctorBaseInfoDTO doctorBaseInfo = doctorBaseInfoDTOMap.get(doctorId);

                    if (doctorBaseInfo != null) {
                        recommendedDoctorInfoVo.setDoctorHeadPortrait(doctorBaseInfo.getPortrait());
                        recommendedDoctorInfoVo.setDoctorSpeciality(doctorBaseInfo.getProfession());
                        recommendedDoctorInfoVo.setDoctorGender(String.valueOf(doctorBaseInfo.getGender()));
                        // Same fixed 5.0 score as the main doctor.
                        recommendedDoctorInfoVo.setDoctorScore(new Double(5.0));
                    }

                    //查询该医生历史挂号的患者数
                    Integer count = appointmentRecordMapper.selectDoctorAppointmentCount(scheduleRecordEntity.getDocCode(), scheduleRecordEntity.
                            getHospitalCode());
                    // One count query per recommended doctor, using the schedule record's own
                    // hospital code.
                    recommendedDoctorInfoVo.setAppointmentCount(count);
                    return recommendedDoctorInfoVo;
                }).collect(Collectors.toList());
                getDoctorScheduleVoRes.setRecommendedDoctorInfoVoList(recommendedDoctorInfoVoList);
            }
        }


        return getDoctorScheduleVoRes;
    }

    @Override
    public List<ScheduleStatusResVO> getScheduleStatus(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        return null;
    }

    @Override
    public List<ScheduleStatusResVO> getAcidScheduleStatus(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        return null;
    }

    /**
     * Builds seven placeholder day entries from today, each with status "-1". The first is
     * labelled "今天" and the rest with a weekday name. `viewDate` replaces "-" with "." and cuts
     * the first five characters, so a yyyy-MM-dd value shows as MM.dd.
     */
    public List<ScheduleStatusResVO> schduleIsnull() {
        List<ScheduleStatusResVO> list = new ArrayList<>();
        String admDate = DateUtils.getCurrentDateSimpleToString();
        for (int i = 0; i < 7; i++) {
            ScheduleStatusResVO scheduleStatusResVO = new ScheduleStatusResVO();
            scheduleStatusResVO.setStatus("-1");
            scheduleStatusResVO.setAdmDate(admDate);
            // Compares against a freshly read current date. Only a match with today gets the "今天"
            // label.
            if (admDate.equals(DateUtils.getCurrentDateSimpleToString())) {
                scheduleStatusResVO.setWeek("今天");
            } else {
                scheduleStatusResVO.setWeek(DateUtils.getWeekSimpleChinese(admDate));
            }
            scheduleStatusResVO.setViewDate(admDate.replace("-", ".").substring(5));
            list.add(scheduleStatusResVO);
            // Moves forward one day per pass using the same string form as the start date.
            admDate = DateUtils.getNextDayToString(admDate);
        }
        return list;
    }

    /**
     * Single gateway schedule query that returns the raw body. On a failed code or a null body it
     * logs the reason and hands back `getData()`, which may be null. An empty item list is logged
     * but still returned.
     */
    private GetScheduleResVO getSchduleStatusNew(GatewayRequest<GetScheduleReqVO> gatewayRequest) {
        log.info("获取排班入参" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("获取排班出参" + JSON.toJSONString(gatewayResponse));
        if (null == gatewayResponse) {
            log.error(HIS_ERROR);
            return gatewayResponse.getData();
        }
        // On a non-"1" code the body is returned anyway, so callers must check for null
        // themselves.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return gatewayResponse.getData();
        }
        if (gatewayResponse.getData() == null) {
            log.error(HIS_SCHEDULE_QUERY_ERROR);
            return gatewayResponse.getData();
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        // An empty item list is logged, but the body still goes back unchanged.
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error(HIS_SCHEDULE_ERROR);
            return getScheduleResVO;
        }
        return getScheduleResVO;
    }

    /**
     * Converts one HIS schedule row into the view entry. Fees are reformatted, the total is
     * computed, and a missing append flag or slot list is filled in. Both fee strings must be
     * numeric and non-null, because each passes through `new BigDecimal`.
     */
    private ScheduleBaseInfoVo buildScheduleBaseInfoVo(GetScheduleResItems scheduleResItem) {
        log.info("组装信息----->{}", scheduleResItem);
        ScheduleBaseInfoVo scheduleBaseInfoVo = new ScheduleBaseInfoVo();
        scheduleBaseInfoVo.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(scheduleResItem.getAdmDate())));
        scheduleBaseInfoVo.setAdmTimeRange(scheduleResItem.getAdmTimeRange());
        scheduleBaseInfoVo.setAppStartNo(scheduleResItem.getAppStartNo());
        scheduleBaseInfoVo.setIsTimeArrange(scheduleResItem.getIsTimeArrange());
        scheduleBaseInfoVo.setLocTypeCode(scheduleResItem.getLocTypeCode());
        scheduleBaseInfoVo.setLocTypeName(scheduleResItem.getLocTypeName());
        scheduleBaseInfoVo.setRegAvailable(scheduleResItem.getRegAvailable());
        // 挂号费转化
        scheduleBaseInfoVo.setRegFee(String.valueOf(new BigDecimal(scheduleResItem.getRegFee()).doubleValue()));

        // The diagnosis fee is passed through as HIS sent it, unlike the registration and total
        // fees.
        scheduleBaseInfoVo.setDiagFee(scheduleResItem.getDiagFee());
        // Exact decimal sum, later printed through `double`. Example: reg "12.00" plus diag "3.50"
        // is 15.50, shown as "15.5", and "12.00" alone prints as "12.0".
        BigDecimal totalFee = new BigDecimal(scheduleResItem.getRegFee()).add(new BigDecimal(scheduleResItem.getDiagFee()));
        // 总费用转化
        scheduleBaseInfoVo.setTotalFee(String.valueOf(totalFee.doubleValue()));
        scheduleBaseInfoVo.setReplaceScheduleId(scheduleResItem.getReplaceScheduleId());
        scheduleBaseInfoVo.setScheduleId(scheduleResItem.getScheduleId());
        scheduleBaseInfoVo.setScheduleLevelCode(scheduleResItem.getScheduleLevelCode());
        // 服务名称与挂号类型名称保持一致
        scheduleBaseInfoVo.setScheduleLevelName(scheduleResItem.getRegTitleName());
        scheduleBaseInfoVo.setScheduleStatus(scheduleResItem.getScheduleStatus());
        scheduleBaseInfoVo.setScheduleType(scheduleResItem.getScheduleType());
        // A missing or empty append flag defaults to "0".
        String isAppend = scheduleResItem.getIsAppend();
        if (StringUtils.isEmpty(isAppend)) {
            isAppend = "0";
        }
        scheduleBaseInfoVo.setIsAppend(isAppend);

        // A null or empty slot list becomes a new empty list, so the view never carries null
        // slots. A non-empty list is reused by reference.
        List<TimeArrangeItems> timeArrangeItemsList = scheduleResItem.getTimeArrangeItems();

        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            timeArrangeItemsList = new ArrayList<>();
        }
        scheduleBaseInfoVo.setTimeArrangeItems(timeArrangeItemsList);

        return scheduleBaseInfoVo;
    }


    /**
     * 查询医生信息
     */
    private List<DoctorBaseInfoDTO> getDoctorInfoList(String organId, List<Long> doctorIdList) throws ScheduleException {
        // No ids means no remote call and an empty list.
        if(CollectionUtils.isEmpty(doctorIdList)){
            return new ArrayList<>();
        }
        log.info("查询医生信息请求参数："+doctorIdList);
        List<DoctorBaseInfoDTO> doctorBaseInfoDTOList = getDoctorInfoUtil.getDoctorInfoList(doctorIdList, organId);
        // A null from the util also becomes an empty list, so callers can stream over the result
        // directly.
        if (doctorBaseInfoDTOList == null) {
            return new ArrayList<>();
        }
        return doctorBaseInfoDTOList;
    }

    /**
     * 构建查询医生排班 GatewayRequest 参数
     */
    private GatewayRequest<GetScheduleReqVO> buildGetDoctorScheduleGatewayReq(GetDoctorScheduleVoReq getDoctorScheduleVoReq) {

        // Gateway request for one doctor over `startDate`..`endDate`, with keyword "getSchedule".
        // In `getDoctorSchedule` both dates are set to the same day before each call.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getDoctorScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getDoctorScheduleVoReq.getEndDate());
        getScheduleReqVO.setLocCode(getDoctorScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getDoctorScheduleVoReq.getDoctorCode());
        gatewayRequest.setBody(getScheduleReqVO);
        // The channel name fills both the channel and the channel name.
        gatewayRequest.setChannelName(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getDoctorScheduleVoReq.getChannelName());
        // The organ code always comes from configuration, not from the caller's request.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord(GET_SCHEDULE);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;


    }

    /**
     * Same shape as the schedule builder, but it sends `startDate` as both begin and end dates and
     * uses the keyword "getDaySchedule".
     */
    private GatewayRequest<GetScheduleReqVO> buildDaySchduleReq(GetDoctorScheduleVoReq getDoctorScheduleVoReq) {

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
     * 逻辑：根据上面拿到的ScheduleRecordEntity和TimeArrangeItems对象
     * 组装出一个完整的GetScheduleResItems对象，包含所有字段
     *
     * @param scheduleRecordEntity
     * @param timeArrangeItemsList
     * @return
     */
    private GetScheduleResItems buildGetScheduleResItems(ScheduleRecordEntity scheduleRecordEntity, List<TimeArrangeItems> timeArrangeItemsList) {

        // Maps a locally stored schedule record into HIS's row shape, so local and remote data can
        // go through the same view builders. `scheduleType`, `scheduleRange`, `regFee`, `status`,
        // `isPrecise` and `diagFee` are dereferenced directly and must be non-null.
        GetScheduleResItems scheduleResItems = new GetScheduleResItems();
        scheduleResItems.setScheduleId(scheduleRecordEntity.getScheduleHisId());
        scheduleResItems.setScheduleType(scheduleRecordEntity.getScheduleType().intValue());
        // The stored date is printed as yyyy-MM-dd to match the form used for HIS rows.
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
        // `String.valueOf` turns a null start number into the text "null" instead of throwing.
        scheduleResItems.setAppStartNo(String.valueOf(scheduleRecordEntity.getStartNo()));
        scheduleResItems.setScheduleStatus(scheduleRecordEntity.getStatus().toString());
        scheduleResItems.setReplaceScheduleId(scheduleRecordEntity.getReplaceScheduleHisId());
        scheduleResItems.setIsTimeArrange(scheduleRecordEntity.getIsPrecise().intValue());
        scheduleResItems.setDiagFee(scheduleRecordEntity.getDiagFee().toString());
        scheduleResItems.setTimeArrangeItems(timeArrangeItemsList);
        return scheduleResItems;
    }

    /**
     * Builds slots from stored detail rows, copying only the end number and start and end times.
     */
    private List<TimeArrangeItems> buildTimeArrangeItems(List<ScheduleDetailRecordEntity> scheduleDetailRecordList) {
        List<TimeArrangeItems> timeArrangeItemList = scheduleDetailRecordList.stream().map(scheduleDetailRecordEntity -> {
            TimeArrangeItems timeArrangeItems = new TimeArrangeItems();
            timeArrangeItems.setEndNo(scheduleDetailRecordEntity.getEndNo());
            timeArrangeItems.setStartTime(scheduleDetailRecordEntity.getStartTime());
            timeArrangeItems.setEndTime(scheduleDetailRecordEntity.getEndTime());
            return timeArrangeItems;
        }).collect(Collectors.toList());
        return timeArrangeItemList;
    }

    /**
     * Thin wrapper over the mapper's criteria query for stored schedule records.
     */
    private List<ScheduleRecordEntity> getScheduleByScheduleDTO(GetScheduleDTO getScheduleDTO) {
        return scheduleRecordMapper.selectByGetScheduleDTO(getScheduleDTO);
    }

    /**
     * Detail rows are keyed by the HIS schedule id together with the hospital code.
     */
    private List<ScheduleDetailRecordEntity> getScheduleDetailRecord(String hisScheduleId, String organCode) {
        return scheduleDetailRecordMapper.selectByHisScheduleId(hisScheduleId, organCode);
    }

    /**
     * Reads stored schedules, keeps those whose registration fee is not zero, and joins each one
     * with its detail rows to form a HIS-shaped item. `compareTo` makes "0.00" count as zero as
     * well. Each kept record costs one detail query.
     */
    private List<GetScheduleResItems> getScheduleResItemsList(GetScheduleDTO getScheduleDTO) {
        List<ScheduleRecordEntity> recordEntityList = getScheduleByScheduleDTO(getScheduleDTO);
        //过滤出挂号费不为零的数据
        List<ScheduleRecordEntity> filterRecordEntityList = recordEntityList.stream()
                .filter(scheduleRecordEntity -> scheduleRecordEntity.getRegFee().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.toList());
        List<GetScheduleResItems> scheduleResItemsList = filterRecordEntityList.stream()
                .map(scheduleRecordEntity -> {
                    GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
                    // The detail lookup uses the record's own HIS id and hospital code, so each
                    // record gets only its own slots.
                    List<ScheduleDetailRecordEntity> scheduleDetailRecordList = getScheduleDetailRecord(scheduleRecordEntity.getScheduleHisId(),
                            scheduleRecordEntity.getHospitalCode());
                    List<TimeArrangeItems> timeArrangeItems = buildTimeArrangeItems(scheduleDetailRecordList);
                    getScheduleResItems = buildGetScheduleResItems(scheduleRecordEntity, timeArrangeItems);
                    return getScheduleResItems;
                }).collect(Collectors.toList());
        log.info("获取排班信息 ：{}", JSON.toJSONString(scheduleResItemsList));
        return scheduleResItemsList;
    }

    /**
     * Gateway schedule query for one request that always returns a list and never null. A missing
     * response, a non-"1" code, a null body or no items each log and return an empty list, which
     * lets the weekly loop `addAll` without null checks.
     */
    private List<GetScheduleResItems> getDocSchedule(GatewayRequest<GetScheduleReqVO> gatewayRequest) {
        log.info("查询医生预约排班入参" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("查询医生预约排班出参" + JSON.toJSONString(gatewayResponse));
        if (gatewayResponse == null) {
            log.error(HIS_ERROR);
            return new ArrayList<>();
        }

        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }

        // The body can be null even when the code is "1".
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (getScheduleResVO == null) {
            log.error(HIS_SCHEDULE_QUERY_ERROR, gatewayResponse.getMsg());
            return new ArrayList<>();
        }

        List<GetScheduleResItems> getScheduleResItemsList = getScheduleResVO.getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error(HIS_SCHEDULE_ERROR, gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        //过滤出当前医生的排班
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getDocCode().equals(gatewayRequest.getBody().getDocCode())).collect(Collectors.toList());
        // The result holds only rows whose doctor code equals the requested one, because HIS may
        // return other doctors in the same department. Every row must carry a doctor code for this
        // comparison.
        log.info("过滤出该医生排班："+getScheduleResItemsList);
        return getScheduleResItemsList;
    }

    /**
     * Yes/no check for whether the gateway returns at least one schedule item. It is true only
     * when a response exists, the code is "1", the body is non-null and the items are non-empty.
     */
    private boolean getSchduleStatus(GatewayRequest<GetScheduleReqVO> gatewayRequest) {
        log.info("获取排班入参" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("获取排班出参" + JSON.toJSONString(gatewayResponse));
        if (null == gatewayResponse) {
            log.error(HIS_ERROR);
            return false;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return false;
        }
        if (gatewayResponse.getData() == null) {
            log.error(HIS_SCHEDULE_QUERY_ERROR);
            return false;
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error(HIS_SCHEDULE_ERROR);
            return false;
        }

        return true;
    }

    /**
     * Gathers one doctor's schedule across the related departments over seven days and merges
     * everything per doctor code. Each department-day with rows gives one partial result, and the
     * partial results with the same doctor code are then combined into one.
     */
    @Override
    public List<GetNewDoctorScheduleVoRes> getNewDoctorSchedule(GetNewDoctorScheduleVoReq getScheduleVoReq) throws ScheduleException, ParseException {

        // Looks up related department codes using the request's department code. This happens
        // before the loop overwrites that field.
        List<DeptCategoryRelationEntity> deptCategoryRelationEntities = deptCategoryRelationMapper.selectDeptCodeByDocId(getScheduleVoReq.getDeptCode());

        List<GetNewDoctorScheduleVoRes> getScheduleList = new ArrayList<>();
        List<GetNewDoctorScheduleVoRes> getScheduleListVO = new ArrayList<>();
        HashMap<String, GetNewDoctorScheduleVoRes> getNewDoctorScheduleVoResMap = new HashMap<>();

        // An empty relation list skips all queries and returns an empty list.
        for (DeptCategoryRelationEntity deptCategoryRelationEntity : deptCategoryRelationEntities) {

            // The caller's request is mutated. After the loop it holds the last related department
            // and the last day queried.
            getScheduleVoReq.setDeptCode(deptCategoryRelationEntity.getDeptCode());
            for (int i = 0; i < 7; i++) {
                Date dateAfter = DateUtils.getAfterCurrentDay(i);
                // Day i from today is formatted as yyyy-MM-dd and sent as both start and end, so
                // each call covers one day.
                getScheduleVoReq.setStartDate(new SimpleDateFormat("yyyy-MM-dd").format(dateAfter));
                getScheduleVoReq.setEndDate(new SimpleDateFormat("yyyy-MM-dd").format(dateAfter));
                GatewayRequest<GetScheduleReqVO> gatewayRequest = buildNewGetScheduleGatewayReq(getScheduleVoReq);

                // One gateway call per department per day, so n related departments cost 7n calls.
                GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().requestHis(
                        String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);

                // Each kind of failure skips only this department-day; the loop carries on.
                if (gatewayResponse == null) {
                    log.error(HIS_ERROR);
                    continue;
                }
                if (!"1".equals(gatewayResponse.getCode())) {
                    log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMsg());
                    continue;
                }
                if (gatewayResponse.getData() == null) {
                    log.error(HIS_SCHEDULE_QUERY_ERROR);
                    continue;
                }
                List<GetScheduleResItems> scheduleResItemsList = gatewayResponse.getData().getItems();
                if (CollectionUtils.isEmpty(scheduleResItemsList)) {
                    log.error(HIS_SCHEDULE_ERROR);
                    continue;
                }
                // Normalizes `admDate` as the weekly view does before the rows are converted.
                scheduleResItemsList = scheduleResItemsList.stream().map(getScheduleResItems -> {
                    getScheduleResItems.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate())));
                    return getScheduleResItems;
                }).collect(Collectors.toList());


                if (CollectionUtils.isEmpty(scheduleResItemsList)) {
                    log.error(HIS_SCHEDULE_ERROR);
                    continue;
                }

                // 提取医院、科室等公用信息
                GetNewDoctorScheduleVoRes getDoctorScheduleVoRes = new GetNewDoctorScheduleVoRes();
                // Header fields come from the first row of this department-day. The response
                // `doctorId` is set to the request's doctor code.
                GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
                getDoctorScheduleVoRes.setDocCode(getScheduleResItem.getDocCode());
                getDoctorScheduleVoRes.setDoctorId(getScheduleVoReq.getDoctorCode());
                getDoctorScheduleVoRes.setDocName(getScheduleResItem.getDocName());
                getDoctorScheduleVoRes.setRegTitleCode(getScheduleResItem.getRegTitleCode());
                getDoctorScheduleVoRes.setRegTitleName(getScheduleResItem.getRegTitleName());
                getDoctorScheduleVoRes.setDeptCode(getScheduleVoReq.getDeptCode());
                getDoctorScheduleVoRes.setDeptName(getScheduleResItem.getLocName());
                getDoctorScheduleVoRes.setHospitalName(getScheduleResItem.getHospitalArea());
                // The list is built with `Collectors.toList` and later extended in place during
                // the merge.
                List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = scheduleResItemsList.stream().map(this::buildScheduleBaseInfoVo).collect(Collectors.toList());
                getDoctorScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
                // The partial results stay in department-then-day order, which decides which
                // result becomes the merge base for each doctor code.
                getScheduleList.add(getDoctorScheduleVoRes);
            }
        }

        // 按医生编码合并各科室、各天的排班
        for (GetNewDoctorScheduleVoRes getNewDoctorScheduleVoRes : getScheduleList) {
            // The first result seen for a doctor code becomes the base, and later results append
            // their schedule entries to its list. Its header fields, including the department,
            // therefore stay those of the first department-day.
            if (getNewDoctorScheduleVoResMap.containsKey(getNewDoctorScheduleVoRes.getDocCode())) {
                GetNewDoctorScheduleVoRes existingDoctorScheduleVoRes = getNewDoctorScheduleVoResMap.get(getNewDoctorScheduleVoRes.getDocCode());
                existingDoctorScheduleVoRes.getScheduleBaseInfoVoList().addAll(getNewDoctorScheduleVoRes.getScheduleBaseInfoVoList());
                getNewDoctorScheduleVoResMap.put(getNewDoctorScheduleVoRes.getDocCode(), existingDoctorScheduleVoRes);
            } else {
                getNewDoctorScheduleVoResMap.put(getNewDoctorScheduleVoRes.getDocCode(), getNewDoctorScheduleVoRes);
            }
        }
        // Copies the merged results out in `HashMap` iteration order, which follows no date or
        // department order.
        getNewDoctorScheduleVoResMap.forEach((key, value) -> {
            getScheduleListVO.add(value);
        });
        return getScheduleListVO;
    }

    /**
     * Builds the same "getSchedule" gateway request as the doctor-schedule builder, but from the
     * newer request type, with the configured organ code and a fresh transaction id.
     */
    private GatewayRequest<GetScheduleReqVO> buildNewGetScheduleGatewayReq(GetNewDoctorScheduleVoReq getScheduleVoReq) {

        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getScheduleVoReq.getEndDate());
        getScheduleReqVO.setLocCode(getScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getScheduleVoReq.getDoctorCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord(GET_SCHEDULE);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;


    }

    /**
     * Fetches time-split slots for one schedule on a registration date. It returns null when the
     * gateway gives no response; otherwise it returns the data body without checking the reply
     * code.
     */
    @Override
    public TimeArrangeRes getScheduleTimeArrange(TimeArrangeVoReq timeArrangeVoReq) {

        // The schedule id is sent as the schedule item code and the registration date as the
        // service date.
        GatewayRequest<TimeArrangeReq> gatewayRequest = buildTimeArrangeVoReqGatewayReq(timeArrangeVoReq);


        GatewayResponse<TimeArrangeRes> gatewayResponse = new GateWayCommonUtil<TimeArrangeRes>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.GET_TIME_INFO.getValue(), gatewayRequest, TimeArrangeRes.class);

        // Unlike the schedule paths, a missing response gives null here rather than an empty
        // result.
        if (gatewayResponse == null) {
            log.error(HIS_ERROR);
            return null;
        }
        TimeArrangeRes data = gatewayResponse.getData();
        return data;
    }

    /**
     * Passes the nucleic acid schedule query straight to the client and logs both sides with null
     * fields kept. The reply is returned unchanged, with no code check.
     */
    @Override
    public NucleicAcidScheduleRes GetNucleicAcidSchedule(NucleicAcidScheduleVO param) {
        log.info("请求his获取核酸排版入参->{}",JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        NucleicAcidScheduleRes nucleicAcidScheduleRes = scheduleClient.GetNucleicAcidSchedule(param);
        log.info("请求his获取核酸排版出参->{}",JSON.toJSONString(nucleicAcidScheduleRes, SerializerFeature.WriteMapNullValue));
        return nucleicAcidScheduleRes;
    }

    /**
     * Gateway request for the time-arrangement route, using the keyword "timeArrangeReq", the
     * channel name in both channel fields and the configured organ code.
     */
    private GatewayRequest<TimeArrangeReq> buildTimeArrangeVoReqGatewayReq(TimeArrangeVoReq timeArrangeVoReq) {

        GatewayRequest<TimeArrangeReq> gatewayRequest = new GatewayRequest<>();
        TimeArrangeReq timeArrangeReq = new TimeArrangeReq();
        timeArrangeReq.setServiceDate(timeArrangeVoReq.getRegDate());
        timeArrangeReq.setScheduleItemCode(timeArrangeVoReq.getScheduleId());
        gatewayRequest.setBody(timeArrangeReq);
        gatewayRequest.setChannelName(timeArrangeVoReq.getChannelName());
        gatewayRequest.setChannel(timeArrangeVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("timeArrangeReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;


    }


}

/*
 * Answers registration schedule queries by calling the HIS gateway through ScheduleApi and
 * reshaping the results for the front end, with local mappers adding appointment counts, doctor
 * ids and recommended doctors. getSchedule lists the doctors of one department with slots on one
 * day, getDoctorSchedule and getNewDoctorSchedule collect seven consecutive days for one doctor
 * (the latter across every related department), getScheduleStatus flags for each of seven days
 * whether any slot exists, and getScheduledTime passes time-split slots through. Every HIS request
 * comes from a build...GatewayReq helper that stamps the configured organ code and a fresh
 * snowflake transaction id. Each response is checked in the same order: null response, code other
 * than "1", null data, then empty items. The looping methods overwrite dates and dept code on the
 * caller's request object on each pass, so the caller sees the last pass's values after return.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garretro.api.pojo.base.dto.DoctorBaseInfoDTO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.pojo.vo.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduledTimeResVo;
import com.tormeria.his.pojo.vo.schedule.items.GetDeptDoctorInfoResItems;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleTimeReq;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.exception.ScheduleException;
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
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.service.ScheduleService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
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
 * 挂号排班
 *
 */
@Service
public class ScheduleServiceImpl implements ScheduleService {

    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);

    /**
     * Gateway client for HIS; every schedule, time-split and department doctor lookup in this
     * class goes through it, and a response code of "1" is treated as success.
     */
    @Autowired
    private ScheduleApi scheduleApi;

    /**
     * Source of the transaction id stamped on each outgoing gateway request; each builder call
     * draws a new id.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Supplies the total appointment count for a doctor code within an organ or hospital code,
     * shown on doctor cards and on recommended doctors.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Queries local schedule records, both the recommended doctors of a department and the rows
     * that getScheduleResItemsList converts into HIS-shaped items.
     */
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    /**
     * Reads the time-split detail rows of one schedule, looked up by HIS schedule id and organ
     * code.
     */
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    /**
     * Resolves doctor codes plus organ code to local doctor records whose doctorId is a numeric
     * string.
     */
    @Autowired
    private DoctorService doctorService;

    /**
     * Holds the configured organ code, which the builders put on every gateway request in place of
     * any organ code carried by the caller's request.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Fetches doctor profile data (portrait, profession, introduction, gender) by numeric doctor
     * id and organ id, singly or in batch.
     */
    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;
    
    /**
     * Looks up the department relations that getNewDoctorSchedule iterates over, one HIS query set
     * per returned department.
     */
    @Resource
    private DeptCategoryRelationMapper deptCategoryRelationMapper;
    
    



    /**
     * Lists the doctors of one department with bookable slots on the request's start date. The HIS
     * items are filtered (zero fee, elapsed shifts), grouped by doctor code, and each group
     * becomes one doctor card with its sorted slot list. Any HIS or doctor-lookup failure throws
     * ScheduleException instead of returning a partial list.
     */
    @Override
    public List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        // Department codes whose zero-fee slots are kept; the request's dept code must equal one
        // of them exactly for the fee filter below to be skipped.
        String[] deptCode = {"581","125"};
        List<GetScheduleResItems> scheduleResItemsList = null;
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(getScheduleVoReq);
        //调用接口进行排班信息查询
        log.info("实时获取当日排班入参" + JSON.toJSONString(gatewayRequest));
        // Single HIS call covering the request's start and end dates; its checks below throw with
        // the HIS message so the caller can show it.
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("实时获取排班出参" + JSON.toJSONString(gatewayResponse));
        //his接口调用异常校验
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new ScheduleException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",
                    gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new ScheduleException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new ScheduleException(gatewayResponse.getMsg());
        }
        // An empty item list is raised as a "no schedule" exception rather than returned as an
        // empty result, so callers must treat that exception as a normal empty day.
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        //判断his是否返回了排班
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new ScheduleException("暂无排班信息");
        }
        scheduleResItemsList = getScheduleResVO.getItems();
        log.info("过滤过时的号源之前 scheduleResItemsList- >{}", JSON.toJSONString(scheduleResItemsList, SerializerFeature.WriteMapNullValue));
        //不在指定科室内的过滤0元号源
        if (!Arrays.asList(deptCode).contains(getScheduleVoReq.getDeptCode())) {
            // Drops slots whose registration fee is numerically zero: "0", "0.00" and "0.0" all
            // compare equal to BigDecimal.ZERO and are removed, while "0.01" stays. A null or
            // non-numeric fee makes new BigDecimal throw, which ends the whole request.
            scheduleResItemsList = scheduleResItemsList.stream()
                    .filter(item -> new BigDecimal(item.getRegFee()).compareTo(BigDecimal.ZERO) != 0)
                    .collect(Collectors.toList());
        }
        log.info("过滤0元号源后 scheduleResItemsList- >{}", JSON.toJSONString(scheduleResItemsList, SerializerFeature.WriteMapNullValue));
        //过滤时间不在范围内的
        List<GetScheduleResItems> getScheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> {
            //判断是否是当天  过滤出现时时间小于当前时间的号源
            if (getScheduleVoReq.getStartDate().equals(LocalDate.now().toString())) {
                //获取当前的小时
                Integer hours = LocalDateTime.now().getHour();
                //如果大于12时,查找所有午晚班次
                if (hours >= 12 && String.valueOf(AdmTimeRangeEnum.MORNING.getValue()).equals(getScheduleResItems.getAdmTimeRange())) {
                    // Elapsed-shift filter, applied only when the requested start date equals
                    // today in LocalDate's ISO yyyy-MM-dd form. At 13:00 a MORNING item is dropped
                    // here; at 17:30 a MORNING item still exits here because hours >= 12 is tested
                    // first, and an AFTERNOON item exits at the next branch. Items of any other
                    // time range are kept at every hour.
                    return false;
                } else if (hours >= 17 && String.valueOf(AdmTimeRangeEnum.AFTERNOON.getValue()).equals(getScheduleResItems.getAdmTimeRange())) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
        log.info("过滤过时的号源之后：" + getScheduleResItemsList);
        //根据doccode 分组  创建集合用来装返回值
        Map<String, List<GetScheduleResItems>> getScheduleResItemMap = getScheduleResItemsList.stream().collect(Collectors.groupingBy(item -> StringUtils.defaultString(item.getDocCode())));
        log.info("根据doccode分组之后：" + getScheduleResItemsList);
        // Cards are added in the key order of the groupingBy map, which is a HashMap, so the
        // result order is not tied to HIS order or to doctor code.
        List<GetScheduleVoRes> getScheduleVoResList = new ArrayList<>();
        // Each doctor group triggers its own department-wide HIS doctor lookup, so a department
        // with N doctors costs N extra gateway calls.
        for (String docCode : getScheduleResItemMap.keySet()) {
            log.info("遍历的信息--->  {}", getScheduleResItemMap.get(docCode).get(0));
            //只需要取第一条
            GetScheduleResItems getScheduleResItems = getScheduleResItemMap.get(docCode).get(0);
            //查询his接口获取所有的同一个科室下的医生信息
            BaseResponse<GetScheduleVoRes> getScheduleVoResData = buildGetScheduleVoResVo(docCode, getScheduleResItems, getScheduleVoReq);
            //码不为1，那么医生信息查询失败
            if (!"1".equals(getScheduleVoResData.getCode())) {
                // A failed lookup for any single doctor aborts the whole listing; cards already
                // built are discarded.
                throw new ScheduleException(getScheduleVoResData.getMsg());
            }
            GetScheduleVoRes getScheduleVoRes = getScheduleVoResData.getData();
            log.info("组装医生基础信息给前端----> {}", getScheduleVoRes);
            //查询医生总预约数
            Integer appointmentCount = appointmentRecordMapper.selectDoctorAppointmentCount(getScheduleVoRes.getDocCode(), getScheduleVoReq.getOrganCode());
            // Count comes from local appointment records keyed by the card's docCode, which is the
            // location code for the blank-code placeholder card.
            getScheduleVoRes.setAppointmentCount(appointmentCount);
            //获取当前医生的所有有效排班信息
            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = getScheduleResItemMap.get(docCode).stream().map(scheduleResItem -> {
                // Each item's admDate is overwritten with the request's start date before
                // conversion, so every slot on the card carries the requested date.
                scheduleResItem.setAdmDate(getScheduleVoReq.getStartDate());
                //组装排班信息
                ScheduleBaseInfoVo scheduleBaseInfoVo = buildScheduleBaseInfoVo(scheduleResItem);
                return scheduleBaseInfoVo;
            }).collect(Collectors.toList());
            //有排班信息时才返回该医生
            if (!CollectionUtils.isEmpty(scheduleBaseInfoVoList)) {
                // Sorting compares admTimeRange as strings, so single-digit codes order
                // numerically ("1" before "2"), but a two-digit code such as "10" would sort
                // before "2".
                scheduleBaseInfoVoList.sort(Comparator.comparing(ScheduleBaseInfoVo::getAdmTimeRange));
                getScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
                getScheduleVoResList.add(getScheduleVoRes);
            }
        }
        //返回
        return getScheduleVoResList;
    }

    /**
     * Fetches the time-split slots of one schedule from HIS and wraps them in a success response;
     * HIS failures throw ScheduleException.
     */
    @Override
    public BaseResponse<List<TimeArrangeItems>> getScheduledTime(GetScheduleTimeReq getScheduleTimeReq) throws ScheduleException {
        //组装请求参数
        GatewayRequest<GetScheduleTimeReq> param = new GatewayRequest<>();
        getScheduleTimeReq.setSchedId(getScheduleTimeReq.getSchedId());
        // Only organ code and body are set on this request; channel, keyword and transaction id
        // are left as the GatewayRequest defaults, unlike the schedule builders.
        param.setOrganCode(propertiesConstant.getOrganCode());
        param.setBody(getScheduleTimeReq);
        GatewayResponse<GetScheduledTimeResVo> gatewayResponse = scheduleApi.getScheduledTime(param);
        //his接口调用异常校验
        if (gatewayResponse == null) {
            log.error("分时段信息查询 getScheduledTime -> his请求无响应");
            throw new ScheduleException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("分时段查询 getScheduledTime -> his查询失败 err_code:{},mag:{}",
                    gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new ScheduleException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null) {
            log.error("分时段查询 getScheduledTime -> his响应实体异常");
            throw new ScheduleException(gatewayResponse.getMsg());
        }
        // Passed through unchanged, so the success response carries null if HIS sent data without
        // time-split items.
        List<TimeArrangeItems> timeArrangeItems = gatewayResponse.getData().getTimeArrangeItems();
        return BaseResponse.success(timeArrangeItems);
    }

    /**
     * 封装查询医生信息的基础信息
     *
     * @param getScheduleResItems
     * @return
     */
    private BaseResponse<GetScheduleVoRes> buildGetScheduleVoResVo(String docCode, GetScheduleResItems getScheduleResItems, GetScheduleVoReq getScheduleVoReq) {
        // Blank doctor code means the slots belong to no named doctor: a card with the fixed
        // hospital area name and a general-registration title is built from the item, and no HIS
        // lookup is made. The location code is copied into docCode so the card still has a key for
        // the appointment count query in getSchedule.
        if (StringUtils.isBlank(docCode)) {
            GetScheduleVoRes getScheduleVoRes = new GetScheduleVoRes();
            getScheduleVoRes.setHospitalArea("示范诊疗中心");
            getScheduleVoRes.setHospitalAreaCode(propertiesConstant.getOrganCode());
            getScheduleVoRes.setLocCode(getScheduleResItems.getLocCode());
            getScheduleVoRes.setLocName(getScheduleResItems.getLocName());
            getScheduleVoRes.setRegTitleName("普通号");
            getScheduleVoRes.setDocCode(getScheduleResItems.getLocCode());
            return BaseResponse.success(getScheduleVoRes);
        }
        // Asks HIS for every doctor of the requested department, then picks the matching one
        // locally below.
        GatewayRequest<GetDeptDoctorInfoReqVO> param = new GatewayRequest<>();
        param.setOrganCode(propertiesConstant.getOrganCode());
        GetDeptDoctorInfoReqVO getDeptDoctorInfoReqVO = new GetDeptDoctorInfoReqVO();
        getDeptDoctorInfoReqVO.setDeptCode(getScheduleVoReq.getDeptCode());
        param.setBody(getDeptDoctorInfoReqVO);
        GatewayResponse<GetDeptDoctorInfoResVO> gatewayResponse = scheduleApi.getDeptDoctorInfo(param);
        //his接口调用异常校验
        if (gatewayResponse == null) {
            log.error("分时段信息查询 getDoctorInfo -> his请求无响应");
            // Failures come back as BaseResponse.error rather than exceptions; getSchedule turns
            // any non-"1" code into a ScheduleException carrying this message.
            return BaseResponse.error("医生信息查询 getDoctorInfo -> his请求无响应");

        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("医生信息查询 getDoctorInfo -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return BaseResponse.error("编码" + docCode + "医生信息查询失败");
        }
        List<GetDeptDoctorInfoResItems> doctorInfoResItems = gatewayResponse.getData().getItems();
        // Exact, case-sensitive match on doctor code; if HIS lists the same code more than once,
        // the first occurrence is used.
        List<GetDeptDoctorInfoResItems> collect = doctorInfoResItems.stream().filter(i -> docCode.equals(i.getDoctorCode())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(collect)) {
            return BaseResponse.error("编码" + docCode + "医生没有查到信息");
        }
        GetDeptDoctorInfoResItems doctorInfoRes = collect.get(0);
        GetScheduleVoRes getScheduleVoRes = new GetScheduleVoRes();
        getScheduleVoRes.setHospitalArea("示范诊疗中心");
        getScheduleVoRes.setHospitalAreaCode(propertiesConstant.getOrganCode());
        getScheduleVoRes.setDocCode(doctorInfoRes.getDoctorCode());
        getScheduleVoRes.setDocName(doctorInfoRes.getDoctorName());
        getScheduleVoRes.setLocCode(doctorInfoRes.getDeptCode());
        getScheduleVoRes.setLocName(doctorInfoRes.getDeptName());
        getScheduleVoRes.setAdmLocation(doctorInfoRes.getDeptName());
        // Title code is left empty and the title name comes from the HIS doctor title text.
        getScheduleVoRes.setRegTitleCode("");
        getScheduleVoRes.setRegTitleName(doctorInfoRes.getDoctorTitle());
        getScheduleVoRes.setDoctorGender(String.valueOf(doctorInfoRes.getSex()));
        getScheduleVoRes.setDoctorSpeciality(doctorInfoRes.getDoctorDesc());
        return BaseResponse.success(getScheduleVoRes);
    }

    /**
     * Builds one doctor's seven-day schedule page starting today: HIS is queried day by day, items
     * are normalized and filtered, grouped into sorted days, then enriched with local doctor id,
     * profile data, appointment count and recommended doctors from the same department. Only a
     * fully empty seven-day result throws.
     */
    @Override
    public GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq getDoctorScheduleVoReq) throws ScheduleException {
        //1.查询his七天排班信息（单个医生）
        //获取当前日期
        String theDay = DateUtils.getCurrentDateToString();
        List<GetScheduleResItems> scheduleResItemsList = new ArrayList<>();
        //循环七天查询七天排班信息
        for (int i = 0; i < 7; i++) {
            //1.组装请求参数
            getDoctorScheduleVoReq.setStartDate(theDay);
            getDoctorScheduleVoReq.setEndDate(theDay);
            // Start and end date are both set to the same day on the caller's request before each
            // build, so seven HIS calls are made, each with its own transaction id; after return
            // the request holds the last day queried.
            GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetDoctorScheduleGatewayReq(getDoctorScheduleVoReq);
            // getDocSchedule swallows HIS failures and returns an empty list, so one failing day
            // simply contributes no items instead of aborting the loop.
            List<GetScheduleResItems> itemsList = getDocSchedule(gatewayRequest);
            //加一天继续循环
            theDay = DateUtils.getNextDayToString(theDay);
            if (!CollectionUtils.isEmpty(itemsList)) {
                scheduleResItemsList.addAll(itemsList);
            }
        }
        //去除信息中的时间格式
        scheduleResItemsList = scheduleResItemsList.stream().
                map(getScheduleResItems -> {
                    // Rewrites each admDate through a DateUtils parse and format, so grouping by
                    // date and the today comparison below work on one string form; the today check
                    // only matches if that form equals LocalDate's ISO yyyy-MM-dd.
                    getScheduleResItems.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate())));
                    return getScheduleResItems;
                })
                .collect(Collectors.toList());
        //判断his是否返回了排班
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            // Thrown only when all seven days returned nothing for this doctor.
            throw new ScheduleException("暂无排班信息");
        }
        //封装返回数据（医生、科室基础信息---》封装排班信息）
        GetDoctorScheduleVoRes getDoctorScheduleVoRes = new GetDoctorScheduleVoRes();
        // Header fields come from the first collected item, taken before the elapsed-shift filter,
        // so the header is filled even if every item of today is later filtered out.
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        getDoctorScheduleVoRes.setDocCode(getScheduleResItem.getDocCode());
        getDoctorScheduleVoRes.setDocName(getScheduleResItem.getDocName());
        getDoctorScheduleVoRes.setRegTitleCode(getScheduleResItem.getRegTitleCode());
        getDoctorScheduleVoRes.setRegTitleName(getScheduleResItem.getRegTitleName());
        // Dept code is echoed from the request, while the dept name comes from the HIS item's
        // location name.
        getDoctorScheduleVoRes.setDeptCode(getDoctorScheduleVoReq.getDeptCode());
        getDoctorScheduleVoRes.setDeptName(getScheduleResItem.getLocName());
        getDoctorScheduleVoRes.setHospitalName(getScheduleResItem.getHospitalArea());

        //去除超时的号源
        //过滤时间不在范围内的
        List<GetScheduleResItems> getScheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> {
            //判断是否是当天  过滤出现时时间小于当前时间的号源
            if (getScheduleResItems.getAdmDate().equals(LocalDate.now().toString())) {
                //获取当前的小时
                Integer hours = LocalDateTime.now().getHour();
                //如果大于12时,查找所有午晚班次
                if (hours >= 12 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(AdmTimeRangeEnum.MORNING.getValue()))) {
                    // Unlike getSchedule, each item's own admDate is compared to today, so only
                    // today's items can be dropped: at 13:00 today's MORNING slots go, at 17:00 or
                    // later today's AFTERNOON slots go as well; items on the next six days always
                    // pass.
                    return false;
                } else if (hours >= 17 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(AdmTimeRangeEnum.AFTERNOON.getValue()))) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());

        //封装排班信息
        //根据日期去分组  封装数据
        Map<String, List<GetScheduleResItems>> getScheduleResItemsMap = getScheduleResItemsList.stream().collect(Collectors.groupingBy(GetScheduleResItems::getAdmDate));
        // Grouping by admDate yields one entry per day that still has slots; days with no items
        // after filtering do not appear.
        List<DayDoctorScheduleVo> dayDoctorScheduleVoList = new ArrayList<>();
        //升序排列
        List<String> admDateList = getScheduleResItemsMap.keySet().stream().map(amdDate -> amdDate).collect(Collectors.toList());
        // Plain string order, which is chronological for zero-padded yyyy-MM-dd strings, so days
        // are listed from today onward.
        admDateList.sort(Comparator.comparing(admDate -> admDate));
        //从有序的集合中一天一天创建
        admDateList.forEach(amdDate -> {
            DayDoctorScheduleVo dayDoctorScheduleVo = new DayDoctorScheduleVo();
            List<GetScheduleResItems> getScheduleResItems = getScheduleResItemsMap.get(amdDate);
            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = getScheduleResItems.stream().map(getScheduleRes -> {
                ScheduleBaseInfoVo scheduleBaseInfoVo = buildScheduleBaseInfoVo(getScheduleRes);
                return scheduleBaseInfoVo;
            }).collect(Collectors.toList());
            // Slots within a day are ordered by the string value of admTimeRange, as in
            // getSchedule.
            scheduleBaseInfoVoList.sort(Comparator.comparing(ScheduleBaseInfoVo::getAdmTimeRange));
            dayDoctorScheduleVo.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
            dayDoctorScheduleVoList.add(dayDoctorScheduleVo);
        });
        getDoctorScheduleVoRes.setDayDoctorScheduleVoList(dayDoctorScheduleVoList);

        //查询当前医生的doctorId
        DoctorRecordEntity doctorRecordEntity = doctorService.getDoctorRecordByDoctorCodeAndHosCode(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getOrganCode());
        // Stays 0 when no local doctor record exists or its doctorId is blank; that 0 is still
        // passed to the profile lookup below.
        Long docId = 0L;
        if (null != doctorRecordEntity && StringUtils.isNotBlank(doctorRecordEntity.getDoctorId())) {
            // A doctorId that is not a plain decimal long makes Long.valueOf throw
            // NumberFormatException, ending the request.
            docId = Long.valueOf(doctorRecordEntity.getDoctorId());
        }
        getDoctorScheduleVoRes.setDoctorId(docId);

        //查询对应医生ID查询医生的基本信息
        DoctorBaseInfoDTO doctorBaseInfoDTO = getDoctorInfoUtil.getDoctorInfo(docId,getDoctorScheduleVoReq.getOrganId());
        // Profile fields are set only when the lookup returns data; otherwise they stay unset on
        // the response.
        if (doctorBaseInfoDTO != null) {
            getDoctorScheduleVoRes.setDoctorHeadPortrait(doctorBaseInfoDTO.getPortrait());
            getDoctorScheduleVoRes.setDoctorSpeciality(doctorBaseInfoDTO.getProfession());
            getDoctorScheduleVoRes.setDoctorIntroduce(doctorBaseInfoDTO.getIntroduction());
            // Score is a fixed 5.0 and comments are explicitly null regardless of the profile
            // contents.
            getDoctorScheduleVoRes.setDoctorScore(5d);
            getDoctorScheduleVoRes.setCommentOfDoctorRes(null);
        }
        //医生预约总人数
        Integer appointmentCount = appointmentRecordMapper.selectDoctorAppointmentCount(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getOrganCode());
        // Total appointments for the requested doctor, from local records keyed by doctor code and
        // organ code.
        getDoctorScheduleVoRes.setAppointmentCount(appointmentCount);
        //推荐医生  查询同科室下的其他医生
        List<ScheduleRecordEntity> scheduleRecordEntityList = scheduleRecordMapper.selectRecommendedDoctor(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getDeptCode(), getDoctorScheduleVoReq.getOrganCode());
        // Recommended doctors come from local schedule records of the same department and organ;
        // when none are found the recommended list is left unset.
        if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
            // Doctor codes of the recommended records, used to resolve their local doctor ids in
            // one batch call.
            List<String> doctorCodeList = scheduleRecordEntityList.stream().map(ScheduleRecordEntity::getDocCode).collect(Collectors.toList());
            //批量查询id列表
            List<DoctorRecordEntity> doctorRecordEntityList = doctorService.getDoctorIdList(doctorCodeList, getDoctorScheduleVoReq.getOrganCode());
            // Blank doctorIds become 0 so every record yields an id for the batch profile query;
            // non-numeric ids throw NumberFormatException.
            List<Long> doctorIdList = doctorRecordEntityList.stream().map(doctorRecord -> {
                if (StringUtils.isNotBlank(doctorRecord.getDoctorId())) {
                    return Long.valueOf(doctorRecord.getDoctorId());
                }
                return 0L;
            }).collect(Collectors.toList());
            //构建一个<doctorCode,doctorId>map 可以通过doctorCode去查doctorId
            Map<String, String> doctorMap = doctorRecordEntityList.stream().collect(Collectors.toMap(DoctorRecordEntity::getDocCode, doctorRecord -> StringUtils.defaultString(doctorRecord.getDoctorId())));
            //批量查询
            List<DoctorBaseInfoDTO> doctorBaseInfoDTOList = getDoctorInfoList(getDoctorScheduleVoReq.getOrganId(), doctorIdList);
            // Profiles are keyed by the string form of their XId, and the doctorMap built just
            // above maps doctor code to doctorId string (empty when blank). Collectors.toMap
            // throws IllegalStateException if two profiles share an XId, or if two local records
            // share a doctor code.
            Map<String, DoctorBaseInfoDTO> doctorBaseInfoDTOMap = doctorBaseInfoDTOList.stream().collect(Collectors.toMap(doctorBaseInfo -> doctorBaseInfo.getXId().toString(), doctorBaseInfo -> doctorBaseInfo));
            List<Long> doctorIds = doctorBaseInfoDTOList.stream().map(DoctorBaseInfoDTO::getXId).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
                // One recommendation per local schedule record, so a doctor with several records
                // appears several times.
                List<RecommendedDoctorInfoVo> recommendedDoctorInfoVoList = scheduleRecordEntityList.stream().map(scheduleRecordEntity -> {
                    RecommendedDoctorInfoVo recommendedDoctorInfoVo = new RecommendedDoctorInfoVo();
                    recommendedDoctorInfoVo.setDeptCode(scheduleRecordEntity.getDeptCode());
                    recommendedDoctorInfoVo.setDeptName(scheduleRecordEntity.getDeptName());
                    recommendedDoctorInfoVo.setDoctorCode(scheduleRecordEntity.getDocCode());
                    recommendedDoctorInfoVo.setDoctorName(scheduleRecordEntity.getDocName());
                    recommendedDoctorInfoVo.setRegTitleName(scheduleRecordEntity.getRegTitelName());
                    // The doctorId string must equal XId.toString() exactly: an id stored as "12"
                    // matches XId 12, but "0012" or an empty string finds no profile, and the
                    // portrait, speciality, gender and score then stay unset.
                    String doctorId = doctorMap.get(scheduleRecordEntity.getDocCode());
                    DoctorBaseInfoDTO doctorBaseInfo = doctorBaseInfoDTOMap.get(doctorId);
                    if (doctorBaseInfo != null) {
                        recommendedDoctorInfoVo.setDoctorHeadPortrait(doctorBaseInfo.getPortrait());
                        recommendedDoctorInfoVo.setDoctorSpeciality(doctorBaseInfo.getProfession());
                        recommendedDoctorInfoVo.setDoctorGender(String.valueOf(doctorBaseInfo.getGender()));
                        recommendedDoctorInfoVo.setDoctorScore(5d);
                    }
                    // One database count query per recommended record, keyed by the record's own
                    // hospital code rather than the request's organ code.
                    Integer count = appointmentRecordMapper.selectDoctorAppointmentCount(scheduleRecordEntity.getDocCode(), scheduleRecordEntity.getHospitalCode());
                    recommendedDoctorInfoVo.setAppointmentCount(count);
                    return recommendedDoctorInfoVo;
                }).collect(Collectors.toList());
                getDoctorScheduleVoRes.setRecommendedDoctorInfoVoList(recommendedDoctorInfoVoList);
            }
        }
        return getDoctorScheduleVoRes;
    }


    /**
     * Returns exactly seven entries, today first, each marked "1" if HIS reports at least one
     * paid-or-exempt slot that day and "-1" otherwise (including when HIS fails). The request's
     * start and end dates are overwritten on each pass.
     */
    @Override
    public List<ScheduleStatusResVO> getScheduleStatus(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        //获取当前日期
        String admDate = DateUtils.getCurrentDateSimpleToString();
        List<ScheduleStatusResVO> list = new ArrayList<>();
        //循环七天查询七天排班信息
        for (int i = 0; i < 7; i++) {
            ScheduleStatusResVO scheduleStatusResVO = new ScheduleStatusResVO();
            //1.组装请求参数
            getScheduleVoReq.setStartDate(admDate);
            getScheduleVoReq.setEndDate(admDate);
            // Reuses the getSchedule builder, so each day is a separate HIS call with its own
            // transaction id.
            GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(getScheduleVoReq);
            boolean flag = getSchduleStatus(gatewayRequest);
            if (flag) {
                //有排版
                scheduleStatusResVO.setStatus("1");
            } else {
                //无排版
                scheduleStatusResVO.setStatus("-1");
            }
            scheduleStatusResVO.setAdmDate(admDate);
            // The entry for today gets a fixed today label instead of a weekday name.
            if (admDate.equals(DateUtils.getCurrentDateSimpleToString())) {
                scheduleStatusResVO.setWeek("今天");
            } else {
                scheduleStatusResVO.setWeek(DateUtils.getWeekSimpleChinese(admDate));
            }
            // Dashes become dots and the first five characters are dropped, so a yyyy-MM-dd string
            // becomes MM.dd for display.
            scheduleStatusResVO.setViewDate(admDate.replace("-", ".").substring(5));
            list.add(scheduleStatusResVO);
            //加一天继续循环
            admDate = DateUtils.getNextDayToString(admDate);
        }
        return list;
    }

    /**
     * 组装排班信息
     *
     * @param scheduleResItem
     * @return
     */
    private ScheduleBaseInfoVo buildScheduleBaseInfoVo(GetScheduleResItems scheduleResItem) {
        // Converts one HIS schedule item into the front-end slot shape, computing fee strings and
        // guaranteeing a non-null time-split list.
        log.info("组装信息----->{}", scheduleResItem);
        ScheduleBaseInfoVo scheduleBaseInfoVo = new ScheduleBaseInfoVo();
        // Same DateUtils parse-and-format normalization as used on admDate in getDoctorSchedule.
        scheduleBaseInfoVo.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(scheduleResItem.getAdmDate())));
        scheduleBaseInfoVo.setAdmTimeRange(scheduleResItem.getAdmTimeRange());
        scheduleBaseInfoVo.setAppStartNo(scheduleResItem.getAppStartNo());
        scheduleBaseInfoVo.setIsTimeArrange(scheduleResItem.getIsTimeArrange());
        scheduleBaseInfoVo.setLocTypeCode(scheduleResItem.getLocTypeCode());
        scheduleBaseInfoVo.setLocTypeName(scheduleResItem.getLocTypeName());
        scheduleBaseInfoVo.setRegAvailable(scheduleResItem.getRegAvailable());
        // Fee goes through double, so "10.00" is shown as "10.0" and "8" as "8.0"; a null or
        // non-numeric fee throws NumberFormatException.
        scheduleBaseInfoVo.setRegFee(String.valueOf(new BigDecimal(scheduleResItem.getRegFee()).doubleValue()));
        scheduleBaseInfoVo.setDiagFee(scheduleResItem.getDiagFee());
        // Total is registration plus diagnosis fee in BigDecimal, then rendered via double:
        // "10.00" plus "5.50" gives 15.50, shown as "15.5". A null diagnosis fee makes the
        // BigDecimal constructor throw.
        BigDecimal totalFee = new BigDecimal(scheduleResItem.getRegFee()).add(new BigDecimal(scheduleResItem.getDiagFee()));
        scheduleBaseInfoVo.setTotalFee(String.valueOf(totalFee.doubleValue()));
        scheduleBaseInfoVo.setReplaceScheduleId(scheduleResItem.getReplaceScheduleId());
        scheduleBaseInfoVo.setScheduleId(scheduleResItem.getScheduleId());
        scheduleBaseInfoVo.setScheduleLevelCode(scheduleResItem.getScheduleLevelCode());
        // The level name is filled from the item's registration title name, not from its schedule
        // level name.
        scheduleBaseInfoVo.setScheduleLevelName(scheduleResItem.getRegTitleName());
        scheduleBaseInfoVo.setScheduleStatus(scheduleResItem.getScheduleStatus());
        scheduleBaseInfoVo.setScheduleType(scheduleResItem.getScheduleType());
        scheduleBaseInfoVo.setIsAppend(scheduleResItem.getIsAppend());
        List<TimeArrangeItems> timeArrangeItemsList = scheduleResItem.getTimeArrangeItems();
        // A null or empty time-split list is replaced by a new empty list, so the slot never
        // carries null.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            timeArrangeItemsList = new ArrayList<>();
        }
        scheduleBaseInfoVo.setTimeArrangeItems(timeArrangeItemsList);
        return scheduleBaseInfoVo;
    }

    /**
     * 批量查询医生信息
     *
     * @param organId
     * @return
     */
    private List<DoctorBaseInfoDTO> getDoctorInfoList(String organId, List<Long> doctorIdList) throws ScheduleException {
        // An empty id list returns an empty list without calling the profile service; a null
        // result is also turned into an empty list, so callers can always stream the return value.
        if (CollectionUtils.isEmpty(doctorIdList)) {
            return new ArrayList<>();
        }
        log.info("查询医生信息请求参数：" + doctorIdList);
        List<DoctorBaseInfoDTO> doctorBaseInfoDTOList = getDoctorInfoUtil.getDoctorInfoList(doctorIdList, organId);
        if (doctorBaseInfoDTOList == null) {
            return new ArrayList<>();
        }
        return doctorBaseInfoDTOList;
    }

    /**
     * 根据上送的参数构建请求his的入参
     *
     * @param getScheduleVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(GetScheduleVoReq getScheduleVoReq) {
        //组装请求his的对象
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        // Maps the caller's start and end date, dept code and doc code onto the HIS body;
        // channelName fills both channel fields, and organ code always comes from configuration.
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getScheduleVoReq.getEndDate());
        getScheduleReqVO.setLocCode(getScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getScheduleVoReq.getDocCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("getSchedule");
        // A new snowflake id per request keeps the transaction ids of the seven-day loops
        // distinct.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 根据上送的参数构建请求his的入参
     *
     * @param getDoctorScheduleVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildGetDoctorScheduleGatewayReq(GetDoctorScheduleVoReq getDoctorScheduleVoReq) {
        //组装请求his的对象
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        // Same mapping as buildGetScheduleGatewayReq, except the doctor code is read from
        // getDoctorCode on this request type.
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
     * 根据上送的参数构建请求his的入参
     *
     * @param getDoctorScheduleVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildDaySchduleReq(GetDoctorScheduleVoReq getDoctorScheduleVoReq) {
        // Single-day variant: both begin and end date are the start date, and the keyword differs
        // from the other builders.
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
     * Converts a local schedule record and its time-split items into the HIS item shape, so local
     * data can go through the same conversion as HIS data. Numeric fields are unboxed or
     * stringified directly, so null status, range, type, precision flag or fees throw
     * NullPointerException.
     */
    private GetScheduleResItems buildGetScheduleResItems(ScheduleRecordEntity scheduleRecordEntity, List<TimeArrangeItems> timeArrangeItemsList) {
        GetScheduleResItems scheduleResItems = new GetScheduleResItems();
        scheduleResItems.setScheduleId(scheduleRecordEntity.getScheduleHisId());
        scheduleResItems.setScheduleType(scheduleRecordEntity.getScheduleType().intValue());
        // Dates are written as yyyy-MM-dd, matching LocalDate's ISO form used by the elapsed-shift
        // filters.
        scheduleResItems.setAdmDate(DateUtils.dateToString(scheduleRecordEntity.getScheduleDate(), "yyyy-MM-dd"));
        scheduleResItems.setAdmTimeRange(scheduleRecordEntity.getScheduleRange().toString());
        scheduleResItems.setHospitalArea(scheduleRecordEntity.getHospitalAreaName());
        scheduleResItems.setHospitalAreaCode(scheduleRecordEntity.getHospitalArea());
        scheduleResItems.setDocCode(scheduleRecordEntity.getDocCode());
        scheduleResItems.setDocName(scheduleRecordEntity.getDocName());
        scheduleResItems.setLocCode(scheduleRecordEntity.getDeptCode());
        scheduleResItems.setLocName(scheduleRecordEntity.getDeptName());
        // BigDecimal.toString keeps the scale, e.g. 10.00 becomes "10.00", which parses back
        // unchanged in buildScheduleBaseInfoVo.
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
        scheduleResItems.setIsTimeArrange(scheduleRecordEntity.getIsPrecise().intValue());
        scheduleResItems.setDiagFee(scheduleRecordEntity.getDiagFee().toString());
        scheduleResItems.setTimeArrangeItems(timeArrangeItemsList);
        return scheduleResItems;
    }

    /**
     * One TimeArrangeItems per detail row, keeping row order; an empty detail list gives an empty
     * list.
     */
    private List<TimeArrangeItems> buildTimeArrangeItems(List<ScheduleDetailRecordEntity> scheduleDetailRecordList) {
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
     * Local schedule records matching the DTO's criteria.
     */
    private List<ScheduleRecordEntity> getScheduleByScheduleDTO(GetScheduleDTO getScheduleDTO) {
        return scheduleRecordMapper.selectByGetScheduleDTO(getScheduleDTO);
    }

    /**
     * Detail rows for one schedule, matched on HIS schedule id and organ code.
     */
    private List<ScheduleDetailRecordEntity> getScheduleDetailRecord(String hisScheduleId, String organCode) {
        return scheduleDetailRecordMapper.selectByHisScheduleId(hisScheduleId, organCode);
    }


    /**
     * Builds HIS-shaped schedule items from local tables: records are read, zero-fee ones dropped,
     * and each remaining record gets its own detail query for time splits.
     */
    private List<GetScheduleResItems> getScheduleResItemsList(GetScheduleDTO getScheduleDTO) {
        //从排班表获取排班信息
        List<ScheduleRecordEntity> recordEntityList = getScheduleByScheduleDTO(getScheduleDTO);
        //过滤排班数据，没有挂号费的过滤
        List<ScheduleRecordEntity> filterRecordEntityList = recordEntityList.stream().filter(scheduleRecordEntity -> {
            // Numeric comparison, so 0, 0.0 and 0.00 are all dropped; a null fee throws
            // NullPointerException.
            if (scheduleRecordEntity.getRegFee().compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        List<GetScheduleResItems> scheduleResItemsList = filterRecordEntityList.stream().map(scheduleRecordEntity -> {
            GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
            //从详细信息表获取分时段信息
            List<ScheduleDetailRecordEntity> scheduleDetailRecordList = getScheduleDetailRecord(scheduleRecordEntity.getScheduleHisId(), scheduleRecordEntity.getHospitalCode());
            List<TimeArrangeItems> timeArrangeItems = buildTimeArrangeItems(scheduleDetailRecordList);
            getScheduleResItems = buildGetScheduleResItems(scheduleRecordEntity, timeArrangeItems);
            return getScheduleResItems;
        }).collect(Collectors.toList());
        log.info("获取排班信息 ：{}", JSON.toJSONString(scheduleResItemsList));
        return scheduleResItemsList;
    }


    /**
     * Single-day HIS lookup for one doctor that never throws on HIS failure: a null response,
     * non-"1" code, null data or empty items each return an empty list, which getDoctorSchedule
     * simply skips.
     */
    private List<GetScheduleResItems> getDocSchedule(GatewayRequest<GetScheduleReqVO> gatewayRequest) {
        //查询his获取排班信息
        log.info("查询医生预约排班入参" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("查询医生预约排班出参" + JSON.toJSONString(gatewayResponse));
        //his接口调用异常校验
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",
                    gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (getScheduleResVO == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常" + gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        //判断his是否返回了排班
        List<GetScheduleResItems> getScheduleResItemsList = getScheduleResVO.getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息" + gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        //判断是否是改用户需要的哪个医生的排班
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getDocCode()
                .equals(gatewayRequest.getBody().getDocCode())).collect(Collectors.toList());
        // The filter just above keeps only items whose docCode equals the doctor code sent in the
        // request body, compared exactly; items of other doctors in the response are discarded.
        log.info("过滤出该医生排班：" + getScheduleResItemsList);
        return getScheduleResItemsList;
    }

    /**
     * 查询排班是否有号源
     *
     * @param gatewayRequest
     * @return
     */
    private boolean getSchduleStatus(GatewayRequest<GetScheduleReqVO> gatewayRequest) {
        // Returns true only when HIS responds with code "1", non-null data and at least one item
        // left after fee filtering.
        log.info("获取排班入参" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("获取排班出参" + JSON.toJSONString(gatewayResponse));
        //his接口调用异常校验
        if (null == gatewayResponse) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return false;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",
                    gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return false;
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return false;
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        List<GetScheduleResItems> items = getScheduleResVO.getItems();
        //581以外的科室过滤0元号源
        if (items != null && !"581".equals(gatewayRequest.getBody().getLocCode())) {
            // Only the single code "581" keeps zero-fee slots here; a null item list skips
            // filtering and falls through to the emptiness check, yielding false.
            items = items.stream().filter(item -> new BigDecimal(item.getRegFee()).compareTo(BigDecimal.ZERO) != 0)
                    .collect(Collectors.toList());
        }
        //判断his是否返回了排班
        if (CollectionUtils.isEmpty(items)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return false;
        }
        return true;
    }

	/**
	 * Builds a seven-day schedule for one doctor across every department related to the request's
	 * dept code. Each department and day is a separate HIS call whose failures are skipped, each
	 * successful call becomes one partial entry, and partial entries with the same doctor code are
	 * then merged into one entry holding all their slots.
	 */
	@Override
	public List<GetNewDoctorScheduleVoRes> getNewDoctorSchedule(GetNewDoctorScheduleVoReq getScheduleVoReq)
			throws ScheduleException,ParseException {

		// 查询多科室信息
		List<DeptCategoryRelationEntity> deptCategoryRelationEntities = deptCategoryRelationMapper
				.selectDeptCodeByDocId(getScheduleVoReq.getDeptCode());

		List<GetNewDoctorScheduleVoRes> getScheduleList = new ArrayList<>();
		List<GetNewDoctorScheduleVoRes> getScheduleListVO=new ArrayList<>();
		// Keyed by doctor code; it collects the merged entries and its iteration order decides the
		// output order.
		HashMap<String,GetNewDoctorScheduleVoRes> getNewDoctorScheduleVoResMap = new HashMap<String,GetNewDoctorScheduleVoRes>();
		for (DeptCategoryRelationEntity deptCategoryRelationEntity : deptCategoryRelationEntities) {
			// The caller's request is repointed to each related department in turn and keeps the
			// last one after return.
			getScheduleVoReq.setDeptCode(deptCategoryRelationEntity.getDeptCode());

			for (int i = 0; i < 7; i++) {
				// Day offset i counts from today, so i = 0 is today and i = 6 the sixth day after;
				// start and end date are both that day.
				Date dateAfter = DateUtils.getAfterCurrentDay(i);
				getScheduleVoReq.setStartDate(
						new SimpleDateFormat("yyyy-MM-dd").format(dateAfter)
						);
				getScheduleVoReq.setEndDate(
						new SimpleDateFormat("yyyy-MM-dd").format(dateAfter)
						);
				GatewayRequest<GetScheduleReqVO> gatewayRequest = buildNewGetScheduleGatewayReq(getScheduleVoReq);
				// 调用接口进行排班信息查询
				GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
				// his接口调用异常校验
				if (gatewayResponse == null) {
					log.error("挂号排班查询 getSchedule -> his请求无响应");
					// Failing days and departments are skipped, so the result can be empty or
					// partial without any exception.
					continue;
				}
				if (!"1".equals(gatewayResponse.getCode())) {
					log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(),
							gatewayResponse.getMsg());
					continue;
				}

				if (gatewayResponse.getData() == null) {

					log.error("挂号排班查询 getSchedule -> his响应实体异常");
					continue;
				}
				// 判断his是否返回了排班
				List<GetScheduleResItems> scheduleResItemsList = gatewayResponse.getData().getItems();
				if (CollectionUtils.isEmpty(scheduleResItemsList)) {
					log.error("挂号排班查询 getSchedule -> his无排班信息");
					continue;
				}
				// 去除信息中的时间格式
				scheduleResItemsList = scheduleResItemsList.stream().map(getScheduleResItems -> {

					// Same DateUtils normalization of admDate as in getDoctorSchedule.
					getScheduleResItems.setAdmDate(
							DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate())));

					return getScheduleResItems;
				}).collect(Collectors.toList());

				if (CollectionUtils.isEmpty(scheduleResItemsList)) {
					// 判断his是否返回了排班
					log.error("挂号排班查询 getSchedule -> his无排班信息");
					continue;
				}
				// 封装返回数据（医生、科室基础信息---》封装排班信息）
				GetNewDoctorScheduleVoRes getDoctorScheduleVoRes = new GetNewDoctorScheduleVoRes();

				// Header fields come from the first item returned for this department and day.
				GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
				// 基础信息
				getDoctorScheduleVoRes.setDocCode(getScheduleResItem.getDocCode());
				// doctorId carries the request's doctor code string, not a local numeric doctor
				// id.
				getDoctorScheduleVoRes.setDoctorId(getScheduleVoReq.getDoctorCode());
				getDoctorScheduleVoRes.setDocName(getScheduleResItem.getDocName());
				getDoctorScheduleVoRes.setRegTitleCode(getScheduleResItem.getRegTitleCode());
				getDoctorScheduleVoRes.setRegTitleName(getScheduleResItem.getRegTitleName());
				// Records the department currently being queried; after merging, the entry keeps
				// the dept code of the first department that produced slots.
				getDoctorScheduleVoRes.setDeptCode(getScheduleVoReq.getDeptCode());
				getDoctorScheduleVoRes.setDeptName(getScheduleResItem.getLocName());
				getDoctorScheduleVoRes.setHospitalName(getScheduleResItem.getHospitalArea());
				// 排班信息
				List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = scheduleResItemsList.stream().map(scheduleResItem -> {
					// Items are converted as returned, without the zero-fee or elapsed-shift
					// filters used by the other schedule methods.
					return buildScheduleBaseInfoVo(scheduleResItem);
				}).collect(Collectors.toList());

				getDoctorScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
				// One entry per department and day that produced items, up to seven per department
				// before merging.
				getScheduleList.add(getDoctorScheduleVoRes);
			}

		}

		// 判断医生是否已经在某个科室里存在 ，如果存在，将两个 科室的7天排班集合合并
		for (GetNewDoctorScheduleVoRes getNewDoctorScheduleVoRes : getScheduleList) {
			
			if (getNewDoctorScheduleVoResMap.containsKey(getNewDoctorScheduleVoRes.getDocCode())) {
				GetNewDoctorScheduleVoRes existingDoctorScheduleVoRes = getNewDoctorScheduleVoResMap.get(getNewDoctorScheduleVoRes.getDocCode());
				// Merging appends into the slot list of the entry seen first, which mutates that
				// entry; the later entry's header fields are discarded.
				existingDoctorScheduleVoRes.getScheduleBaseInfoVoList().addAll(getNewDoctorScheduleVoRes.getScheduleBaseInfoVoList());
				
				// Puts back the same object already stored, so the map content is unchanged by
				// this line.
				getNewDoctorScheduleVoResMap.put(getNewDoctorScheduleVoRes.getDocCode(), existingDoctorScheduleVoRes);
				continue;
			}else {
				getNewDoctorScheduleVoResMap.put(getNewDoctorScheduleVoRes.getDocCode(), getNewDoctorScheduleVoRes);
			}
		}
		// Output order follows HashMap iteration, not department or day order; slots inside an
		// entry stay in the order they were appended.
		getNewDoctorScheduleVoResMap.forEach((k,v) -> getScheduleListVO.add(v));
		return getScheduleListVO;
	}

	/***
	 * 组装请求his的入参
	 * @param getScheduleVoReq
	 * @return
	 */
    private GatewayRequest<GetScheduleReqVO> buildNewGetScheduleGatewayReq(GetNewDoctorScheduleVoReq getScheduleVoReq) {
        //组装请求his的对象
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        // Same request shape as buildGetScheduleGatewayReq, reading dates, dept code and doctor
        // code from the multi-department request type.
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getScheduleVoReq.getEndDate());
        getScheduleReqVO.setLocCode(getScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getScheduleVoReq.getDoctorCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("getSchedule");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

}

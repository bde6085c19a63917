/*
 * Turns schedule data from the hospital system (HIS) into registration views. Items arrive through
 * ScheduleClient or GateWayCommonUtil and are grouped by doctor or by date. Outside
 * getNewDoctorSchedule, half-days already past today are dropped first. Each item becomes a
 * ScheduleBaseInfoVo via buildScheduleBaseInfoVo, which also sums the fees. getSchedule and
 * getDoctorSchedule throw ScheduleException when nothing is found, while getScheduleStatus and
 * getNewDoctorSchedule treat a failed day as empty and continue. Every request carries the
 * configured organ code and a new snowflake transaction id. The day-by-day methods write each
 * day's values into the caller's request object, which keeps the last ones after return.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.garretro.api.pojo.base.dto.DoctorBaseInfoDTO;
import com.tormeria.api.ScheduleClient;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.VisitEnum;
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
import com.tormeria.wisdommedical.pojo.dto.GetScheduleSourceReqDTO;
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
import his.pojo.vo.schedule.TimeArrangeReq;
import his.pojo.vo.schedule.TimeArrangeRes;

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
 * @Description:  排班信息获取
 */
@Service
public class ScheduleServiceImpl implements ScheduleService {
    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);

    /**
     * Client for the FrontRequest-based schedule calls. getDocSchedule and getScheduleTimeArrange
     * go through GateWayCommonUtil instead.
     */
    @Autowired
    private ScheduleClient scheduleApi;


    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Supplies the appointment counts shown for the listed doctor and for each recommended doctor.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    @Autowired
    private DoctorService doctorService;

    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;
    /**
     * Gives the related departments that getNewDoctorSchedule iterates over.
     */
    @Resource
    private DeptCategoryRelationMapper deptCategoryRelationMapper;


    /**
     * Logged when the schedule client returns null.
     */
    private static final String HIS_ERROR = "挂号排班查询 getSchedule -> his请求无响应";

    /**
     * Takes two placeholders, the HIS error code and then its message.
     */
    private static final String HIS_QUERY_ERROR = "挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}";

    /**
     * Logged when a reply has a success code but no body.
     */
    private static final String HIS_SCHEDULE_QUERY_ERROR = "挂号排班查询 getSchedule -> his响应实体异常";

    /**
     * Logged when the body has no items. getSchedule and getDoctorSchedule then throw with
     * NOT_SCHEDULE, while the status and new-schedule paths only skip that day.
     */
    private static final String HIS_SCHEDULE_ERROR = "挂号排班查询 getSchedule -> his无排班信息";

    /**
     * Message of the ScheduleException that callers see when no schedule exists.
     */
    private static final String NOT_SCHEDULE = "暂无排班信息";

    /**
     * Keyword sent on the schedule requests built here. The day-schedule and time-arrangement
     * builders use their own keywords.
     */
    private static final String GET_SCHEDULE = "getSchedule";

    /**
     * Set from the hospital config (howManyDays); the methods below count their own 7 days rather than this field.
     */
    public static int defaultDay = 7;

    /**
     * 获取排班信息
     */
    @Override
    public List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {

        List<GetScheduleResItems> scheduleResItemsList = null;

        // 构建前端请求
        FrontRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleReq(getScheduleVoReq);
        // Requests and replies are logged as full JSON strings.
        log.info("实时获取当日排班入参"+ JSON.toJSONString(gatewayRequest));
        // 调用医院接口--> 查询医院排班
        FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("实时获取排班出参"+ JSON.toJSONString(gatewayResponse));
        //his接口无响应
        if (gatewayResponse == null) {
            log.error(HIS_ERROR);
            throw new ScheduleException();
        }
        //若his返回失败, 返回his提示
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new ScheduleException(gatewayResponse.getMessage());
        }
        // A success reply without a body also throws, carrying the HIS message.
        if (gatewayResponse.getBody() == null) {
            log.error(HIS_SCHEDULE_QUERY_ERROR);
            throw new ScheduleException(gatewayResponse.getMessage());
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getBody();
        //his返回排班信息为空, 返回暂无排班信息
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error(HIS_SCHEDULE_ERROR);
            throw new ScheduleException(NOT_SCHEDULE);
        }
        scheduleResItemsList = getScheduleResVO.getItems();
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            return new ArrayList<>();
        }

        List<String> doctorCodeList = scheduleResItemsList.stream().map(GetScheduleResItems::getDocCode)
                .collect(Collectors.toList());
        log.info("收集到的医生code:{}",doctorCodeList);
        List<GetScheduleResItems> getScheduleResItemsList = scheduleResItemsList.stream()
                .filter(getScheduleResItems -> {
                    //判断日期是不是今天 ， 如果过了12点， 就不显示上午的排班， 过了21点， 就不显示下午的排班
                    if (getScheduleVoReq.getBgDate().substring(0,10).equals(LocalDate.now().toString())) {
                        Integer hours = LocalDateTime.now().getHour();
                        if (hours >= 12 && String.valueOf(GNAdmTimeRangeEnum.MORNING.getDisplay())
                                .equals(getScheduleResItems.getAdmTimeRange())
                        ) {
                            return false;
                        } else if (hours >= 21 && String.valueOf(GNAdmTimeRangeEnum.AFTERNOON
                                .getDisplay()).equals(getScheduleResItems.getAdmTimeRange())
                        ) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                    return true;
                })
                .collect(Collectors.toList());
        log.info("过滤过时的号源之后："+getScheduleResItemsList);
        //以医生为key 分组
        Map<String, List<GetScheduleResItems>> getScheduleResItemMap = getScheduleResItemsList.stream()
                .collect(Collectors.groupingBy(item -> StringUtils.defaultString(item.getDocCode())));
        log.info("根据doccode分组之后："+getScheduleResItemsList);
        List<GetScheduleVoRes> getScheduleVoResList = new ArrayList<>();
        // groupingBy builds a HashMap here, so doctors come out in no set order.
        getScheduleResItemMap.keySet()
                .forEach(docCode -> {
                    log.info("遍历的信息--->  {}",getScheduleResItemMap.get(docCode).get(0));


                    // The first item of each doctor's group supplies the doctor-level fields. The
                    // other items of the group are assumed to carry the same doctor data.
                    GetScheduleResItems getScheduleResItems = getScheduleResItemMap.get(docCode).get(0);

                    // Doctor-level fields come from the group's first item, but locCode is taken
                    // from the request.
                    GetScheduleVoRes getScheduleVoRes = buildGetScheduleVoResVo(getScheduleResItems, getScheduleVoReq);
                    //封装医生信息
                    log.info("组装医生基础信息给前端----> {}",getScheduleVoRes);
                    //获取预约量
                    Integer appointmentCount = appointmentRecordMapper.selectDoctorAppointmentCount(getScheduleVoRes.getDocCode(), getScheduleVoReq.getHospitalCode());
                    getScheduleVoRes.setAppointmentCount(appointmentCount);
                    //排班列表信息
                    List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = getScheduleResItemMap.get(docCode)
                            .stream().map(scheduleResItem -> buildScheduleBaseInfoVo(scheduleResItem))
                            .collect(Collectors.toList());
                    // Compares admTimeRange as strings, so the order is lexicographic. A null time
                    // range makes the comparator throw NullPointerException.
                    scheduleBaseInfoVoList.sort(Comparator.comparing(ScheduleBaseInfoVo::getAdmTimeRange));
                    getScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
                    getScheduleVoResList.add(getScheduleVoRes);
                });

        return getScheduleVoResList;
    }

    private FrontRequest<GetScheduleReqVO> buildGetScheduleReq(GetScheduleVoReq getScheduleVoReq) {

        // Builds the full-range request for getSchedule, so both bgDate and edDate are copied
        // together with the dept, doctor and hospital codes.
        FrontRequest<GetScheduleReqVO> gatewayRequest = new FrontRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setLocCode(getScheduleVoReq.getLocCode());
        getScheduleReqVO.setEdDate(getScheduleVoReq.getEdDate());
        getScheduleReqVO.setBgDate(getScheduleVoReq.getBgDate());
        getScheduleReqVO.setDocCode(getScheduleVoReq.getDocCode());
        getScheduleReqVO.setHospitalCode(getScheduleVoReq.getHospitalCode());
        gatewayRequest.setBody(getScheduleReqVO);
        // The organ code comes from configuration, not from the caller's request.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //获取本次接口code

        gatewayRequest.setKeyWord(GET_SCHEDULE);
        // Each request gets a new snowflake id as its transaction id, so retries are never sent
        // under the same id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }

    private GetScheduleSourceReqDTO buildGetScheduleSourceReqDTO(GetScheduleVoReq getScheduleVoReq) {

        GetScheduleSourceReqDTO getScheduleSourceReqDTO = new GetScheduleSourceReqDTO();
        // bgDate becomes schDate, locCode becomes deptCode and docCode becomes doctorId, and visit
        // is fixed to VisitEnum.VALID's value.
        getScheduleSourceReqDTO.setSchDate(getScheduleVoReq.getBgDate());
        getScheduleSourceReqDTO.setDeptCode(getScheduleVoReq.getLocCode());
        getScheduleSourceReqDTO.setDoctorId(getScheduleVoReq.getDocCode());
        getScheduleSourceReqDTO.setHospitalCode(getScheduleVoReq.getHospitalCode());
        getScheduleSourceReqDTO.setVisit(VisitEnum.VALID.getValue());
        return getScheduleSourceReqDTO;
    }

    /**
     * Copies only the doctor and department header fields. Slots and appointment count are added
     * by getSchedule afterwards.
     */
    private GetScheduleVoRes buildGetScheduleVoResVo(GetScheduleResItems scheduleResItem, GetScheduleVoReq getScheduleVoReq) {
        GetScheduleVoRes getScheduleVoRes = new GetScheduleVoRes();
        getScheduleVoRes.setDocCode(scheduleResItem.getDocCode());
        getScheduleVoRes.setDocName(scheduleResItem.getDocName());
        getScheduleVoRes.setHospitalArea(scheduleResItem.getHospitalArea());
        getScheduleVoRes.setHospitalAreaCode(scheduleResItem.getHospitalAreaCode());
        getScheduleVoRes.setLocCode(getScheduleVoReq.getLocCode());
        getScheduleVoRes.setLocName(scheduleResItem.getLocName());
        getScheduleVoRes.setRegTitleCode(scheduleResItem.getRegTitleCode());
        getScheduleVoRes.setRegTitleName(scheduleResItem.getRegTitleName());

        return getScheduleVoRes;
    }

    /**
     * 获取医生排班信息
     */
    @Override
    public GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq getDoctorScheduleVoReq) throws ScheduleException {
        // Starts from today's date string from DateUtils, and each loop pass advances it by one
        // day.
        String theDay = DateUtils.getCurrentDateToString();
        List<GetScheduleResItems> scheduleResItemsList = new ArrayList<>();
        // Requests one day at a time for seven days starting today, writing start and end dates
        // into the caller's request object. The day is advanced only after its request is built.
        for (int i = 0; i < 7; i++) {
            // Start and end are set to the same date, so each of the seven requests covers exactly
            // one day.
            getDoctorScheduleVoReq.setStartDate(theDay);
            getDoctorScheduleVoReq.setEndDate(theDay);

            // A new gateway request, with its own transaction id, is built for every day.
            GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetDoctorScheduleGatewayReq(getDoctorScheduleVoReq);
            // getDocSchedule returns an empty list for a failed or empty day. That day is skipped
            // without ending the seven-day loop.
            List<GetScheduleResItems> itemsList = getDocSchedule(gatewayRequest);
            theDay = DateUtils.getNextDayToString(theDay);
            if (!CollectionUtils.isEmpty(itemsList)) {
                scheduleResItemsList.addAll(itemsList);
            }
        }
        // Normalises admDate before the today filter, which compares it with
        // LocalDate.now().toString() in yyyy-MM-dd form. The same key is used for grouping by
        // date, so both depend on this step.
        scheduleResItemsList = scheduleResItemsList.stream().map(getScheduleResItems -> {
            getScheduleResItems.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate())));
            return getScheduleResItems;
        }).collect(Collectors.toList());
        // Checked after the normalisation, so an empty seven-day result throws NOT_SCHEDULE and
        // the doctor header is never built.
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error(HIS_SCHEDULE_ERROR);
            throw new ScheduleException(NOT_SCHEDULE);
        }

        GetDoctorScheduleVoRes getDoctorScheduleVoRes = new GetDoctorScheduleVoRes();
        // Doctor header fields come from the earliest returned item, while the dept code comes
        // from the request.
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        getDoctorScheduleVoRes.setDocCode(getScheduleResItem.getDocCode());
        getDoctorScheduleVoRes.setDocName(getScheduleResItem.getDocName());
        getDoctorScheduleVoRes.setRegTitleCode(getScheduleResItem.getRegTitleCode());
        getDoctorScheduleVoRes.setRegTitleName(getScheduleResItem.getRegTitleName());
        getDoctorScheduleVoRes.setDeptCode(getDoctorScheduleVoReq.getDeptCode());
        getDoctorScheduleVoRes.setDeptName(getScheduleResItem.getLocName());
        // The hospital name is filled from the item's hospital area.
        getDoctorScheduleVoRes.setHospitalName(getScheduleResItem.getHospitalArea());
        // Here each item's own normalised admDate is compared with today, so only today's slots
        // can be removed. At 17:30, today's items whose time range equals MORNING's or AFTERNOON's
        // getValue are dropped, while later days keep every slot. A null time range on an item for
        // today throws NullPointerException.
        List<GetScheduleResItems> getScheduleResItemsList = scheduleResItemsList.stream()
                .filter(getScheduleResItems -> {
                    //判断日期是不是今天 ， 如果过了12点， 就不显示上午的排班， 过了17点， 就不显示下午的排班
                    if(getScheduleResItems.getAdmDate().equals(LocalDate.now().toString())){
                        Integer hours = LocalDateTime.now().getHour();
                        if (hours >= 12 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(GNAdmTimeRangeEnum
                                .MORNING.getValue()))) {
                            return false;
                        }else if(hours >= 17 && getScheduleResItems.getAdmTimeRange().equals(String.valueOf(GNAdmTimeRangeEnum
                                .AFTERNOON.getValue()))){
                            return false;
                        }else {
                            return true;
                        }
                    }
                    return true;
                })
                .collect(Collectors.toList());

        // One group is made per date. An admDate that comes out null here would make groupingBy
        // throw.
        Map<String, List<GetScheduleResItems>> getScheduleResItemsMap = getScheduleResItemsList.stream()
                .collect(Collectors.groupingBy(GetScheduleResItems::getAdmDate));
        List<DayDoctorScheduleVo> dayDoctorScheduleVoList = new ArrayList<>();

        List<String> admDateList = getScheduleResItemsMap.keySet()
                .stream().map(admDate -> admDate).collect(Collectors.toList());

        // String order equals date order only for zero-padded yyyy-MM-dd keys, which the
        // normalisation above provides.
        admDateList.sort(Comparator.comparing(admDate -> admDate));
        // Each day entry holds only its slot list, and the day's date can be read from the slots'
        // admDate.
        admDateList.forEach(admDate -> {
            DayDoctorScheduleVo dayDoctorScheduleVo = new DayDoctorScheduleVo();
            List<GetScheduleResItems> getScheduleResItems = getScheduleResItemsMap.get(admDate);

            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = getScheduleResItems
                    .stream().map(getScheduleRes -> buildScheduleBaseInfoVo(getScheduleRes))
                    .collect(Collectors.toList());

            // Uses the same string ordering of time ranges as getSchedule.
            scheduleBaseInfoVoList.sort(Comparator.comparing(ScheduleBaseInfoVo::getAdmTimeRange));

            dayDoctorScheduleVo.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
            dayDoctorScheduleVoList.add(dayDoctorScheduleVo);
        });
        getDoctorScheduleVoRes.setDayDoctorScheduleVoList(dayDoctorScheduleVoList);

        // The local doctor record is found by the request's doctor code and organ code, and it
        // only supplies the numeric doctor id.
        DoctorRecordEntity doctorRecordEntity = doctorService.getDoctorRecordByDoctorCodeAndHosCode(getDoctorScheduleVoReq.getDoctorCode(),
                getDoctorScheduleVoReq.getOrganCode());
        // Stays 0 when no local doctor record or no doctorId exists. A doctorId that is not
        // numeric throws NumberFormatException.
        Long docId = 0L;
        if (null != doctorRecordEntity && StringUtils.isNotBlank(doctorRecordEntity.getDoctorId())) {

            docId = Long.valueOf(doctorRecordEntity.getDoctorId());

        }
        // docId 0 is returned to the client when no usable local record exists.
        getDoctorScheduleVoRes.setDoctorId(docId);
        //获取医生基础信息
        DoctorBaseInfoDTO doctorBaseInfoDTO = getDoctorInfoUtil.getDoctorInfo(docId, getDoctorScheduleVoReq.getOrganId());
        if (doctorBaseInfoDTO != null) {
            getDoctorScheduleVoRes.setDoctorHeadPortrait(doctorBaseInfoDTO.getPortrait());
            getDoctorScheduleVoRes.setDoctorSpeciality(doctorBaseInfoDTO.getProfession());
            getDoctorScheduleVoRes.setDoctorIntroduce(doctorBaseInfoDTO.getIntroduction());
            // The score is fixed at 5.0 and comments are left null whenever base info is found.
            getDoctorScheduleVoRes.setDoctorScore(5.0);
            getDoctorScheduleVoRes.setCommentOfDoctorRes(null);
        }
        //获取预约量
        Integer appointmentCount = appointmentRecordMapper.selectDoctorAppointmentCount(getDoctorScheduleVoReq.getDoctorCode(),
                getDoctorScheduleVoReq.getOrganCode());
        getDoctorScheduleVoRes.setAppointmentCount(appointmentCount);
        // 推荐
        List<ScheduleRecordEntity> scheduleRecordEntityList = scheduleRecordMapper.
                selectRecommendedDoctor(getDoctorScheduleVoReq.getDoctorCode(), getDoctorScheduleVoReq.getDeptCode(),
                        getDoctorScheduleVoReq.getOrganCode());

        if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
            // Collects the doc code of every recommended schedule record, duplicates included.
            List<String> doctorCodeList = scheduleRecordEntityList.stream()
                    .map(ScheduleRecordEntity::getDocCode)
                    .collect(Collectors.toList());
            // One query fetches the local doctor records for all recommended doc codes.
            List<DoctorRecordEntity> doctorRecordEntityList = doctorService.getDoctorIdList
                    (doctorCodeList, getDoctorScheduleVoReq.getOrganCode());
            // Doctors without a doctorId are sent as 0. This list is only used to fetch base info
            // in bulk.
            List<Long> doctorIdList = doctorRecordEntityList.stream()
                    .map(doctorRecord -> {
                        if (StringUtils.isNotBlank(doctorRecord.getDoctorId())) {
                            return Long.valueOf(doctorRecord.getDoctorId());
                        }
                        return Long.valueOf(0);
                    })
                    .collect(Collectors.toList());
            // Records with a null doctorId are skipped, and for a repeated doc code the first
            // record is kept.
            Map<String, String> doctorMap = doctorRecordEntityList.stream()
                    .filter(doctorRecord -> doctorRecord.getDoctorId() != null)
                    .collect(Collectors.toMap(DoctorRecordEntity::getDocCode, DoctorRecordEntity::getDoctorId, (first, second) -> first));
            // One bulk base-info call covers all ids, and an empty id list skips it.
            List<DoctorBaseInfoDTO> doctorBaseInfoDTOList = getDoctorInfoList(getDoctorScheduleVoReq.getOrganId(), doctorIdList);
            // Keys are XId rendered with Long.toString, so a match with the doctorMap value below
            // needs the stored doctorId string in that exact form. For example, "123" matches, but
            // "0123" finds nothing and leaves the doctor without portrait, speciality or gender.
            // For two DTOs with the same XId the first is kept.
            Map<String, DoctorBaseInfoDTO> doctorBaseInfoDTOMap = doctorBaseInfoDTOList.stream()
                    .collect(Collectors.toMap(doctorBaseInfo -> doctorBaseInfo.getXId().toString(),
                            doctorBaseInfo -> doctorBaseInfo, (first, second) -> first));
            List<Long> doctorIds = doctorBaseInfoDTOList.stream().map(DoctorBaseInfoDTO::getXId).collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(scheduleRecordEntityList)) {
                List<RecommendedDoctorInfoVo> recommendedDoctorInfoVoList = scheduleRecordEntityList
                        .stream().map(scheduleRecordEntity -> {
                            RecommendedDoctorInfoVo recommendedDoctorInfoVo = new RecommendedDoctorInfoVo();
                            recommendedDoctorInfoVo.setDeptCode(scheduleRecordEntity.getDeptCode());
                            recommendedDoctorInfoVo.setDeptName(scheduleRecordEntity.getDeptName());
                            recommendedDoctorInfoVo.setDoctorCode(scheduleRecordEntity.getDocCode());
                            recommendedDoctorInfoVo.setDoctorName(scheduleRecordEntity.getDocName());
                            recommendedDoctorInfoVo.setRegTitleName(scheduleRecordEntity.getRegTitelName());
                            // Links the schedule record to its doctor id through doctorMap, which
                            // is keyed by doc code.
                            String doctorId = doctorMap.get(scheduleRecordEntity.getDocCode());
                            // A missing doctorMap entry gives a null key. The lookup then returns
                            // null, and the recommended doctor keeps only the schedule fields.
                            DoctorBaseInfoDTO doctorBaseInfo = doctorBaseInfoDTOMap.get(doctorId);
                            if (doctorBaseInfo != null) {
                                recommendedDoctorInfoVo.setDoctorHeadPortrait(doctorBaseInfo.getPortrait());
                                recommendedDoctorInfoVo.setDoctorSpeciality(doctorBaseInfo.getProfession());
                                // String.valueOf turns a null gender into the text "null".
                                recommendedDoctorInfoVo.setDoctorGender(String.valueOf(doctorBaseInfo.getGender()));
                                // Recommended doctors get the same fixed score of 5.0 as the main
                                // doctor.
                                recommendedDoctorInfoVo.setDoctorScore(new Double(5.0));
                            }
                            // One appointment-count query runs per recommended doctor.
                            Integer count = appointmentRecordMapper.selectDoctorAppointmentCount(scheduleRecordEntity.getDocCode(),
                                    scheduleRecordEntity.getHospitalCode());
                            recommendedDoctorInfoVo.setAppointmentCount(count);
                            return recommendedDoctorInfoVo;
                        })
                        .collect(Collectors.toList());
                getDoctorScheduleVoRes.setRecommendedDoctorInfoVoList(recommendedDoctorInfoVoList);
            }


        }

        return getDoctorScheduleVoRes;
    }

    /**
     * @desc 查询有无号源
     */
    @Override
    public List<ScheduleStatusResVO> getScheduleStatus(GetScheduleVoReq getScheduleVoReq) throws ScheduleException  {
        log.info("查询有无号源入参： {}"+ JSON.toJSONString(getScheduleVoReq));
        // Starts at today and moves one day per pass, giving seven entries in date order.
        String admDate = DateUtils.getCurrentDateSimpleToString();
        List<ScheduleStatusResVO> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ScheduleStatusResVO  scheduleStatusResVO = new ScheduleStatusResVO();
            // Mutates the caller's request. After the loop, bgDate holds the last of the seven
            // days.
            getScheduleVoReq.setBgDate(admDate);
            // 构建前端请求
            FrontRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(getScheduleVoReq);
            GetScheduleResVO schduleStatusNew = getSchduleStatusNew(gatewayRequest);
            List<GetScheduleResItems> getScheduleResItemsList = schduleStatusNew.getItems();
            getScheduleResItemsList = getScheduleResItemsList.stream()
                    .filter(getScheduleResItem -> {
                        //判断日期是不是今天 ， 如果过了12点， 就不显示上午的排班， 过了21点， 就不显示下午的排班
                        if (getScheduleVoReq.getBgDate().substring(0,10).equals(LocalDate.now().toString())) {
                            Integer hours = LocalDateTime.now().getHour();
                            if (hours >= 12 && String.valueOf(GNAdmTimeRangeEnum.MORNING.getDisplay())
                                    .equals(getScheduleResItem.getAdmTimeRange())
                            ) {
                                return false;
                            } else if (hours >= 21 && String.valueOf(GNAdmTimeRangeEnum.AFTERNOON
                                    .getDisplay()).equals(getScheduleResItem.getAdmTimeRange())
                            ) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                        return true;
                    })
                    .collect(Collectors.toList());
            log.info("过滤过时的号源之后："+getScheduleResItemsList);
            // "-1" means no bookable slot remains for that day, and "1" means at least one does. A
            // failed or empty HIS reply also ends up as "-1", because getSchduleStatusNew returns
            // an empty list instead of throwing.
            if(getScheduleResItemsList.size() == 0){
                scheduleStatusResVO.setStatus("-1");
            }else {
                scheduleStatusResVO.setStatus("1");
            }
            // admDate keeps the full date string, while viewDate below holds the short form.
            scheduleStatusResVO.setAdmDate(admDate);
            // Only the first date equals the current date, unless the loop runs across midnight.
            // Every other day gets a weekday name.
            if(admDate.equals(DateUtils.getCurrentDateSimpleToString())){
                scheduleStatusResVO.setWeek("今天");
            }else {
                scheduleStatusResVO.setWeek(DateUtils.getWeekSimpleChinese(admDate));
            }
            // For a date shaped yyyy-MM-dd this yields MM.dd: the dashes become dots and the
            // five-character year prefix is cut off.
            scheduleStatusResVO.setViewDate(admDate.replace("-", ".").substring(5));
            list.add(scheduleStatusResVO);

            // Each next date is derived from the current one, so the seven entries are consecutive
            // days.
            admDate = DateUtils.getNextDayToString(admDate);
        }
        return list;
    }

    /**
     * Never returns null. With no response, a non-"1" code, a missing body or no items, it returns
     * a fresh instance with an empty item list so the status loop can go on.
     */
    private GetScheduleResVO getSchduleStatusNew(FrontRequest<GetScheduleReqVO> gatewayRequest) {
        GetScheduleResVO emptyScheduleResVO = new GetScheduleResVO();
        List<GetScheduleResItems> items = new ArrayList<>();
        emptyScheduleResVO.setItems(items);
        log.info("获取排班入参"+ JSON.toJSONString(gatewayRequest));
        FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("获取排班出参"+ JSON.toJSONString(gatewayResponse));
        //his接口无响应, 返回空排班
        if (null == gatewayResponse) {
            log.error(HIS_ERROR);
            return emptyScheduleResVO;
        }
        //若his返回失败, 返回空排班
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            return emptyScheduleResVO;
        }
        if (gatewayResponse.getBody() == null) {
            log.error(HIS_SCHEDULE_QUERY_ERROR);
            return emptyScheduleResVO;
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getBody();
        //his返回排班信息为空
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error(HIS_SCHEDULE_ERROR);
            return emptyScheduleResVO;
        }
        return getScheduleResVO;
    }

    /**
     * Builds the seven-day strip starting today with every day marked "-1", using the same week
     * and view-date rules as getScheduleStatus.
     */
    public List<ScheduleStatusResVO> schduleIsnull(){
        // No HIS call is made, and the list is built from dates alone.
        List<ScheduleStatusResVO> list = new ArrayList<>();
        String admDate = DateUtils.getCurrentDateSimpleToString();
        for (int i = 0; i < 7; i++) {
            ScheduleStatusResVO scheduleStatusResVO = new ScheduleStatusResVO();
            scheduleStatusResVO.setStatus("-1");
            scheduleStatusResVO.setAdmDate(admDate);
            if(admDate.equals(DateUtils.getCurrentDateSimpleToString())){
                scheduleStatusResVO.setWeek("今天");
            }else {
                scheduleStatusResVO.setWeek(DateUtils.getWeekSimpleChinese(admDate));
            }
            scheduleStatusResVO.setViewDate(admDate.replace("-", ".").substring(5));
            list.add(scheduleStatusResVO);
            admDate = DateUtils.getNextDayToString(admDate);
        }
        return list;

    }

    private ScheduleBaseInfoVo buildScheduleBaseInfoVo(GetScheduleResItems scheduleResItem) {
        // Every schedule response passes through this conversion, and it repeats the admDate round
        // trip through DateUtils. Slot dates therefore come out in the simple format even where
        // the caller did not normalise them.
        log.info("组装信息----->{}",scheduleResItem);
        ScheduleBaseInfoVo scheduleBaseInfoVo = new ScheduleBaseInfoVo();
        scheduleBaseInfoVo.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(scheduleResItem.getAdmDate())));
        scheduleBaseInfoVo.setAdmTimeRange(scheduleResItem.getAdmTimeRange());
        scheduleBaseInfoVo.setAppStartNo(scheduleResItem.getAppStartNo());
        scheduleBaseInfoVo.setIsTimeArrange(scheduleResItem.getIsTimeArrange());
        scheduleBaseInfoVo.setLocTypeCode(scheduleResItem.getLocTypeCode());
        scheduleBaseInfoVo.setLocTypeName(scheduleResItem.getLocTypeName());
        scheduleBaseInfoVo.setRegAvailable(scheduleResItem.getRegAvailable());
        // regFee and diagFee must be numeric strings; null or non-numeric values throw. For regFee
        // "10.00" and diagFee "5.5", the shown regFee is "10.0" and totalFee is "15.5".
        // doubleValue drops trailing zeros here.
        scheduleBaseInfoVo.setRegFee(String.valueOf(new BigDecimal(scheduleResItem.getRegFee()).doubleValue()));
        // diagFee is copied as received, so "5.50" stays "5.50", while regFee is rewritten through
        // double.
        scheduleBaseInfoVo.setDiagFee(scheduleResItem.getDiagFee());
        //计算对应的总价格
        BigDecimal totalFee = new BigDecimal(scheduleResItem.getRegFee()).add(new BigDecimal(scheduleResItem.getDiagFee()));
        scheduleBaseInfoVo.setTotalFee(String.valueOf(totalFee.doubleValue()));
        // Both the schedule id and the replacement schedule id are copied unchanged for later
        // booking calls.
        scheduleBaseInfoVo.setReplaceScheduleId(scheduleResItem.getReplaceScheduleId());
        scheduleBaseInfoVo.setScheduleId(scheduleResItem.getScheduleId());
        scheduleBaseInfoVo.setScheduleLevelCode(scheduleResItem.getScheduleLevelCode());
        scheduleBaseInfoVo.setScheduleLevelName(scheduleResItem.getScheduleLevelName());
        scheduleBaseInfoVo.setScheduleStatus(scheduleResItem.getScheduleStatus());
        scheduleBaseInfoVo.setScheduleType(scheduleResItem.getScheduleType());
        // regTotal and regAvailable are passed through, and no check ties one to the other.
        scheduleBaseInfoVo.setRegTotal(scheduleResItem.getRegTotal());
        //isAppend为空时默认为0
        String isAppend = scheduleResItem.getIsAppend();
        // An empty or null isAppend is shown as "0".
        if (StringUtils.isEmpty(isAppend)) {
            isAppend = "0";
        }
        scheduleBaseInfoVo.setIsAppend(isAppend);

        List<TimeArrangeItems> timeArrangeItemsList = scheduleResItem.getTimeArrangeItems();
        // Guarantees a non-null, possibly empty, time arrangement list in the result.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            timeArrangeItemsList = new ArrayList<>();
        }
        scheduleBaseInfoVo.setTimeArrangeItems(timeArrangeItemsList);
        return scheduleBaseInfoVo;
    }

    /**
     * Never returns null. An empty id list skips the remote call, and a null reply becomes an
     * empty list.
     */
    private List<DoctorBaseInfoDTO> getDoctorInfoList(String organId, List<Long> doctorIdList) throws ScheduleException {
        if (CollectionUtils.isEmpty(doctorIdList)) {
            return new ArrayList<>();
        }
        log.info("查询医生信息请求参数："+doctorIdList);
        //获取医生基础信息
        List<DoctorBaseInfoDTO> doctorBaseInfoDTOList = getDoctorInfoUtil.getDoctorInfoList(doctorIdList, organId);
        if (doctorBaseInfoDTOList == null) {
            return new ArrayList<>();
        }
        return doctorBaseInfoDTOList;
    }


    private FrontRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(GetScheduleVoReq getScheduleVoReq) {
        // Single-day request for getScheduleStatus. It sets bgDate with the dept, doctor and
        // hospital codes, and sets no channel fields.
        FrontRequest<GetScheduleReqVO> gatewayRequest = new FrontRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getScheduleVoReq.getBgDate());
        getScheduleReqVO.setLocCode(getScheduleVoReq.getLocCode());
        getScheduleReqVO.setDocCode(getScheduleVoReq.getDocCode());
        getScheduleReqVO.setHospitalCode(getScheduleVoReq.getHospitalCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //获取本次接口code
        gatewayRequest.setKeyWord(GET_SCHEDULE);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Channel and channelName both take the request's channelName. No hospital code is set on this
     * request.
     */
    private GatewayRequest<GetScheduleReqVO> buildGetDoctorScheduleGatewayReq(GetDoctorScheduleVoReq getDoctorScheduleVoReq) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<GetScheduleReqVO>();
        // The start and end dates written by getDoctorSchedule's loop go into bgDate and edDate.
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getDoctorScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getDoctorScheduleVoReq.getEndDate());
        getScheduleReqVO.setLocCode(getDoctorScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getDoctorScheduleVoReq.getDoctorCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //获取本次接口code
        gatewayRequest.setKeyWord(GET_SCHEDULE);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Uses the start date for both ends, so it always asks for a single day, under the
     * getDaySchedule keyword instead of GET_SCHEDULE.
     */
    private GatewayRequest<GetScheduleReqVO> buildDaySchduleReq(GetDoctorScheduleVoReq getDoctorScheduleVoReq) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<GetScheduleReqVO>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getDoctorScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getDoctorScheduleVoReq.getStartDate());
        getScheduleReqVO.setLocCode(getDoctorScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getDoctorScheduleVoReq.getDoctorCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getDoctorScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //获取本次接口code
        gatewayRequest.setKeyWord("getDaySchedule");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * The schedule date is formatted as yyyy-MM-dd. scheduleRange, regFee, status and diagFee must
     * be non-null, since toString is called on each.
     */
    private GetScheduleResItems buildGetScheduleResItems(ScheduleRecordEntity scheduleRecordEntity,List<TimeArrangeItems> timeArrangeItemsList) {
        GetScheduleResItems scheduleResItems = new GetScheduleResItems();
        scheduleResItems.setScheduleId(scheduleRecordEntity.getScheduleHisId());
        // intValue on scheduleType, and on isPrecise further down, throws NullPointerException
        // when either value is null.
        scheduleResItems.setScheduleType(scheduleRecordEntity.getScheduleType().intValue());
        scheduleResItems.setAdmDate(DateUtils.dateToString(scheduleRecordEntity.getScheduleDate(), "yyyy-MM-dd"));
        scheduleResItems.setAdmTimeRange(scheduleRecordEntity.getScheduleRange().toString());
        scheduleResItems.setHospitalArea(scheduleRecordEntity.getHospitalAreaName());
        // The area code comes from getHospitalArea and the display name from getHospitalAreaName.
        scheduleResItems.setHospitalAreaCode(scheduleRecordEntity.getHospitalArea());
        scheduleResItems.setDocCode(scheduleRecordEntity.getDocCode());
        scheduleResItems.setDocName(scheduleRecordEntity.getDocName());
        scheduleResItems.setLocCode(scheduleRecordEntity.getDeptCode());
        scheduleResItems.setLocName(scheduleRecordEntity.getDeptName());
        scheduleResItems.setRegFee(scheduleRecordEntity.getRegFee().toString());
        scheduleResItems.setRegTitleCode(scheduleRecordEntity.getRegTitelCode());
        scheduleResItems.setRegTitleName(scheduleRecordEntity.getRegTitelName());
        scheduleResItems.setScheduleLevelCode(scheduleRecordEntity.getScheduleLevelCode());
        // The level name is taken from the record's scheduleLevel field.
        scheduleResItems.setScheduleLevelName(scheduleRecordEntity.getScheduleLevel());
        scheduleResItems.setLocTypeCode(scheduleRecordEntity.getDeptCategoryCode());
        scheduleResItems.setLocTypeName(scheduleRecordEntity.getDeptCategoryName());
        scheduleResItems.setAdmLocation(scheduleRecordEntity.getAdmLocation());
        scheduleResItems.setRegAvailable(scheduleRecordEntity.getAvailableCount());
        scheduleResItems.setRegTotal(scheduleRecordEntity.getTotalCount());
        // String.valueOf turns a null start number into the text "null", not into null.
        scheduleResItems.setAppStartNo(String.valueOf(scheduleRecordEntity.getStartNo()));
        scheduleResItems.setScheduleStatus(scheduleRecordEntity.getStatus().toString());
        scheduleResItems.setReplaceScheduleId(scheduleRecordEntity.getReplaceScheduleHisId());
        scheduleResItems.setIsTimeArrange(scheduleRecordEntity.getIsPrecise().intValue());
        scheduleResItems.setDiagFee(scheduleRecordEntity.getDiagFee().toString());
        scheduleResItems.setTimeArrangeItems(timeArrangeItemsList);
        return scheduleResItems;
    }

    /**
     * Copies only endNo, startTime and endTime from each detail record. A null detail list throws
     * NullPointerException.
     */
    private    List<TimeArrangeItems> buildTimeArrangeItems(List<ScheduleDetailRecordEntity> scheduleDetailRecordList) {
        List<TimeArrangeItems> timeArrangeItemList = scheduleDetailRecordList.stream().map(scheduleDetailRecordEntity -> {
            TimeArrangeItems getTimeArrangeItems = new TimeArrangeItems();
            getTimeArrangeItems.setEndNo(scheduleDetailRecordEntity.getEndNo());
            getTimeArrangeItems.setStartTime(scheduleDetailRecordEntity.getStartTime());
            getTimeArrangeItems.setEndTime(scheduleDetailRecordEntity.getEndTime());
            return getTimeArrangeItems;
        }).collect(Collectors.toList());
        return timeArrangeItemList;
    }

    private List<ScheduleRecordEntity> getScheduleByScheduleDTO(GetScheduleDTO getScheduleDTO) {
        // Plain mapper call. getScheduleResItemsList filters and expands its result.
        return scheduleRecordMapper.selectByGetScheduleDTO(getScheduleDTO);
    }

    private List<ScheduleDetailRecordEntity> getScheduleDetailRecord(String hisScheduleId,String organCode) {

        // Detail rows are matched by HIS schedule id and hospital code, passed in that order.
        return scheduleDetailRecordMapper.selectByHisScheduleId(hisScheduleId,organCode);
    }

    private List<GetScheduleResItems> getScheduleResItemsList(GetScheduleDTO getScheduleDTO) {
        // Local schedule records matching the DTO, before the zero-fee filter is applied.
        List<ScheduleRecordEntity> recordEntityList = getScheduleByScheduleDTO(getScheduleDTO);
        // compareTo ignores scale, so a fee of 0, 0.00 or 0.0 is dropped alike, while equals would
        // treat 0.00 and 0 as different. Records with a null regFee throw here.
        List<ScheduleRecordEntity> filterRecordEntityList = recordEntityList.stream()
                .filter(scheduleRecordEntity -> scheduleRecordEntity.getRegFee().compareTo(new BigDecimal(0)) != 0).collect(Collectors.toList());
        List<GetScheduleResItems> scheduleResItemsList = filterRecordEntityList.stream().map(scheduleRecordEntity -> {
            GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
            // Runs one detail query per remaining schedule record, keyed by its HIS schedule id
            // and hospital code.
            List<ScheduleDetailRecordEntity> scheduleDetailRecordList = getScheduleDetailRecord(scheduleRecordEntity.getScheduleHisId(),scheduleRecordEntity.getHospitalCode());
            List<TimeArrangeItems> timeArrangeItemsList = buildTimeArrangeItems(scheduleDetailRecordList);
            getScheduleResItems = buildGetScheduleResItems(scheduleRecordEntity, timeArrangeItemsList);
            return getScheduleResItems;
        }).collect(Collectors.toList());

        log.info("获取排班信息 ：{}", JSON.toJSONString(scheduleResItemsList));
        return scheduleResItemsList;
    }

    private List<GetScheduleResItems> getDocSchedule(GatewayRequest<GetScheduleReqVO> gatewayRequest) {

        log.info("查询医生预约排班入参" + JSON.toJSONString(gatewayRequest));
        List<GetScheduleResItems> getScheduleResItemsList = new ArrayList<>();
        // The gateway call gets its own new snowflake id, separate from the transaction id already
        // set on the request. It is routed by GET_DOC_SCHEDULE_INFO with the request's organ code.
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("查询医生预约排班出参" + JSON.toJSONString(gatewayResponse));
        // A non-"1" code, missing data or an empty item list all log and return the empty list.
        // The reply itself is read without a null check, so a null reply throws
        // NullPointerException.
        if (!"1".equals(gatewayResponse.getCode()) || gatewayResponse.getData() == null
                || CollectionUtils.isEmpty(gatewayResponse.getData().getItems())) {
            log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return getScheduleResItemsList;
        }
        return gatewayResponse.getData().getItems();
    }

    /**
     * Unlike getSchduleStatusNew, every failure returns null, including an empty item list, so
     * callers must check for null.
     */
    private GetScheduleResVO getSchduleStatus(FrontRequest<GetScheduleReqVO> gatewayRequest) {

        log.info("获取排班入参"+ JSON.toJSONString(gatewayRequest));
        FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        // The reply is logged before any check, so failed replies show up in the log too.
        log.info("获取排班出参"+ JSON.toJSONString(gatewayResponse));
        //his接口无响应
        if (null == gatewayResponse) {
            log.error(HIS_ERROR);
            return null;
        }
        //his返回失败
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            return null;
        }
        if (gatewayResponse.getBody() == null) {
            log.error(HIS_SCHEDULE_QUERY_ERROR);
            return null;
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getBody();
        //his返回排班信息为空
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error(HIS_SCHEDULE_ERROR);
            return null;
        }

        return getScheduleResVO;
    }

    @Override
    public List<GetNewDoctorScheduleVoRes> getNewDoctorSchedule(GetNewDoctorScheduleVoReq getScheduleVoReq) throws ScheduleException, ParseException {
        // Looks up the departments related to the requested dept code. Each is then queried day by
        // day for seven days. An empty relation list yields an empty result.
        List<DeptCategoryRelationEntity> deptCategoryRelationEntities = this.deptCategoryRelationMapper.selectDeptCodeByDocId(getScheduleVoReq.getDeptCode());
        // getScheduleList collects one entry per department and day that has slots. The map merges
        // those entries by doctor, and getScheduleListVO is the list returned.
        List<GetNewDoctorScheduleVoRes> getScheduleList = new ArrayList<>();
        List<GetNewDoctorScheduleVoRes> getScheduleListVO = new ArrayList<>();
        HashMap<String, GetNewDoctorScheduleVoRes> getNewDoctorScheduleVoResMap = new HashMap<>();
        // Each related department is queried for seven single days, so the number of HIS calls is
        // seven times the department count. Three related departments, for example, cost 21 calls.
        for(DeptCategoryRelationEntity deptCategoryRelationEntity:deptCategoryRelationEntities){
            // This overwrites the caller's deptCode with each related department in turn.
            // setDeptCode further down therefore records the related department, and the request
            // keeps the last one after return.
            getScheduleVoReq.setDeptCode(deptCategoryRelationEntity.getDeptCode());
            for (int i = 0; i < 7; i++) {
                // The day offset runs from 0 to 6, and start and end get the same yyyy-MM-dd date,
                // so each call covers one day.
                Date dateAfter = DateUtils.getAfterCurrentDay(i);
                // SimpleDateFormat is not thread-safe, so a new instance is made for each format
                // call, not shared.
                getScheduleVoReq.setStartDate((new SimpleDateFormat("yyyy-MM-dd")).format(dateAfter));
                getScheduleVoReq.setEndDate((new SimpleDateFormat("yyyy-MM-dd")).format(dateAfter));
                FrontRequest<GetScheduleReqVO> gatewayRequest = buildNewGetScheduleGatewayReq(getScheduleVoReq);
                FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
                // A failure at any stage is only logged, and that day is skipped. Unlike
                // getSchedule nothing is thrown, and no past half-day filter is applied.
                if (gatewayResponse == null) {
                    log.error(HIS_ERROR);
                }else {
                    //his返回失败
                    if (!"1".equals(gatewayResponse.getCode())) {
                        log.error(HIS_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMessage());
                    }else {
                        if (gatewayResponse.getBody() == null) {
                            log.error(HIS_SCHEDULE_QUERY_ERROR);
                        }else {
                            GetScheduleResVO getScheduleResVO = gatewayResponse.getBody();
                            //his返回排班信息为空
                            List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
                            if (CollectionUtils.isEmpty(scheduleResItemsList)) {
                                log.error(HIS_SCHEDULE_ERROR);
                            }else{
                                // admDate is normalised in place on the HIS items before they are
                                // copied into slots.
                                scheduleResItemsList = scheduleResItemsList.stream().map(getScheduleResItems -> {
                                    getScheduleResItems.setAdmDate(DateUtils.dateToSimpleString(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate())));
                                    return getScheduleResItems;
                                }).collect(Collectors.toList());
                                if (CollectionUtils.isEmpty(scheduleResItemsList)) {
                                    log.error(HIS_SCHEDULE_ERROR);
                                }else {
                                    GetNewDoctorScheduleVoRes getDoctorScheduleVoRes = new GetNewDoctorScheduleVoRes();
                                    // The first item of the day supplies the doctor and department
                                    // header for this entry.
                                    GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
                                    getDoctorScheduleVoRes.setDocCode(getScheduleResItem.getDocCode());
                                    // The request's doctor code is stored as doctorId, while
                                    // docCode comes from the HIS item.
                                    getDoctorScheduleVoRes.setDoctorId(getScheduleVoReq.getDoctorCode());
                                    getDoctorScheduleVoRes.setDocName(getScheduleResItem.getDocName());
                                    getDoctorScheduleVoRes.setRegTitleCode(getScheduleResItem.getRegTitleCode());
                                    getDoctorScheduleVoRes.setRegTitleName(getScheduleResItem.getRegTitleName());
                                    getDoctorScheduleVoRes.setDeptCode(getScheduleVoReq.getDeptCode());
                                    getDoctorScheduleVoRes.setDeptName(getScheduleResItem.getLocName());
                                    getDoctorScheduleVoRes.setHospitalName(getScheduleResItem.getHospitalArea());

                                    // Slots keep the HIS order for the day, and they are not
                                    // sorted here or after merging.
                                    List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = scheduleResItemsList.stream().map(this::buildScheduleBaseInfoVo).collect(Collectors.toList());
                                    getDoctorScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);

                                    getScheduleList.add(getDoctorScheduleVoRes);
                                }
                            }
                        }
                    }
                }

            }
        }
        // Merges the per-day, per-department entries by doc code. The first entry seen for a
        // doctor keeps its header fields, such as deptCode and deptName, and later entries only
        // add their schedule items to its list.
        for (GetNewDoctorScheduleVoRes getNewDoctorScheduleVoRes:getScheduleList){
            if(getNewDoctorScheduleVoResMap.containsKey(getNewDoctorScheduleVoRes.getDocCode())){
                GetNewDoctorScheduleVoRes existingDoctorScheduleVoRes = getNewDoctorScheduleVoResMap.get(getNewDoctorScheduleVoRes.getDocCode());
                // Appends in place to the first entry's slot list, so merged slots follow
                // department order first and day order second.
                existingDoctorScheduleVoRes.getScheduleBaseInfoVoList().addAll(getNewDoctorScheduleVoRes.getScheduleBaseInfoVoList());
                getNewDoctorScheduleVoResMap.put(getNewDoctorScheduleVoRes.getDocCode(),existingDoctorScheduleVoRes);
            }else {
                getNewDoctorScheduleVoResMap.put(getNewDoctorScheduleVoRes.getDocCode(),getNewDoctorScheduleVoRes);
            }
        }
        // HashMap iteration order is unspecified, so the order of doctors in the result is not
        // stable between calls.
        getNewDoctorScheduleVoResMap.forEach((key,value)->{
            getScheduleListVO.add(value);
        });
        return getScheduleListVO;
    }

    private FrontRequest<GetScheduleReqVO> buildNewGetScheduleGatewayReq(GetNewDoctorScheduleVoReq getScheduleVoReq) {
        // Single-day request for getNewDoctorSchedule. It carries channel fields but no hospital
        // code.
        FrontRequest<GetScheduleReqVO> gatewayRequest = new FrontRequest<>();
        GetScheduleReqVO  getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(getScheduleVoReq.getStartDate());
        getScheduleReqVO.setEdDate(getScheduleVoReq.getEndDate());
        getScheduleReqVO.setLocCode(getScheduleVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(getScheduleVoReq.getDoctorCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(getScheduleVoReq.getChannelName());
        gatewayRequest.setChannel(getScheduleVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //获取本次接口code
        gatewayRequest.setKeyWord(GET_SCHEDULE);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }

    @Override
    public TimeArrangeRes getScheduleTimeArrange(TimeArrangeVoReq timeArrangeVoReq) {

        GatewayRequest<TimeArrangeReq> gatewayRequest = buildTimeArrangeVoReqGatewayReq(timeArrangeVoReq);

        // Time arrangement goes through the GET_TIME_INFO route with its own new snowflake id.
        GatewayResponse<TimeArrangeRes> gatewayResponse = new GateWayCommonUtil<TimeArrangeRes>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.GET_TIME_INFO.getValue(), gatewayRequest, TimeArrangeRes.class);

        // The reply code is not checked, and the data is returned as the gateway gave it, null
        // included. A null reply object throws NullPointerException.
        TimeArrangeRes data = gatewayResponse.getData();
        return data;
    }

    private GatewayRequest<TimeArrangeReq> buildTimeArrangeVoReqGatewayReq(TimeArrangeVoReq timeArrangeVoReq) {

        GatewayRequest<TimeArrangeReq> gatewayRequest = new GatewayRequest<>();
        TimeArrangeReq timeArrangeReq = new TimeArrangeReq();
        // The registration date becomes serviceDate and the schedule id becomes scheduleItemCode,
        // under the keyword "timeArrangeReq".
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

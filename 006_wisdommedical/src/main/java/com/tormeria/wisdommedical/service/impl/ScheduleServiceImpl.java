/*
 * Builds outpatient schedule queries for the hospital information system (HIS) through
 * ScheduleClient and reshapes its replies for callers. In getSchedule, an hl value of "2" first
 * triggers a department doctor lookup. The first doctor in that reply whose department matches
 * supplies the doctor code for the time-slot schedule request. Any other hl value goes straight to
 * that request with no doctor code. The schedule reply is then flattened into one result object,
 * dropping today's slots that have already ended. Hospital area codes are read from CacheService
 * by organ id, and the two request builders plus getDeptDoctorInfo stamp each request with a
 * snowflake transaction id.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.ScheduleClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleRes;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.his.model.schedule.GetScheduleDetailReqVO;
import com.tormeria.his.model.schedule.GetScheduleDetailResVO;
import com.tormeria.his.model.schedule.GetScheduleReqVO;
import com.tormeria.his.model.schedule.GetScheduleResVO;
import com.tormeria.his.model.schedule.items.GetDeptDoctorInfoResItems;
import com.tormeria.his.model.schedule.items.ScheduleDetailItem;
import com.tormeria.his.model.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.ScheduleBaseInfoVo;
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.ScheduleService;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 排班管理
 */
@Service
public class ScheduleServiceImpl implements ScheduleService {

    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);

    /**
     * Supplies the numeric ids that become request transaction ids, converted to strings before
     * sending.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private ScheduleClient scheduleClient;

    @Autowired
    private CacheService cacheService;

    /**
     * Returns an empty list rather than throwing whenever either HIS call answers with a code
     * other than "1". deptDoctorInfo stays null unless hl is "2", and that null is what tells the
     * builder and the assembler to skip doctor matching.
     */
    @Override
    public List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        FrontResponse<GetDeptDoctorInfoResVO> deptDoctorInfo = null;
        // Only hl "2" runs the doctor lookup, and its reply is kept because both later steps read
        // doctor codes from it.
        if (getScheduleVoReq.getHl().equals("2")) {
            // 组装his获取医生排班信息入参
            FrontRequest<GetDeptDoctorInfoReqVO> getDeptDoctorInfoReqVOFrontRequest = buildGetDeptDoctorInfoReqVO(getScheduleVoReq);
            log.info("请求his获取医生排班信息入参->{}", JSON.toJSONString(getDeptDoctorInfoReqVOFrontRequest, SerializerFeature.WriteMapNullValue));
            deptDoctorInfo = scheduleClient.getDeptDoctorInfo(getDeptDoctorInfoReqVOFrontRequest);
            log.info("请求his获取医生排班信息出参->{}", JSON.toJSONString(deptDoctorInfo, SerializerFeature.WriteMapNullValue));
            // The literal is on the left, so a null code counts as a failure and yields an empty
            // list.
            if (!"1".equals(deptDoctorInfo.getCode())) {
                log.error("获取医生排班信息出错");
                return new ArrayList<>();
            }
        }
        // 组装his获取医生分时段排班信息入参
        FrontRequest<GetScheduleReqVO> getScheduleReqVOFrontRequest = buildGetScheduleReqVO(getScheduleVoReq, deptDoctorInfo);
        log.info("请求his获取医生分时段排班信息入参->{}", JSON.toJSONString(getScheduleReqVOFrontRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<GetScheduleResVO> schedule = scheduleClient.getSchedule(getScheduleReqVOFrontRequest);
        log.info("请求his获取医生分时段排班信息出参->{}", JSON.toJSONString(schedule, SerializerFeature.WriteMapNullValue));
        if (!"1".equals(schedule.getCode())) {
            log.error("获取医生分时段排班信息出错");
            return new ArrayList<>();
        }
        // 组装返回结果
        List<GetScheduleVoRes> getScheduleVoRes = assembleGetScheduleVoResList(schedule, deptDoctorInfo, getScheduleVoReq);
        // On success this list always holds exactly one element, built by the assembler.
        return getScheduleVoRes;
    }

    /**
     * 获取排班详细
     *
     * @param inCode
     * @param seeDate
     * @return
     */
    @Override
    public BaseResponse<List<ScheduleDetailItem>> getScheduleDetail(String inCode, String seeDate, String organId) {
        // The area code comes from the cache for organId, and only that code and inCode are sent
        // to HIS. seeDate is never sent, so narrowing by date happens only in the local filter
        // below.
        FrontRequest<GetScheduleDetailReqVO> frontRequest = new FrontRequest<>();
        GetScheduleDetailReqVO getScheduleDetailReqVO = new GetScheduleDetailReqVO();
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        getScheduleDetailReqVO.setHospAreaCode(hospAreaCode);
        getScheduleDetailReqVO.setInCode(inCode);
        frontRequest.setBody(getScheduleDetailReqVO);
        FrontResponse<GetScheduleDetailResVO> frontResponse = scheduleClient.getScheduleDetail(frontRequest);
        // Success means code "1"; any other code becomes an error response carrying the HIS
        // message. A success with no matching dates gives a success with an empty list.
        if ("1".equals(frontResponse.getCode())) {
            List<ScheduleDetailItem> items = frontResponse.getBody().getItems();
            // 只保留排班日期与就诊日期相同的排班
            List<ScheduleDetailItem> collect = items.stream().filter(item -> item.getSchedDate().equals(seeDate)).collect(Collectors.toList());
            // The filter uses exact string equality, so seeDate must use the same text format as
            // SchedDate; an equal date written differently drops every item.
            return BaseResponse.success(collect);
        } else {
            return BaseResponse.error(frontResponse.getMessage());
        }
    }

    /**
     * 组装返回json对象
     *
     * @param schedule
     * @param deptDoctorInfo
     * @param getScheduleVoReq
     * @return
     */
    private List<GetScheduleVoRes> assembleGetScheduleVoResList(FrontResponse<GetScheduleResVO> schedule, FrontResponse<GetDeptDoctorInfoResVO> deptDoctorInfo, GetScheduleVoReq getScheduleVoReq) {
        // One GetScheduleVoRes is reused for every schedule item. Doctor, department and title
        // fields are overwritten on each pass and end up holding the last item's values, while
        // each item's detail is appended to one shared list. For two items from departments A and
        // B, the result is one object with LocCode B and two base-info entries.
        List<GetScheduleVoRes> getScheduleVoResArrayList = new ArrayList();// 主集合
        List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = new ArrayList<>();// 详细信息集合
        GetScheduleVoRes getScheduleVoRes = new GetScheduleVoRes();// 返回json对象
        schedule.getBody().getItems().forEach(item -> {
            // Doctor fields are set only when the doctor lookup ran. The first doctor whose
            // department code equals the item's location code wins, and no match sets both fields
            // to null.
            if (null != deptDoctorInfo) {
                List<GetDeptDoctorInfoResItems> collect = deptDoctorInfo.getBody().getItems().stream().filter(e -> e.getDeptCode().equals(item.getLocCode())).collect(Collectors.toList());
                getScheduleVoRes.setDocCode(collect.size() == 0 ? null : collect.get(0).getDoctorCode());
                getScheduleVoRes.setDocName(collect.size() == 0 ? null : collect.get(0).getDoctorDesc());
            }
            getScheduleVoRes.setLocCode(item.getLocCode());
            getScheduleVoRes.setLocName(item.getLocName());
            getScheduleVoRes.setAdmLocation(item.getAdmLocation());
            getScheduleVoRes.setRegTitleCode(item.getRegTitleCode());
            getScheduleVoRes.setRegTitleName(item.getRegTitleName());

            ScheduleBaseInfoVo gScheduleBaseInfoVo = new ScheduleBaseInfoVo();
            gScheduleBaseInfoVo.setScheduleId(item.getScheduleId());
            gScheduleBaseInfoVo.setScheduleType(item.getScheduleType());
            gScheduleBaseInfoVo.setAdmDate(item.getAdmDate());
            gScheduleBaseInfoVo.setAdmTimeRange(item.getAdmTimeRange());
            gScheduleBaseInfoVo.setRegFee(item.getRegFee());
            gScheduleBaseInfoVo.setDiagFee(item.getDiagFee());
            gScheduleBaseInfoVo.setIsAppend(item.getIsAppend());
            // Location type is taken from the request's hl, not from the HIS item.
            gScheduleBaseInfoVo.setLocTypeCode(getScheduleVoReq.getHl());
            gScheduleBaseInfoVo.setRegAvailable(item.getRegAvailable());
            gScheduleBaseInfoVo.setRegTotal(item.getRegTotal());
            gScheduleBaseInfoVo.setAppStartNo(item.getAppStartNo());
            gScheduleBaseInfoVo.setScheduleStatus(item.getScheduleStatus());
            gScheduleBaseInfoVo.setIsTimeArrange(item.getIsTimeArrange());
            List<TimeArrangeItems> timeArrangeItemsList = new ArrayList<>();
            // Each time slot is copied field by field into a new object, so the response list does
            // not hold the slot objects from the HIS reply.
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
                // 查询当天时过滤掉已结束的时段
                if (getScheduleVoReq.getStartDate().equals(DateUtil.today())) {
                    // DateUtil.today() gives yyyy-MM-dd, so this filter applies only when
                    // startDate is today in that exact form. The current time is formatted as
                    // HH:mm:ss to match what compTime parses.
                    boolean notEnded = compTime(timeArrangeItems.getEndTime(), DateUtil.format(DateUtil.date(), "HH:mm:ss"));
                    // A slot ending at 11:30:00 checked at 10:15:20 compares 41400 against 36920
                    // seconds and is kept; a slot ending exactly now compares equal and is
                    // dropped.
                    if (notEnded) {
                        log.info("入参时间{},当天时间{}", getScheduleVoReq.getStartDate(), DateUtil.today());
                        timeArrangeItemsList.add(timeArrangeItems);
                    }
                } else {
                    // Slots for any other start date are kept regardless of the clock.
                    timeArrangeItemsList.add(timeArrangeItems);
                }
            });
            gScheduleBaseInfoVo.setTimeArrangeItems(timeArrangeItemsList);
            scheduleBaseInfoVoList.add(gScheduleBaseInfoVo);
            // The same shared list is set on each pass; after the loop it holds one entry per
            // schedule item.
            getScheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
        });
        // Added even when HIS returned no items, in which case the single object keeps all its
        // fields unset.
        getScheduleVoResArrayList.add(getScheduleVoRes);
        return getScheduleVoResArrayList;
    }

    /**
     * 比较时间
     *
     * @param s1
     * @param s2
     * @return
     */
    public static boolean compTime(String s1, String s2) {
        // Returns true only when s1 is strictly later than s2 within one day, both converted to
        // seconds since midnight. A missing colon in either string gives false.
        try {
            if (s1.indexOf(":") < 0 || s2.indexOf(":") < 0) {
                System.out.println("格式不正确");
                return false;
            } else {
                String[] array = s1.split(":");
                // For example, "08:05:30" becomes 8*3600 + 5*60 + 30 = 29130.
                int total1 = Integer.valueOf(array[0]) * 3600 + Integer.valueOf(array[1]) * 60 + Integer.valueOf(array[2]);
                String[] array2 = s2.split(":");
                int total2 = Integer.valueOf(array2[0]) * 3600 + Integer.valueOf(array2[1]) * 60 + Integer.valueOf(array2[2]);
                return total1 - total2 > 0;
            }
        } catch (NumberFormatException e) {
            // A non-numeric part gives true, so a slot with an unparseable end time counts as not
            // ended and is kept.
            return true;
        }
    }

    /**
     * 组装his入参-获取医生分时段排班信息入参
     *
     * @param getScheduleVoReq
     * @return
     */
    private FrontRequest<GetScheduleReqVO> buildGetScheduleReqVO(GetScheduleVoReq getScheduleVoReq, FrontResponse<GetDeptDoctorInfoResVO> getDeptDoctorInfoResVO) {
        // The doctor code is filled only when a non-empty doctor reply is passed. BeanUtil.isEmpty
        // treats null as empty, so for hl values other than "2" no doctor code is sent.
        FrontRequest<GetScheduleReqVO> frontRequest = new FrontRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        if (!BeanUtil.isEmpty(getDeptDoctorInfoResVO)) {
            // 过滤出来医生编码
            List<GetDeptDoctorInfoResItems> collect = getDeptDoctorInfoResVO.getBody().getItems().stream().filter(e -> e.getDeptCode().equals(getScheduleVoReq.getDeptCode())).collect(Collectors.toList());
            // Uses the first doctor whose department equals the requested department; if none
            // matches, a null code is sent.
            getScheduleReqVO.setDocCode(collect.size() == 0 ? null : collect.get(0).getDoctorCode());// 医生编码
        }
        getScheduleReqVO.setLocCode(getScheduleVoReq.getDeptCode());// 科室编码
        getScheduleReqVO.setScheduleCode("01");// 排班分类
        getScheduleReqVO.setTypeId(getScheduleVoReq.getHl());// 类型ID
        getScheduleReqVO.setClinicLabel(getScheduleVoReq.getDeptName());// 专科名称
        getScheduleReqVO.setRequestPage("1");// 请求页码,固定是默认1
        getScheduleReqVO.setPageSize("50");// 每页条数,固定是默认最多有50条数据
        // The order flag is "1" by default and becomes "0" when the start date equals today's
        // yyyy-MM-dd string.
        getScheduleReqVO.setOrderId("1");
        // 查询时间是当天时排序标识为0，否则为1
        if (DateUtil.today().equals(getScheduleVoReq.getStartDate())) {
            getScheduleReqVO.setOrderId("0");
        }
        // startDate is parsed by Hutool and reformatted, so a yyyy-MM-dd value is sent as the same
        // date in yyyyMMdd.
        getScheduleReqVO.setBgDate(DateUtil.format(DateUtil.parse(getScheduleVoReq.getStartDate()), "yyyyMMdd"));// 开始日期
        // Each request gets a fresh snowflake id, so each HIS call carries its own transaction id.
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(getScheduleReqVO);
        return frontRequest;
    }


    /**
     * 组装his入参-获取医生排班信息
     *
     * @param getScheduleVoReq
     * @return
     */
    private FrontRequest<GetDeptDoctorInfoReqVO> buildGetDeptDoctorInfoReqVO(GetScheduleVoReq getScheduleVoReq) {
        FrontRequest<GetDeptDoctorInfoReqVO> frontRequest = new FrontRequest<>();
        GetDeptDoctorInfoReqVO getDeptDoctorInfoReqVO = new GetDeptDoctorInfoReqVO();
        // Same cache lookup as getScheduleDetail, keyed by the request's organ id.
        String hospAreaCode = cacheService.getHospAreaCode(getScheduleVoReq.getOrganId());
        getDeptDoctorInfoReqVO.setHospAreaCode(hospAreaCode);// 院区编码
        getDeptDoctorInfoReqVO.setDeptCode(getScheduleVoReq.getDeptCode());// 科室编码
        getDeptDoctorInfoReqVO.setSchedulingType("01");// 排班分类
        getDeptDoctorInfoReqVO.setTypeId(getScheduleVoReq.getHl());// 类型ID
        getDeptDoctorInfoReqVO.setRequestPage("1");// 请求页码,固定是默认1
        getDeptDoctorInfoReqVO.setPageSize("50");// 每页条数,固定是默认最多有50条数据
        // Follows the same today rule as the schedule request, so both calls for one query carry
        // the same order flag.
        getDeptDoctorInfoReqVO.setOrderId("1");
        // 查询时间是当天时排序标识为0，否则为1
        if (DateUtil.today().equals(getScheduleVoReq.getStartDate())) {
            getDeptDoctorInfoReqVO.setOrderId("0");
        }
        // The date is sent as yyyyMMdd, the same form used for bgDate in the schedule request.
        getDeptDoctorInfoReqVO.setSchedulingDate(DateUtil.format(DateUtil.parse(getScheduleVoReq.getStartDate()), "yyyyMMdd"));// 排班日期
        frontRequest.setBody(getDeptDoctorInfoReqVO);
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * Passes the caller's object straight to HIS and returns the reply unchanged, logging both. No
     * code check, area code or transaction id is added here.
     */
    @Override
    public NucleicAcidScheduleRes GetNucleicAcidSchedule(NucleicAcidScheduleVO param) {
        log.info("请求his获取核酸排版入参->{}", JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        NucleicAcidScheduleRes nucleicAcidScheduleRes = scheduleClient.GetNucleicAcidSchedule(param);
        log.info("请求his获取核酸排版出参->{}", JSON.toJSONString(nucleicAcidScheduleRes, SerializerFeature.WriteMapNullValue));
        return nucleicAcidScheduleRes;
    }

    /**
     * 获取科室医生信息
     *
     * @param param
     * @param organId
     * @return
     */
    @Override
    public GetDeptDoctorInfoResVO getDeptDoctorInfo(GetDeptDoctorInfoReqVO param, String organId) {
        // Changes the caller's param by writing the cached area code into it before sending.
        FrontRequest<GetDeptDoctorInfoReqVO> frontRequest = new FrontRequest<>();
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        param.setHospAreaCode(hospAreaCode);
        frontRequest.setBody(param);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("请求his获取医生信息入参->{}", JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        FrontResponse<GetDeptDoctorInfoResVO> deptDoctorInfo = scheduleClient.getDeptDoctorInfo(frontRequest);
        log.info("请求his获取医生信息出参->{}", JSON.toJSONString(deptDoctorInfo, SerializerFeature.WriteMapNullValue));
        // A missing reply and a reply with code "0" both produce an empty GetDeptDoctorInfoResVO.
        // Any other code, not only "1", returns the body as it is.
        if(deptDoctorInfo==null){
            return new GetDeptDoctorInfoResVO();
        }else if(deptDoctorInfo.getCode().equals("0")){
            return new GetDeptDoctorInfoResVO();
        }else{
            return deptDoctorInfo.getBody();
        }

    }
}

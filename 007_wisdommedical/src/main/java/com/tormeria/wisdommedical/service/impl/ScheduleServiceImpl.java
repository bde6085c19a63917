/*
 * Serves department schedule queries by calling the HIS front gateway and reshaping its flat
 * schedule rows into one entry per doctor, each with a nested list of slots. getSchedule first
 * asks buildGetScheduleReq for a request. That method reads the registration-level id list from
 * Redis or, when the cache is empty, loads it from the gateway and caches it. A null request, or
 * any unsuccessful or empty gateway reply, makes getSchedule return null rather than an empty
 * list. Each doctor entry gets a local appointment count and, when a local doctor record exists,
 * its avatar and speciality. compTime compares HH:mm:ss strings and schduleIsnull builds a
 * seven-day placeholder status list; getSchedule calls neither.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garretro.api.pojo.base.dto.DoctorBaseInfoDTO;
import com.tormeria.api.AppointmentClient;
import com.tormeria.api.ScheduleClient;
import com.tormeria.hkdhisfront.appoint.GetScheduleResVO;
import com.tormeria.hkdhisfront.appoint.RegLv;
import com.tormeria.hkdhisfront.appoint.RequestRegDoctVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DeptCategoryRelationMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.ScheduleBaseInfoVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.service.ScheduleService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ScheduleServiceImpl implements ScheduleService {

    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);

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
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;
    @Autowired
    private ScheduleClient scheduleClient;
    /**
     * Used by buildGetScheduleReq to cache the comma-joined registration-level ids under a
     * per-organ key, so the gateway's level list is normally fetched once per seven-day expiry
     * rather than on every schedule query.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Source of the registration-level list, called only when the Redis cache holds no usable
     * value.
     */
    @Resource
    private AppointmentClient appointmentClient;

    @Resource
    private DeptCategoryRelationMapper deptCategoryRelationMapper;

    private static final String HIS_ERROR = "挂号排班查询 getSchedule -> his请求无响应";
    private static final String HIS_QUERY_ERROR = "挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}";
    private static final String HIS_SCHEDULE_QUERY_ERROR = "挂号排班查询 getSchedule -> his响应实体异常";
    private static final String HIS_SCHEDULE_ERROR = "挂号排班查询 getSchedule -> his无排班信息";

    private static final String NOT_SCHEDULE = "暂无排班信息";

    private static final String GET_SCHEDULE = "getSchedule";

    /**
     * 获取科室排班
     */
    @Override
    public List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException {
        // A null request means the registration levels could not be obtained; callers get null
        // here and for every gateway failure below, never an empty list.
        FrontRequest<RequestRegDoctVo> gatewayRequest = buildGetScheduleReq(getScheduleVoReq);
        if (Objects.isNull(gatewayRequest)) {
            return null;
        }
        // One gateway call covers the whole department; the reply is logged in full, null fields
        // included, before any check, so failed replies still show in the log.
        FrontResponse<GetScheduleResVO> frontResponse = scheduleClient.getDoctorSchedule(gatewayRequest);
        log.info("【获取科室排班】his接口返回 frontResponse:{}", JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
        // The gateway signals success with code "1"; any other code, or no response at all, ends
        // the query with null.
        if (Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
            log.error("【获取科室排班】his接口返回为空");
            return null;
        }
        // A successful code with no body or an empty item list also returns null, so an empty
        // department looks the same to the caller as a failure.
        if (Objects.isNull(frontResponse.getBody()) || CollectionUtils.isEmpty(frontResponse.getBody().getItems())) {
            log.error("【获取科室排班】his接口返回为空");
            return null;
        }
        // 对科室下的所有医生进行分组
        List<GetScheduleResVO.GetScheduleResItems> items = frontResponse.getBody().getItems();
        // The LinkedHashMap keeps doctors in the order of their first row in the reply: rows for
        // D1, D2, D1 give two entries, D1 with two rows and then D2 with one. groupingBy throws if
        // any row's docCode is null.
        Map<String, List<GetScheduleResVO.GetScheduleResItems>> listMap = items.stream()
                .collect(Collectors.groupingBy(
                        GetScheduleResVO.GetScheduleResItems::getDocCode,
                        LinkedHashMap::new,
                        Collectors.toList()));
        List<GetScheduleVoRes> scheduleVoResList = new ArrayList<>();
        for (Map.Entry<String, List<GetScheduleResVO.GetScheduleResItems>> entry : listMap.entrySet()) {
            String docCode = entry.getKey();
            //医生相关排班信息
            List<GetScheduleResVO.GetScheduleResItems> valueList = entry.getValue();
            // 我平台预约医生的数量
            Integer appointmentCount = appointmentRecordMapper.selectDoctorAppointmentCount(docCode, propertiesConstant.getOrganCode());
            // 初始化返回数据
            GetScheduleVoRes scheduleVoRes = GetScheduleVoRes.builder()
                    .docName(valueList.get(0).getDocName())
                    .docCode(docCode)
                    .appointmentCount(appointmentCount)
                    .doctorScore(5.0)
                    .hospitalArea(valueList.get(0).getHospitalArea())
                    .hospitalAreaCode(valueList.get(0).getHospitalAreaCode())
                    .locCode(valueList.get(0).getLocCode())
                    .locName(valueList.get(0).getLocName())
                    .regTitleCode(valueList.get(0).getRegTitleCode())
                    .regTitleName(valueList.get(0).getRegTitleName())
                    .admLocation(valueList.get(0).getAdmLocation())
                    .build();
            // 补充医生头像和擅长
            DoctorRecordEntity doctorRecordEntity = doctorService.getDoctorRecordByDoctorCodeAndHosCode(docCode, propertiesConstant.getOrganCode());
            // With no local doctor record, avatar and speciality stay unset and the doctor is
            // still returned.
            if (Objects.nonNull(doctorRecordEntity)) {
                scheduleVoRes.setDoctorHeadPortrait(doctorRecordEntity.getDocAvatar());
                scheduleVoRes.setDoctorSpeciality(doctorRecordEntity.getDocGoodAt());
            }
            // 构建出诊信息集合（每一天）
            List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = new ArrayList<>();
            // Each gateway row becomes one slot entry, kept in the order the rows arrived.
            for (GetScheduleResVO.GetScheduleResItems value : valueList) {
                // 计算总费用 （诊查费 + 挂号费）
                BigDecimal totalFee = new BigDecimal(value.getDiagFee()).add(new BigDecimal(value.getRegFee()));
                // 构建出诊信息
                ScheduleBaseInfoVo scheduleBaseInfoVo = ScheduleBaseInfoVo.builder()
                        .admDate(value.getAdmDate())
                        .admTimeRange(value.getAdmTimeRange())
                        .isAppend(value.getIsAppend())
                        .isTimeArrange(value.getIsTimeArrange())
                        .locTypeCode(value.getLocTypeCode())
                        .locTypeName(value.getLocTypeName())
                        .regAvailable(value.getRegAvailable())
                        .regFee(value.getRegFee())
                        .diagFee(value.getDiagFee())
                        .totalFee(totalFee.toPlainString())
                        .regTotal(value.getRegTotal())
                        .replaceScheduleId(value.getReplaceScheduleId())
                        .scheduleId(value.getScheduleId())
                        .scheduleLevelCode(value.getScheduleLevelCode())
                        .scheduleLevelName(value.getScheduleLevelName())
                        .scheduleStatus(value.getScheduleStatus())
                        .scheduleType(value.getScheduleType())
                        .timeArrangeItems(value.getTimeArrangeItems())
                        .validFlag(value.getValidFlag())
                        .reged(value.getReged())
                        .build();
                scheduleBaseInfoVoList.add(scheduleBaseInfoVo);
            }
            scheduleVoRes.setScheduleBaseInfoVoList(scheduleBaseInfoVoList);
            scheduleVoResList.add(scheduleVoRes);
        }
        return scheduleVoResList;
    }

    private FrontRequest<RequestRegDoctVo> buildGetScheduleReq(GetScheduleVoReq getScheduleVoReq) {
        // The key is the organ code plus "_reg_level", so each organ keeps its own cached level
        // list.
        String regLevelKey = propertiesConstant.getOrganCode() + "_reg_level";
        String regLevelIds = redisTemplate.opsForValue().get(regLevelKey);
        // A missing or blank cached value triggers a reload from the gateway; a failed or empty
        // reload returns null and nothing is cached.
        if (StringUtils.isBlank(regLevelIds)) {
            FrontResponse<List<RegLv>> frontResponse = appointmentClient.registerLevel();
            if (Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
                log.error("【获取挂号级别】his接口返回为空");
                return null;
            }
            List<RegLv> regLvList = frontResponse.getBody();
            if (CollectionUtils.isEmpty(regLvList)) {
                log.error("【获取挂号级别】his接口返回为空");
                return null;
            }
            // Level ids are joined with commas, so ids 1 and 3 become "1,3"; this string is sent
            // as typeCodeList below and cached for seven days.
            regLevelIds = regLvList.stream().map(RegLv::getId).collect(Collectors.joining(","));
            redisTemplate.opsForValue().set(regLevelKey, regLevelIds, 7L, TimeUnit.DAYS);
        }
        FrontRequest<RequestRegDoctVo> request = new FrontRequest<>();
        // Each request carries a fresh snowflake id, converted to a string, as its transaction id.
        request.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        // Only the start date and department come from the caller; docCode is an empty string and
        // pactCode is the fixed "01", both sent as is.
        RequestRegDoctVo requestRegDoctVo = RequestRegDoctVo.builder()
                .typeCodeList(regLevelIds)
                .date(getScheduleVoReq.getStartDate())
                .deptCode(getScheduleVoReq.getDeptCode())
                .docCode("")
                .pactCode("01")
                .build();
        request.setBody(requestRegDoctVo);
        request.setOrganCode(propertiesConstant.getOrganCode());
        return request;
    }

    /**
     * Manual check of compTime against the current time formatted as HH:mm:ss; it prints true
     * while the current time is earlier than 15:44:00.
     */
    public static void main(String[] args) {
        boolean b = compTime("15:44:00", DateUtil.format(DateUtil.date(),"HH:mm:ss"));
        System.out.println(b);
    }

    /**
     * 返回start是否在end之后
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static boolean compTime(String startTime, String endTime) {
        try {
            // Input with no colon in either argument prints a message and returns false without
            // parsing.
            if (startTime.indexOf(":") < 0 || endTime.indexOf(":") < 0) {
                System.out.println("格式不正确");
                return false;
            }
            // Each time is turned into seconds since midnight as hours*3600 + minutes*60 +
            // seconds. A non-numeric part such as "aa" raises NumberFormatException, which is
            // caught and yields true.
            String[] start = startTime.split(":");
            //总秒数
            int n1 = Integer.valueOf(start[0]) * 3600 + Integer.valueOf(start[1]) * 60 + Integer.valueOf(start[2]);
            String[] end = endTime.split(":");
            int n2 = Integer.valueOf(end[0]) * 3600 + Integer.valueOf(end[1]) * 60 + Integer.valueOf(end[2]);

            // The comparison is strict: "15:44:00" gives 56640 and "15:00:00" gives 54000, so
            // compTime("15:44:00", "15:00:00") is true, and equal times fall through to false.
            if (n1 - n2 > 0) {
                return true;
            }
        } catch (NumberFormatException e) {
              /*输入的格式不正确*/
            return true;
        }
        return false;
    }

    @Override
    public GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq getDoctorScheduleVoReq) throws ScheduleException {
        return null;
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
     * Builds seven placeholder entries from today onward, each with status "-1". Only the first,
     * whose date equals today's, is labelled "今天"; the rest get a weekday name from DateUtils.
     */
    public List<ScheduleStatusResVO> schduleIsnull(){
        List<ScheduleStatusResVO> list = new ArrayList<>();
        String admDate = DateUtils.getCurrentDateSimpleToString();
        for (int i = 0; i < 7; i++) {
            ScheduleStatusResVO scheduleStatusResVO = new ScheduleStatusResVO();
            scheduleStatusResVO.setStatus("-1");
            scheduleStatusResVO.setAdmDate(admDate);
            if(admDate.equals(DateUtils.getCurrentDateSimpleToString())){
                scheduleStatusResVO.setWeek("今天");
            }else{
                scheduleStatusResVO.setWeek(DateUtils.getWeekSimpleChinese(admDate));
            }
            // For a yyyy-MM-dd string, dashes become dots and substring(5) drops the year and its
            // dot, leaving MM.dd.
            scheduleStatusResVO.setViewDate(admDate.replace("-",".").substring(5));
            list.add(scheduleStatusResVO);
            // Advancing one day per iteration yields seven consecutive dates.
            admDate = DateUtils.getNextDayToString(admDate);
        }
        return list;
    }


    /**
     * Never returns null: a null or empty id list returns at once without a remote call, and a
     * null result from GetDoctorInfoUtil is replaced by an empty list.
     */
    private List<DoctorBaseInfoDTO> getDoctorInfoList(String organId, List<Long> doctorIdList) throws ScheduleException {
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

    private List<ScheduleRecordEntity> getScheduleByScheduleDTO(GetScheduleDTO getScheduleDTO) {
        return scheduleRecordMapper.selectByGetScheduleDTO(getScheduleDTO);
    }

    private List<ScheduleDetailRecordEntity> getScheduleDetailRecord(String hisScheduleId, String organCode) {
        return scheduleDetailRecordMapper.selectByHisScheduleId(hisScheduleId, organCode);
    }

    @Override
    public List<GetNewDoctorScheduleVoRes> getNewDoctorSchedule(GetNewDoctorScheduleVoReq getScheduleVoReq) throws ScheduleException, ParseException {
        return null;
    }

}

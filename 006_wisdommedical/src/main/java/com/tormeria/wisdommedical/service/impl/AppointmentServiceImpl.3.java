package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.model.appoint.LockOrderRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    /**
     * Appointment statuses that buildAppointmentRecordVo reports as WAIT_HIS_CONFIRM.
     */
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * @param sysAppointmentId      预约单号
     * @param dayRegisterRes        当日挂号结果
     * @param getScheduleResItem    号源与当日挂号下单入参包装体
     * @param createOrderVoReq      当日挂号下单入参
     * @return 封装好的预约记录
     */
    private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId
            , LockOrderRes dayRegisterRes
            , GetScheduleResItems getScheduleResItem
            , DayAppointmentCreateOrderVoReq createOrderVoReq) throws ParseException {
        AppointmentRecordEntity appointmentRecordEntity=new AppointmentRecordEntity();
        // Both the appointment id and the appointment number take the HIS schedule id.
        appointmentRecordEntity.setAppointmentId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setAppointmentNo(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Rewrites admTimeRange on the caller's request object in place: "上午" becomes "1", "下午"
        // becomes "2", and any other value becomes "3". Callers that read the request after this
        // method see the code, not the label.
        if(createOrderVoReq.getAdmTimeRange().equals("上午")){
            createOrderVoReq.setAdmTimeRange("1");
        }else if(createOrderVoReq.getAdmTimeRange().equals("下午")){
            createOrderVoReq.setAdmTimeRange("2");
        }else{
            createOrderVoReq.setAdmTimeRange("3");
        }

        // Byte.valueOf needs a numeric string; the mapping above ensures only "1", "2" or "3"
        // reach it.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(DateUtil.parse(createOrderVoReq.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(2);
        // A record built here starts in the PAY status.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getDeptName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name falls back to the fixed default name.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())? "示例诊所":createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        /**
         * 根据cardId查询卡详情
         */
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // When no card detail is found, the patient fields stay unset and the record is still
        // built.
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            //计算年龄
            if ("01".equals(cardDetail.getCredTypeCode())) {
                appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            } else {
                Date birth = DateUtil.parse(cardDetail.getBirth());
                appointmentRecordEntity.setPatientAge(DateUtils.getAgeByBirth(birth));
            }
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
        }



        // The total is registration fee plus diagnosis fee, and both must be numeric strings. For
        // example, "10.50" + "2.00" gives 12.50, which is stored through doubleValue as "12.5".
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        // Holds the numeric code "1", "2" or "3", not the label, because the request's
        // admTimeRange was rewritten above before this line runs.
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());//排班方式：上、下午
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // The schedule id and time-arrange id are new snowflake ids, not related to the HIS ids.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("当日挂号成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());

        // The stored schedule level name is always "1"; this replaces the value copied from the
        // request above.
        appointmentRecordEntity.setScheduleLevelName("1");

        return appointmentRecordEntity;

    }


    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
        // The Redis key is the confirm id itself. A missing key yields null from fastjson, so this
        // method then returns null.
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo = JSON.parseObject(confirmAppointmentVoStr
                , ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        if(null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())){
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            // Sorts the cached time slots by start time in place, so the returned object carries
            // the ordered list. An empty or absent list is left as is.
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }

        return confirmAppointmentVo;
    }

    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
        // payAccount carries the stored payAmount string.
        getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
        getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
        getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
        return getConfirmPayInfoVoRes;
    }

    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap,String appCode,String channelCode) throws Exception {
        UcCardListReqVO reqVo = new UcCardListReqVO();
        reqVo.setUserId((String) queryMap.get("userId"));
        reqVo.setOrganCode((String) queryMap.get("hospitalCode"));
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(reqVo);
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        // With no cards the method returns an empty list without querying. Otherwise cardIdList is
        // added to the caller's queryMap.
        if(cardIdList.size() < 1){
            return new ArrayList<>();
        }
        queryMap.put("cardIdList",cardIdList);

        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        return buildAppointmentRecordVo(appointmentRecordEntityList);

    }

    /**
     * bgDate and edDate are both the visit date, so the schedule query covers that one day. Each
     * call gets a new snowflake transaction id.
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(dayAppointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(dayAppointmentCreateOrderVoReq.getDocCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(dayAppointmentCreateOrderVoReq.getChannelName());
        // The channel name fills both the channel and channelName fields.
        gatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayAppointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
       return gatewayRequest;
    }

    @Override
    public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode, String appCode , String channelCode ) throws AppointmentException {
        UcCardListReqVO reqVo = new UcCardListReqVO();
        reqVo.setUserId(userId);
        reqVo.setOrganCode(hospitalCode);
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(reqVo);
        if(CollectionUtils.isEmpty(cardIdList)){
            return new ArrayList<>();
        }
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        // The query window runs from today to today + 7 days, and only PAY and WAIT_PAY records
        // are included.
        Date startDate = DateUtils.getCurrentDate();
        Map queryMap = new HashMap<>();
        queryMap.put("admDateStart", DateUtils.dateToSimpleString(startDate));
        queryMap.put("admDateEnd", DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate, 7)));
        queryMap.put("userId", userId);
        List<Integer> appointStatusList = new ArrayList<>();
        appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
        appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
        queryMap.put("appointStatus", appointStatusList);
        queryMap.put("now", DateUtils.dateToSimpleString(startDate));
        queryMap.put("hospitalCode", hospitalCode);
        queryMap.put("cardIdList",cardIdList);

        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);

        //过滤条件: 当日预约 不返回未支付订单
        appointmentRecordEntityList = appointmentRecordEntityList.stream().
                filter(appointmentRecordEntity -> !(appointmentRecordEntity.getAppointmentType()==AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue()&&appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue()))).
                collect(Collectors.toList());

        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }
    /**
     * 根据条件获取卡ID
     */
    private List<String> getCardIdList(UcCardListReqVO reqVo) throws AppointmentException {
        ArrayList<String> cardIdList = new ArrayList<>();
        log.error("getCardIdList start-------reqVo:{}", reqVo);
        BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
        // Serialising and reparsing turns the response data into UserPatientListRespVO elements.
        List<UserPatientListRespVO> UserPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()), UserPatientListRespVO.class);
        for (UserPatientListRespVO userPatientListRespVO : UserPatientListRespVOList) {
            List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
            if (userCardListRespVOList==null || userCardListRespVOList.size()<= 0){
                continue;
            }
            for (UserCardListRespVO userCardListRespVO : userCardListRespVOList) {
                // Null cards and null or empty card ids are skipped. Duplicate ids are kept.
                if (userCardListRespVO!=null && userCardListRespVO.getCardId()!=null && !"".equals(userCardListRespVO.getCardId())){
                    cardIdList.add(userCardListRespVO.getCardId());
                }
            }
        }
        return cardIdList;
    }

    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
        log.info("我的挂号记录  入参："+ JSON.toJSONString(registerationQueryParamsDTO));

        String hospitalCode = registerationQueryParamsDTO.getHospitalCode();

        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);

        log.info("我的挂号记录  查询结果："+ JSON.toJSONString(appointmentRecordEntityList));

        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);

        //查询配置表 取值 在返回前端的时候用
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);


        for(int i = 0;i<appointmentRecordVoList.size();i++){
            AppointmentRecordVo appointmentRecordVo =  appointmentRecordVoList.get(i);

            String admDate = appointmentRecordVo.getAdmDate();

            boolean flag = DateUtils.judgeDate(appointmentRecordVo.getAdmDate(), String.valueOf(LocalDate.now()));

            //区分就诊日是否为当天：0 当天，其余按 judgeDate 结果取 1 或 -1
            if(admDate.equals(String.valueOf(LocalDate.now()))){
                appointmentRecordVo.setIsTheDay(0L);
            } else if (flag) {
                appointmentRecordVo.setIsTheDay(1L);
            } else if (!flag) {
                appointmentRecordVo.setIsTheDay(-1L);
            }


            if (null!= hospitalConfigEntity && null != hospitalConfigEntity.getAppointAutoCancelMin()) {
                int appointAutoCancelMin = hospitalConfigEntity.getAppointAutoCancelMin();
                // expiredtime is in seconds and expiredendtime in epoch milliseconds. For example,
                // 15 minutes gives 900 s and an end time of createtime + 900000.
                appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60);
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000);
            } else {
                //没值代表是按照默认8分钟来计算的
                appointmentRecordVo.setExpiredtime(480L);
                // The default of 480 s is 8 minutes, so the end time is createtime + 480000 ms.
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + (appointmentRecordVo.getExpiredtime() * 1000));
            }



        }

        log.info("我的挂号记录  返回对象 ："+JSON.toJSONString(appointmentRecordVoList));

        return appointmentRecordVoList;
    }



    /**
     * Returns an empty list for null or empty input. Output order follows the input order.
     */
    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            return new ArrayList<>();
        }
        log.info("本人诊疗挂号数据 ------>{}", appointmentRecordEntityList);
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        for (int i=0; i<appointmentRecordEntityList.size(); i++) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            //过滤掉没有支付金额的数据
            if (!StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
                AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();

                appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
                appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());

                //状态显示重新处理
                Integer appointStatus = appointmentRecordEntity.getAppointStatus();
                // Every status in WAIT_CONFIRMED is shown to the client as WAIT_HIS_CONFIRM; the
                // stored status is unchanged.
                if(WAIT_CONFIRMED.contains(appointStatus)){
                    appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
                }
                appointmentRecordVo.setAppointStatus(appointStatus);
                appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
                appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
                appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
                appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
                appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
                appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
                appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
                // The view's regFee carries the entity's payAmount (the fee total), not the
                // entity's own regFee.
                appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
                appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());

                //记录创建时间
                if (appointmentRecordEntity.getCreatetime() != null) {
                    long createtime = appointmentRecordEntity.getCreatetime().getTime();
                    appointmentRecordVo.setCreatetime(createtime);
                }

                long daysRemaining = 0L;
                    try {
                        // If the distance cannot be computed, daysRemaining stays 0, which reads
                        // the same as a visit today.
                        daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
                    } catch (Exception e) {
                        log.error("-------计算距离就诊日失败-------");
                    }
                appointmentRecordVo.setDaysRemaining(daysRemaining);
                boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(),String.valueOf(LocalDate.now()));
                // Only 1 or -1 is set here; getMyRegistrationList later sets 0 for today's visits.
                appointmentRecordVo.setIsTheDay(flag?1L:-1L);

                //调用卡管理详情 返回卡类型

                CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
                cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
                // The detail lookup always uses channel code "app", whatever channel the list was
                // requested from.
                cardDetailsInfoReqVO.setChannelCode("app");

                // One card-detail call per record; the card type name is set only when the detail
                // and its name are non-null.
                CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
                if(null != cardDetailsInfoRespVO && null != cardDetailsInfoRespVO.getCardTypeName()){
                    appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
                }

                appointmentRecordVoList.add(appointmentRecordVo);
            }

        }
        return appointmentRecordVoList;
    }

}

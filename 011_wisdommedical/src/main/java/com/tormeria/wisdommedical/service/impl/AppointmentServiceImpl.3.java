package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * 分诊预约挂号service创建实现
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;


    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;


    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 构建获取排班信息body
     *
     * @param dayAppointmentCreateOrderVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        //排班查询参数
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(dayAppointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(dayAppointmentCreateOrderVoReq.getDocCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayAppointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 根据分时产生的条件查询分时订单数据
     *
     * @param userId
     * @return
     */
    @Override
    public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode, String appCode, String channelCode) throws AppointmentException {
        UcCardListReqVO ucCardListReqVO = new UcCardListReqVO();
        ucCardListReqVO.setUserId(userId);
        ucCardListReqVO.setOrganCode(hospitalCode);
        ucCardListReqVO.setAppCode(appCode);
        ucCardListReqVO.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(ucCardListReqVO);
        if (CollectionUtils.isEmpty(cardIdList)) {
            return new ArrayList<>();
        }
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        Date startDate = DateUtils.getCurrentDate();//开始日期
        Map queryMap = new HashMap();
        queryMap.put("admDateStart", DateUtils.dateToSimpleString(startDate));
        queryMap.put("admDateEnd", DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate, 7)));
        queryMap.put("userId", userId);

        List<Integer> appointStatusList = new ArrayList<>();
        appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
        appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
        queryMap.put("appointStatus", appointStatusList);
        queryMap.put("now", DateUtils.dateToSimpleString(startDate));
        queryMap.put("hospitalCode", hospitalCode);
        queryMap.put("cardIdList", cardIdList);
        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        //过滤掉当日挂号中待缴费状态的记录
        appointmentRecordEntityList = appointmentRecordEntityList.stream().filter(appointmentRecordEntity ->
                        !(appointmentRecordEntity.getAppointmentType() == AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue()
                                && appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())))
                .collect(Collectors.toList());
        return buildAppointmentRecordVo(appointmentRecordEntityList);

    }

    private List<String> getCardIdList(UcCardListReqVO ucCardListReqVO) throws AppointmentException {
        ArrayList<String> cardIdList = new ArrayList<>();
        log.error("getCardIdList start-------reqVo:{}", ucCardListReqVO);
        BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(ucCardListReqVO);
        List<UserPatientListRespVO> UserPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()), UserPatientListRespVO.class);
        for (UserPatientListRespVO userPatientListRespVO : UserPatientListRespVOList) {
            List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
            if (userCardListRespVOList != null && userCardListRespVOList.size() > 0) {
                for (UserCardListRespVO userCardListRespVO : userCardListRespVOList) {
                    if (userCardListRespVO != null && userCardListRespVO.getCardId() != null && !"".equals(userCardListRespVO.getCardId())) {
                        cardIdList.add(userCardListRespVO.getCardId());
                    }
                }
            }

        }
        return cardIdList;
    }

    /**
     * 我的挂号记录
     *
     * @param registerationQueryParamsDTO
     * @return
     */
    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
        log.info("我的挂号记录  入参：" + JSON.toJSONString(registerationQueryParamsDTO));
        String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);
        log.info("我的挂号记录  查询结果：" + JSON.toJSONString(appointmentRecordEntityList));
        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);

        for (int i = 0; i < appointmentRecordVoList.size(); i++) {
            AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);

            String admDate = appointmentRecordVo.getAdmDate();
            boolean flag = DateUtils.judgeDate(appointmentRecordVo.getAdmDate(), String.valueOf(LocalDate.now()));
            if (admDate.equals(String.valueOf(LocalDate.now()))) {
                appointmentRecordVo.setIsTheDay(0L);
            } else if (flag) {
                appointmentRecordVo.setIsTheDay(1L);
            } else if (!flag) {
                appointmentRecordVo.setIsTheDay(-1L);
            }
            if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
                appointmentRecordVo.setExpiredtime(1800);//订单失效时间 默认为半个小时
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + appointmentRecordVo.getExpiredtime() * 1000);//订单失效时间 默认为半个小时
            } else {
                Integer appointAutoCancelMin = hospitalConfigEntity.getAppointAutoCancelMin();
                appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60); //订单失效时间
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000); //订单失效的结束时间点 时间戳
            }
        }
        log.info("我的挂号记录  返回对象 ：" + JSON.toJSONString(appointmentRecordVoList));
        return appointmentRecordVoList;
    }

    /**
     * 封装数据
     *
     * @param appointmentRecordEntityList
     * @return
     * @throws AppointmentException
     */
    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            return new ArrayList<>();
        }

        log.info("本人诊疗挂号数据 ------>{}", appointmentRecordEntityList);
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            if (StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
                continue;
            }
            AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
            appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
            appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());

            //待确认的状态统一显示为等待HIS确认
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            if (WAIT_CONFIRMED.contains(appointStatus)) {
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
            appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());

            if (appointmentRecordEntity.getCreatetime() != null) {
                long createtime = appointmentRecordEntity.getCreatetime().getTime();
                appointmentRecordVo.setCreatetime(createtime);
            }
            long daysRemaining = 0;
            try {
                daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            } catch (Exception e) {
                log.error("-------计算距离就诊日失败-------");
            }
            appointmentRecordVo.setDaysRemaining(daysRemaining);
            boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
            appointmentRecordVo.setIsTheDay(flag ? 1L : -1L);
            //获取就诊卡类型
            CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
            cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
            cardDetailsInfoReqVO.setChannelCode("app");
            CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
            if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
                appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            }
            appointmentRecordVoList.add(appointmentRecordVo);
        }
        return appointmentRecordVoList;
    }

    /**
     * 分时挂号-我的挂号记录详情
     * <p>
     * 1.根据系统预约id查询挂号记录
     * 2.拼接数据
     *
     * @param sysAppointmentId
     * @return
     */
    @Override
    public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {
        log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}", sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if (null == appointmentRecordEntity) {
            log.error("AppointmentServiceImpl.getMyRegistrationDetail->查询结果为空，查询请求参数sysAppointmentId为:{}", sysAppointmentId);
            throw new AppointmentException();
        }
        String hospitalCode = appointmentRecordEntity.getHospitalCode();
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
        cardDetailsInfoReqVO.setChannelCode("app");
        AppointmentRecordDetailVo appointmentRecordDetailVo = new AppointmentRecordDetailVo();
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
            appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            int age = 0;
            try {
                age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
            } catch (ParseException e) {
                throw new AppointmentException("年龄转化异常！");
            }
            appointmentRecordDetailVo.setPatientAge(age);
            appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender().intValue());
            appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        }
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);
        return appointmentRecordDetailVo;
    }

    /**
     * 我的挂号记录详情,拼接数据
     *
     * @param appointmentRecordDetailVo
     * @param appointmentRecordEntity
     */
    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo,
                                                AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        //封装就诊时间和就诊时间段
        Date admDate = null;
        admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        //退款数据
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());   //退款时间
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());   //退款金额
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
            appointmentRecordDetailVo.setExpiredtime(1800);//订单失效时间 默认为半小时
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + 1800 * 1000);//订单失效的结束时间点 时间戳
        } else {
            appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60); //订单失效时间
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000); //订单失效的结束时间点 时间戳
        }
        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
        //待确认的状态统一显示为等待HIS确认
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        if (WAIT_CONFIRMED.contains(appointStatus)) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        String ade = appointmentRecordEntity.getAdmDate();
        boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
        if (ade.equals(String.valueOf(LocalDate.now()))) {
            appointmentRecordDetailVo.setIsTheDay(0L);
        } else if (flag) {
            appointmentRecordDetailVo.setIsTheDay(1L);
        } else {
            if (flag == false) {
                appointmentRecordDetailVo.setIsTheDay(-1L);
            }
        }
        try {
            long daysRemaining = 0;
            daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }
        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());   //退款金额
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());   //退款时间
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType()); //取消类型

    }

}

package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.his.model.appoint.LockOrderReq;
import com.tormeria.his.model.appoint.LockOrderRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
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
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private AppointmentClient appointmentClient;

    /**
     * 当日挂号创建订单
     *
     * @param createOrderVoReq
     * @return
     */
    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        log.info("当日挂号创建订单 入参{}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));

        CardDetailsInfoRespVO detailsInfoRespVO = getCardDetail(createOrderVoReq.getCardId());
        if (null == detailsInfoRespVO) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }

        registrationRules(createOrderVoReq.getIdNo(), createOrderVoReq.getDeptCode());

        long sysAppointmentId = snowflakeIdWorker.nextId();

        //请求his锁号
        FrontRequest<LockOrderReq> dayGatewayRequest = buildDayConfirmRegisterReq(sysAppointmentId, createOrderVoReq);
        log.info("当日挂号创建订单 锁号 请求his入参：" + dayGatewayRequest);
        FrontResponse<LockOrderRes> dayGatewayResponse = appointmentClient.lockOrder(dayGatewayRequest);
        log.info("当日挂号创建订单 锁号 请求his出参：" + dayGatewayResponse);

        if (null == dayGatewayResponse) {
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("挂号失败，请稍后重试！");
        }
        if (!"1".equals(dayGatewayResponse.getCode())) {
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}", dayGatewayResponse.getErrCode(), dayGatewayResponse.getMessage());
            throw new AppointmentException("挂号失败，请稍后重试或去人工窗口进行挂号");
        }
        if (null == dayGatewayResponse.getBody()) {
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
            throw new AppointmentException("挂号失败，请稍后重试或去人工窗口进行挂号");
        }
        LockOrderRes lockOrderRes = dayGatewayResponse.getBody();

        GetScheduleResItems getScheduleResItem = builGetScheduleResItems(createOrderVoReq);
        AppointmentRecordEntity appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, getScheduleResItem, createOrderVoReq, lockOrderRes);
        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);

        //发送延迟队列消息
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));

        jedisCluster.set(appointmentRecordEntity.getSysAppointmentId() + "_authCode", createOrderVoReq.getAuthCode(), "NX", "EX", 12 * 60 * 60L);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 挂号规则处理
     *
     * @param idNo
     * @param deptCode
     * @throws AppointmentException
     */
    private void registrationRules(String idNo, String deptCode) throws AppointmentException {
        log.info("registrationRules 入参 idNo - >{}, deptCode - > {}", idNo, deptCode);
        String gender = Convert.toStr(IdcardUtil.getGenderByIdCard(idNo));
        int age = IdcardUtil.getAgeByIdCard(idNo);
        //        1.200701、200706，只允许18周岁及以下挂号
        String[] pediatricClinic = {"200701", "200706"};
        if (Arrays.asList(pediatricClinic).contains(deptCode) && age > 18) {
            throw new AppointmentException("儿科门诊，只允许18周岁及以下挂号");
        }
        //        2. 800501妇科门诊，只允许女性挂号
        String[] gynecology = {"800501"};
        if (Arrays.asList(gynecology).contains(deptCode) && "1".equals(gender)) {
            throw new AppointmentException("妇科门诊，只允许女性挂号");
        }
    }

    /**
     * 构建 锁号的所需的getScheduleResItems
     *
     * @param createOrderVoReq
     * @return
     */
    private GetScheduleResItems builGetScheduleResItems(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
        getScheduleResItems.setLocName(createOrderVoReq.getDeptName());
        getScheduleResItems.setScheduleId(createOrderVoReq.getScheduleHisId());
        getScheduleResItems.setAdmDate(createOrderVoReq.getAdmDate() + createOrderVoReq.getStarTime());
        getScheduleResItems.setDocCode(createOrderVoReq.getDocCode());
        getScheduleResItems.setDocName(createOrderVoReq.getDocName());
        getScheduleResItems.setRegFee(createOrderVoReq.getRegFee());
        getScheduleResItems.setDiagFee(createOrderVoReq.getDiagFee());
        getScheduleResItems.setRegTitleName(createOrderVoReq.getRegTitleName());
        getScheduleResItems.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        return getScheduleResItems;
    }

    /**
     * 构建挂号记录
     *
     * @param sysAppointmentId
     * @param getScheduleResItem
     * @param createOrderVoReq
     * @return
     */
    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation()) ? "null" : getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(2);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(getScheduleResItem.getLocName());
        appointmentRecordEntity.setDocCode(getScheduleResItem.getDocCode());
        appointmentRecordEntity.setDocName(getScheduleResItem.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(getScheduleResItem.getHospitalArea());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        CardDetailsInfoRespVO detailsInfoRespVO = getCardDetail(createOrderVoReq.getCardId());
        if (null != detailsInfoRespVO) {
            appointmentRecordEntity.setPatientIdCard(detailsInfoRespVO.getCredNo());
            appointmentRecordEntity.setPatientName(detailsInfoRespVO.getPatientName());
            appointmentRecordEntity.setPatientPhone(detailsInfoRespVO.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(detailsInfoRespVO.getCredNo()));
            appointmentRecordEntity.setPatientSex(detailsInfoRespVO.getGender().shortValue());
            appointmentRecordEntity.setPatientId(detailsInfoRespVO.getPatientId());
        }
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        return appointmentRecordEntity;
    }

    private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq, LockOrderRes lockOrderRes) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentNo(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setAdmAddress(getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(DateUtil.parse(createOrderVoReq.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(Integer.valueOf(createOrderVoReq.getAppointmentType()));
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setRemark("当日挂号成功");
        if("1".equals(createOrderVoReq.getAppointmentType())){
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.APPOINT.getValue());
            appointmentRecordEntity.setRemark("预约挂号成功");
        }
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(getScheduleResItem.getLocName());
        appointmentRecordEntity.setDocCode(getScheduleResItem.getDocCode());
        appointmentRecordEntity.setDocName(getScheduleResItem.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(getScheduleResItem.getHospitalArea()) ? "示范诊所" :getScheduleResItem.getHospitalArea());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        CardDetailsInfoRespVO detailsInfoRespVO = getCardDetail(createOrderVoReq.getCardId());
        if (null != detailsInfoRespVO) {
            appointmentRecordEntity.setPatientIdCard(detailsInfoRespVO.getCredNo());
            appointmentRecordEntity.setPatientName(detailsInfoRespVO.getPatientName());
            appointmentRecordEntity.setPatientPhone(detailsInfoRespVO.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(detailsInfoRespVO.getCredNo()));
            appointmentRecordEntity.setPatientSex(detailsInfoRespVO.getGender().shortValue());
            appointmentRecordEntity.setPatientId(detailsInfoRespVO.getCardNo());
            appointmentRecordEntity.setPatientCardNo(detailsInfoRespVO.getOrganPmi());
        }
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        appointmentRecordEntity.setTakeTime(createOrderVoReq.getAdmDate() + " " + createOrderVoReq.getStarTime() + ":00-" + createOrderVoReq.getAdmDate() + " " + createOrderVoReq.getEndTime() + ":00");
        //锁号返回的挂号id
        appointmentRecordEntity.setAppointmentId(lockOrderRes.getAppointId());
        return appointmentRecordEntity;
    }

    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo = JSON.parseObject(confirmAppointmentVoStr, ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        if (null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())) {
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }
        return confirmAppointmentVo;
    }

    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
        getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
        getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
        getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
        return getConfirmPayInfoVoRes;
    }

    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap, String appCode, String channelCode) throws Exception {
        UcCardListReqVO reqVo = new UcCardListReqVO();
        reqVo.setUserId((String) queryMap.get("userId"));
        reqVo.setOrganCode((String) queryMap.get("hospitalCode"));
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(reqVo);
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        if (cardIdList.size() < 1) {
            return new ArrayList<>();
        }
        queryMap.put("cardIdList", cardIdList);
        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }
}

package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * Books appointment slots. Pending same-day records are built here, stored under a Redis key that
 * serialises concurrent bookings, and handed to a delayed RabbitMQ message keyed by the system
 * appointment id.
 */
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
    private RedisTemplate redisTemplate;

    /**
     * Returns the system appointment id of the pending record. When a pending record already
     * exists for the same date, card and department, that record's id is returned instead of the
     * passed-in one, and it is updated in place.
     */
    public String dayLock(long sysAppointmentId, DayAppointmentCreateOrderVoReq createOrderVoReq, GatewayResponse<GetScheduleResVO> gatewayResponse, GetScheduleResItems getScheduleResItem) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = null;
        DayRegisterRes dayRegisterRes =new DayRegisterRes();
        appointmentRecordEntity = this.buildLockSourceAppointmentRecordEntity(sysAppointmentId, dayRegisterRes,getScheduleResItem,createOrderVoReq);
        // The lock key covers card, department and admission date, so one card can hold only one
        // in-flight booking per department per day. Two different doctors in the same department
        // on the same day share this lock.
        String key = "DRGH_XDBC_ "+createOrderVoReq.getCardId()+"_"+createOrderVoReq.getDeptCode()+"_"+createOrderVoReq.getAdmDate();
        // The 600 second expiry only matters if the method throws before the delete below.
        // Otherwise the key is removed on the way out.
        boolean locked = redisTemplate.opsForValue().setIfAbsent(key, key+"_"+snowflakeIdWorker.nextId(), 600L, TimeUnit.SECONDS);
        // The lookup runs whether or not the key was set, because its result also decides further
        // down whether a delayed message is sent.
        List<AppointmentRecordEntity> dzfRecordEntity = appointmentRecordMapper.selectDzfByTime(createOrderVoReq.getAdmDate(), createOrderVoReq.getCardId(), createOrderVoReq.getDeptCode(), "2");
        // The record is written only when this call set the key.
        if(locked){
            if (CollectionUtils.isEmpty(dzfRecordEntity)) {

                appointmentRecordMapper.insertSelective(appointmentRecordEntity);//保存预约记录状态
            }else{
                // The entity is rebuilt around the existing record's system appointment id, so the
                // returned id stays the one already known for that booking. The rebuild draws
                // fresh snowflake ids, so the updated row gets new schedule and time-arrange ids.
                appointmentRecordEntity = this.buildLockSourceAppointmentRecordEntity(Long.valueOf(dzfRecordEntity.get(0).getSysAppointmentId()), dayRegisterRes,getScheduleResItem,createOrderVoReq);
                // Without copying the primary key, updateByPrimaryKeySelective would have no row
                // to target.
                appointmentRecordEntity.setId(dzfRecordEntity.get(0).getId());
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            }
        }
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // The delayed message goes out only when no matching pending record existed before this
        // call. Updating an existing record therefore never queues a second message from here.
        if (CollectionUtils.isEmpty(dzfRecordEntity)) {
            RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        }
        // The key is deleted before returning. A later booking for the same card, department and
        // date can take it straight away rather than waiting out the expiry.
        redisTemplate.opsForValue().getOperations().delete(key);
        //返回系统预约ID
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 构建预约员工号源状态记录实体类
     */
    public AppointmentRecordEntity buildSuccessNoPayAppointmentRecordEntity(long sysAppointmentId, ConfirmRegisterRes confirmRegisterRes, AppointmentCreateOrderVoReq createOrderVoReq, GetScheduleResItems getScheduleResItems) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
        appointmentRecordEntity.setAdmAddress(getScheduleResItems.getAdmLocation());
        appointmentRecordEntity.setTakeAddress(getScheduleResItems.getAdmLocation());
        // Slashes in the HIS take time become dashes, so every separator in that string ends up as
        // "-".
        appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime().replace("/","-"));
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        // Without an admission date, the start and end times are joined instead. For example,
        // "08:00" and "09:00" give "08:00-09:00".
        if(Objects.nonNull(createOrderVoReq.getAdmDate())) {
            appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        }else{
            appointmentRecordEntity.setAdmDate(createOrderVoReq.getStartTime()+"-"+createOrderVoReq.getEndTime());
        }
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getAppointId());
        // The admission time range must be a plain integer string. Otherwise Integer.parseInt
        // throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(1);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.APPOINT_SUCCESS.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");

        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // With no card detail, the patient id card, name, phone, age, sex and patient id all stay
        // null.
        if(null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
        }

        // Both fees must be numeric strings, or the BigDecimal constructor throws.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));

        // This goes through double, so trailing zeros are dropped. For example, "10" plus "5.50"
        // is stored as "15.5", while the other builders store "15.50".
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // Each build draws two new snowflake ids. Building twice for the same booking yields
        // different schedule and time-arrange ids.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约成功");
        return appointmentRecordEntity;
    }


    /**
     * 构建预约员工号源状态记录实体类
     */
    public AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId, DayRegisterRes dayRegisterRes, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentId(getScheduleResItem.getRegTitleCode());
        appointmentRecordEntity.setAdmAddress(getScheduleResItem.getAdmLocation());
        if(Objects.nonNull(createOrderVoReq.getAdmDate())) {
            appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        }else{
            appointmentRecordEntity.setAdmDate(createOrderVoReq.getStartTime()+"-"+createOrderVoReq.getEndTime());
        }
        // The request's time range must parse as a byte (-128 to 127) or this throws, even though
        // the value is replaced further down by the schedule item's time range.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setHospitalAreaCode(createOrderVoReq.getHospitalAreaCode());
        // Unlike the other builders, the appointment time here is the schedule's admission date,
        // not the moment of booking.
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(getScheduleResItem.getAdmDate()));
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
        // The displayed time range is always start and end joined by "-", even when an admission
        // date is present.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getStartTime()+"-"+createOrderVoReq.getEndTime());
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        // toString keeps the scale of the inputs, so "10" plus "5.50" gives "15.50".
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
        }

        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        // The schedule level code is stored as patientIndex and then copied into
        // scheduleLevelCode, so both fields hold the same value.
        appointmentRecordEntity.setPatientIndex(getScheduleResItem.getScheduleLevelCode());
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        appointmentRecordEntity.setScheduleLevelCode(appointmentRecordEntity.getPatientIndex());
        // Calling toString here requires the schedule item to carry a schedule type.
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        log.info("当前订单是时段入参 - > {}",getScheduleResItem.getAdmTimeRange());
        // This overwrites the range set from the request above. The stored range always comes from
        // the schedule item.
        appointmentRecordEntity.setAdmRange(Convert.toInt(getScheduleResItem.getAdmTimeRange()));
        log.info("当前订单是时段出参 - > {}",JSON.toJSONString(appointmentRecordEntity.getAdmRange()));
        appointmentRecordEntity.setRemark("预约成功，未支付");
        return appointmentRecordEntity;
    }

    public AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // An empty or null location is stored as the four-letter text "null", not as a database
        // null.
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation())?"null":getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // The time range must parse as a byte, or Byte.valueOf throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        // The appointment time is the moment this entity is built.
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

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getPatientId());
        }
        // Both fees must be numeric strings, and the sum keeps their scale, so "10" plus "5.50"
        // gives "15.50".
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


    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo= JSON.parseObject(confirmAppointmentVoStr, ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        // Start times are sorted in place, so the list inside the parsed object is reordered too.
        if (null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())) {
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }
        // A null or empty time-arrange list comes back as null, never as an empty list.
        if (null != confirmAppointmentVo) {
            confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        }
        return confirmAppointmentVo;
    }
    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
            //调用查询接口根据预约Id查询病人信息
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
            getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
            // The pay account shown is the stored pay amount string, carried over as is.
            getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
            getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
            getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
            getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
            return getConfirmPayInfoVoRes;
    }
}

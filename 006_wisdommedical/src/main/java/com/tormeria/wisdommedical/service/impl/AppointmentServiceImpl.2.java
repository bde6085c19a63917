package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.model.appoint.LockOrderReq;
import com.tormeria.his.model.appoint.LockOrderRes;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.outpatient.PayItemReq;
import com.tormeria.his.model.outpatient.PayItemRes;
import com.tormeria.his.model.outpatient.datas.PayItemResDatas;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Creates same-day nucleic-test orders by chaining HIS gateway calls, then persists the order and
 * schedules a delayed message for it.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Steps run in a fixed order: card lookup, schedule check, lock, registration payment, then
     * the pending nucleic-test prescription and its detail, save, and a delayed message. Any
     * failure throws before the record is saved, so nothing is stored unless every step succeeded.
     */
    @Override
    public String nucleicAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException, OutpatientPaymentException, ParseException {
        //获取管理平台的患者姓名、身份证号

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // Card details are required before any HIS call is made.
        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }

        final GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(createOrderVoReq);
        log.info("当日挂号创建订单 查询号源是否存在 请求his入参：" + gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse =
                new GateWayCommonUtil<GetScheduleReqVO>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("当日挂号创建订单 查询号源是否存在 请求his出参：" + gatewayResponse);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        // HIS reports success only with code "1". All three schedule failures show the user the
        // same "slot taken" message, while the logs tell them apart.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }

        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();

        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("排班不存在，请刷新重试");
        }
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        log.info("当日挂号创建订单 查询号源是否存在过滤前医生排班："+scheduleResItemsList);
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("当前时段没有排班信息");
        }

        //默认取第一个排班
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);

        // With no scheduleHisId, the first returned schedule is used. When one is given, it must
        // match a returned scheduleId, otherwise the order is refused.
        if (!Objects.isNull(createOrderVoReq.getScheduleHisId())) {
            List<GetScheduleResItems> collect = scheduleResItemsList.stream()
                    .filter(i -> createOrderVoReq.getScheduleHisId().equals(i.getScheduleId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            getScheduleResItem = collect.get(0);

        }
        AppointmentRecordEntity appointmentRecordEntity = null;

        // This id is generated before the lock so that the lock request and the saved record share
        // it. Each HIS call also takes its own fresh snowflake id as a request id.
        long sysAppointmentId = snowflakeIdWorker.nextId();
        final GatewayRequest<LockOrderReq> dayGatewayRequest = buildDayConfirmRegisterReq(sysAppointmentId, createOrderVoReq);
        log.info("当日挂号创建订单 锁号 请求his入参：" + dayGatewayRequest);
        GatewayResponse<LockOrderRes> dayGatewayResponse =
                new GateWayCommonUtil<LockOrderReq>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), dayGatewayRequest.getOrganCode(), RouteEnum.CONFIRM_REGISTER.getValue(), dayGatewayRequest, LockOrderRes.class);
        log.info("当日挂号创建订单 锁号 请求his出参：" + dayGatewayResponse);
        if (null == dayGatewayResponse) {
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("锁号失败，请稍后重试！");
        }

        // A lock answered with a code other than "1", or with no data, points the user to the
        // manual window.
        if (!"1".equals(dayGatewayResponse.getCode())) {
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}", dayGatewayResponse.getErrCode(), dayGatewayResponse.getMsg());
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        }
        if (null == dayGatewayResponse.getData()) {
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        }
        LockOrderRes dayRegisterRes = dayGatewayResponse.getData();
        appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, dayGatewayResponse.getData(), getScheduleResItem, createOrderVoReq);
        final GatewayRequest<PayRegistrationReq> dayPayGatewayRequest = buildNucleicRegisterParams(appointmentRecordEntity);
        log.info("当日挂号支付请求his入参：" + JSON.toJSONString(dayPayGatewayRequest));
        GatewayResponse<PayRegistrationRes> dayPayGatewayResponse =
                new GateWayCommonUtil<PayRegistrationReq>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), dayPayGatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(), dayPayGatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参：" + JSON.toJSONString(dayPayGatewayResponse));
        // A response that is present but has no data goes to the else branch. The user then sees
        // the HIS message, or a generic one when there was no response at all.
        if (null != dayPayGatewayResponse && null != dayPayGatewayResponse.getData()) {
            //判断结果是否成功
            if (!"1".equals(dayPayGatewayResponse.getCode())) {
                log.error("当日挂号支付 ========= -> his查询失败 err_code:{},mag:{}", dayPayGatewayResponse.getErrCode(), dayPayGatewayResponse.getMsg());
                throw new AppointmentException(dayPayGatewayResponse.getMsg());
            }

            //获取患者的门诊处方信息
            GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
            getAdmissionReqVO.setCardNo(appointmentRecordEntity.getPatientId());
            List<GetAdmissionItems> getAdmissionItemsList = outpatientPaymentService.getAdmission(getAdmissionReqVO);
            // Only admissions whose department name exactly equals this clinic name are kept.
            // Sorting by admDate descending makes index 0 the latest visit.
            getAdmissionItemsList.removeIf(o -> !o.getDeptName().equals("核酸检测便民门诊"));
            getAdmissionItemsList.sort(Comparator.comparing(GetAdmissionItems::getAdmDate).reversed());
            GetAdmissionItems getAdmissionItems = getAdmissionItemsList.isEmpty() ? null : getAdmissionItemsList.get(0);
            //查询处方详情信息
            if (getAdmissionItemsList.size() > 0 && null != getAdmissionItems) {
                final GatewayRequest<PayItemReq> detilGatewayRequest = buildNucleicOutDetialParams(appointmentRecordEntity, getAdmissionItems);
                GatewayResponse<PayItemRes> detilGatewayResponse =
                        new GateWayCommonUtil<PayItemReq>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), detilGatewayRequest.getOrganCode(), RouteEnum.PATIENT_PAYMENT_DETAILS.getValue(), detilGatewayRequest, PayItemRes.class);

                PayItemRes data = detilGatewayResponse.getData();
                PayItemResDatas payItemResDatas = data.getDatas().isEmpty() ? null : data.getDatas().get(0);
                if (data.getDatas().size() > 0 && null != payItemResDatas) {
                    if (!"1".equals(detilGatewayResponse.getCode())) {
                        log.error("核酸缴费处方详情 ========= -> his查询失败 err_code:{},mag:{}", detilGatewayResponse.getErrCode(), detilGatewayResponse.getMsg());
                        throw new AppointmentException(detilGatewayResponse.getMsg());
                    }
                    // The stored receipt id and pay amount come from the first prescription
                    // detail. This replaces whatever amount the record was built with after the
                    // lock.
                    appointmentRecordEntity.setReceptId(payItemResDatas.getAdmId());
                    appointmentRecordEntity.setPayAmount(payItemResDatas.getAmount());
                    log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
                    //保存订单信息
                    appointmentRecordMapper.insertSelective(appointmentRecordEntity);
                    //发送延迟消息
                    AppointmentRecordEntity recordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
                    // The record is read back by sysAppointmentId after the insert, so the delayed
                    // message carries the database-assigned id rather than the snowflake id.
                    RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
                    rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
                    rabbitMqDelayedOrderVo.setOrderId(String.valueOf(recordEntity.getId()));
                    RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
                } else {
                    log.error("核酸缴费处方详情 ========= -> his查询失败");
                    throw new AppointmentException("未查询到核酸待缴费处方详情");
                }
            } else {
                log.error("核酸缴费处方列表 ========= -> his查询失败");
                throw new AppointmentException("未查询到核酸待缴费处方");
            }
            // The caller receives the system appointment id as a string, not the database id.
            return appointmentRecordEntity.getSysAppointmentId();
        } else {
            log.error("当日挂号支付 ========= -> his请求无响应");
            throw new AppointmentException(null == dayPayGatewayResponse ? "挂号支付失败，请稍后重试" : dayPayGatewayResponse.getMsg());
        }

    }

    /**
     * Only the body is filled: the admission id and the card number, which is the record's
     * patientId.
     */
    private GatewayRequest<PayItemReq> buildNucleicOutDetialParams(AppointmentRecordEntity appointmentRecordEntity, GetAdmissionItems getAdmissionItems) {
        GatewayRequest<PayItemReq> gatewayRequest = new GatewayRequest();
        PayItemReq payItemReq = new PayItemReq();
        payItemReq.setAdmId(getAdmissionItems.getAdmId());
        payItemReq.setCardNo(appointmentRecordEntity.getPatientId());
        gatewayRequest.setBody(payItemReq);
        return gatewayRequest;
    }

    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) throws ParseException {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // An empty or null location is stored as the literal text "null", not as a database null.
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation()) ? "null" : getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // admTimeRange must parse as a byte. Non-numeric text, or a value outside -128..127,
        // throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()).byteValue());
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
        // The card is looked up again here. If it comes back null, the patient identity, age, sex
        // and patientId fields stay unset.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            //身份证取证件号算年龄，其他证件按出生日期计算
            if ("01".equals(cardDetail.getCredTypeCode())) {
                appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            } else {
                Date birth = DateUtil.parse(cardDetail.getBirth());
                appointmentRecordEntity.setPatientAge(DateUtils.getAgeByBirth(birth));
            }
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getPatientId());
        }
        //挂号费加诊查费
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // These two ids are new snowflake values on each build. They do not come from the HIS
        // schedule.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        return appointmentRecordEntity;
    }
}

package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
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
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.RandomUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Handles same-day nucleic test booking by calling HIS in a fixed order: schedule check, source
 * lock, registration payment, then a lookup of the nucleic prescription; the local record is
 * stored and the delayed message queued only after all of these succeed.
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
     * 核酸检测预约下单创建支付
     */
    @Override
    public String nucleicAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException, OutpatientPaymentException {

        // 获取患者就诊卡信息
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // The card lookup runs first, so a missing card fails before any HIS call is made.
        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }

        /**
         * 查询号源是否存在
         */
        // 初始化 请求dto
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(createOrderVoReq);

        log.info("当日挂号创建订单 查询号源是否存在 请求his入参：{}", gatewayRequest);
        // Every HIS call gets a fresh snowflake id as its transaction id, so no two requests in
        // one order share an id.
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("当日挂号创建订单 查询号源是否存在 请求his出参：{}", gatewayResponse);
        // A missing response, a code other than "1" and missing data all show the user the same
        // "time slot taken" message; only the log tells them apart.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        } else if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }else if(gatewayResponse.getData() == null){
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        // 查到his有排班信息
        GetScheduleResVO getScheduleResVO = (GetScheduleResVO) gatewayResponse.getData();
        if(CollectionUtils.isEmpty(getScheduleResVO.getItems())){
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("排班不存在，请刷新重试");
        }
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        log.info("当日挂号创建订单 查询号源是否存在过滤前医生排班：{}", scheduleResItemsList);
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("当前时段没有排班信息");
        }
        // With no scheduleHisId in the request, the first schedule item HIS returns is used; with
        // one, it must match an item exactly or the order fails.
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        // 按his排班id过滤出所选排班
        if (!Objects.isNull(createOrderVoReq.getScheduleHisId())) {
            // equals is called on the requested id, so an item whose scheduleId is null simply
            // doesn't match.
            List<GetScheduleResItems> collect =
                    scheduleResItemsList.stream().filter(i -> createOrderVoReq.getScheduleHisId().equals(i.getScheduleId())).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(collect)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            getScheduleResItem = collect.get(0);
        }


        AppointmentRecordEntity appointmentRecordEntity = null;

        // 调用his锁号
        String sysAppointmentIdStr = RandomUtil.kzNumber("M");
        GatewayRequest<LockOrderReq> dayGatewayRequest = buildDayConfirmRegisterReq(
                sysAppointmentIdStr, createOrderVoReq);

        log.info("当日挂号创建订单 锁号 请求his入参：{}", dayGatewayRequest);
        GatewayResponse<LockOrderRes> dayGatewayResponse = new GateWayCommonUtil<>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), dayGatewayRequest.getOrganCode(),
                        RouteEnum.CONFIRM_REGISTER.getValue(), dayGatewayRequest, LockOrderRes.class);
        log.info("当日挂号创建订单 锁号 请求his出参：{}", dayGatewayResponse);
        if (null == dayGatewayResponse) {
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("锁号失败，请稍后重试！");
        } else if (!"1".equals(dayGatewayResponse.getCode())) {
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}", dayGatewayResponse.getErrCode(), dayGatewayResponse.getMsg());
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        } else if (null == dayGatewayResponse.getData()) {
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        }
        LockOrderRes dayRegisterRes = dayGatewayResponse.getData();
        // This entity carries the lock result and the chosen schedule item; the payment request,
        // the admission lookup and the stored record are all built from it.
        appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentIdStr,
                dayGatewayResponse.getData(), getScheduleResItem, createOrderVoReq);

        // 调用his支付
        GatewayRequest<PayRegistrationReq> dayPayGatewayRequest = buildNucleicRegisterParams(appointmentRecordEntity);
        log.info("当日挂号支付请求his入参：{}", JSON.toJSONString(dayPayGatewayRequest));
        GatewayResponse<PayRegistrationRes> dayPayGatewayResponse = new GateWayCommonUtil<>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), dayPayGatewayRequest.getOrganCode(),
                        RouteEnum.REGISTERHT_PAY.getValue(), dayPayGatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参：{}", JSON.toJSONString(dayPayGatewayResponse));
        // Missing data counts as a failure even when the code is "1"; if a response came back, its
        // HIS message is shown to the user.
        if (null == dayPayGatewayResponse || null == dayPayGatewayResponse.getData()) {
            log.error("当日挂号支付 ========= -> his请求无响应");
            throw new AppointmentException(null == dayPayGatewayResponse ? "挂号支付失败，请稍后重试！" : dayPayGatewayResponse.getMsg());
        } else if (!"1".equals(dayPayGatewayResponse.getCode())) {
            log.error("当日挂号支付 ========= -> his查询失败 err_code:{},mag:{}", dayPayGatewayResponse.getErrCode(), dayPayGatewayResponse.getMsg());
            throw new AppointmentException(dayPayGatewayResponse.getMsg());
        }

        // 查询患者就诊记录，取核酸门诊最近一次就诊
        GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
        // The patient id from the lock result is sent as the card number for the admission query.
        getAdmissionReqVO.setCardNo(appointmentRecordEntity.getPatientId());

        List<GetAdmissionItems> getAdmissionItemsList = outpatientPaymentService.getAdmission(getAdmissionReqVO);

        // Only admissions whose department name matches this text exactly are kept, and the
        // returned list is changed in place, so getAdmission must return a mutable list.
        getAdmissionItemsList.removeIf(o -> !o.getDeptName().equals("核酸检测便民门诊"));
        // 按就诊日期倒序
        getAdmissionItemsList.sort(Comparator.comparing(GetAdmissionItems::getAdmDate).reversed());
        GetAdmissionItems getAdmissionItems = getAdmissionItemsList.isEmpty() ? null : getAdmissionItemsList.get(0);

        // 有核酸门诊就诊记录
        if (getAdmissionItemsList.size() > 0 && null != getAdmissionItems) {
            GatewayRequest<PayItemReq> detilGatewayRequest = buildNucleicOutDetialParams(appointmentRecordEntity,
                    getAdmissionItems);

            GatewayResponse<PayItemRes> detilGatewayResponse = new GateWayCommonUtil<>()
                    .requestHis(String.valueOf(snowflakeIdWorker.nextId()), detilGatewayRequest.getOrganCode(),
                            RouteEnum.PATIENT_PAYMENT_DETAILS.getValue(), detilGatewayRequest, PayItemRes.class);

            PayItemRes data = detilGatewayResponse.getData();
            PayItemResDatas payItemResDatas = data.getDatas().isEmpty() ? null : data.getDatas().get(0);

            if (data.getDatas().size() > 0 && null != payItemResDatas) {
                if (!"1".equals(detilGatewayResponse.getCode())) {
                    log.error("核酸缴费处方详情 ========= -> his查询失败 err_code:{},mag:{}", detilGatewayResponse.getErrCode(), detilGatewayResponse.getMsg());
                    throw new AppointmentException(detilGatewayResponse.getMsg());
                }
                // The admission id and amount from the first prescription detail replace the
                // values taken from the lock and payment steps.
                appointmentRecordEntity.setReceptId(payItemResDatas.getAdmId());
                appointmentRecordEntity.setPayAmount(payItemResDatas.getAmount());

                log.info("订单信息：{}",JSON.toJSONString(appointmentRecordEntity));

            } else {
                log.error("核酸缴费处方详情 ========= -> his查询失败");
                throw new AppointmentException("未查询到核酸待缴费处方详情");
            }
        } else {
            log.error("核酸缴费处方列表 ========= -> his查询失败");
            throw new AppointmentException("未查询到核酸待缴费处方");
        }

        // The insert is the first local write, so any exception above leaves no appointment row.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);

        // 下单发送延时队列
        AppointmentRecordEntity recordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setOrderId(String.valueOf(recordEntity.getId()));

        // The message is sent only after the row exists, so the orderId it carries points to a
        // stored record.
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        // The caller receives the generated "M"-prefixed appointment id, not the database row id.
        return appointmentRecordEntity.getSysAppointmentId();

    }

    /**
     * 核酸组装缴费项目明细入参
     */
    private GatewayRequest<PayItemReq> buildNucleicOutDetialParams(AppointmentRecordEntity appointmentRecordEntity,
                                                                    GetAdmissionItems getAdmissionItems) {
        GatewayRequest<PayItemReq> gatewayRequest = new GatewayRequest<>();
        PayItemReq payItemReq = new PayItemReq();
        payItemReq.setAdmId(getAdmissionItems.getAdmId());
        payItemReq.setCardNo(appointmentRecordEntity.getPatientId());

        gatewayRequest.setBody(payItemReq);

        return gatewayRequest;
    }
}

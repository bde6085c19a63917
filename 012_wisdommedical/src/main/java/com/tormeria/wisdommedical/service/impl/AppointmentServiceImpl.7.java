package com.tormeria.wisdommedical.service.impl;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.appoint.LockOrderReq;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.TimeArrangeIdTypeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * All gateway requests built here carry the organ code from properties and the current trace id.
 */
@Slf4j
@Service
public class AppointmentServiceImpl implements AppointmentService {

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    private FrontRequest<ConfirmRegisterReq> buildConfirmRegisterReq(AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        FrontRequest<ConfirmRegisterReq> frontRequest = new FrontRequest<>();

        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();

        confirmRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        confirmRegisterReq.setPatientId(createOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        confirmRegisterReq.setTimeFlag(createOrderVoReq.getAdmTimeRange());

        confirmRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());

        confirmRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setAdmNo(createOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setFlowNo(createOrderVoReq.getLocName());
        confirmRegisterReq.setMedicalFee(createOrderVoReq.getStarTime());
        confirmRegisterReq.setPayChannel("支付宝平台");
        confirmRegisterReq.setRegFee(createOrderVoReq.getEndTime());
        // admDate is required, and it also fills timeArrangeId below. A null value fails here, so
        // no request is returned.
        if (null == createOrderVoReq.getAdmDate()) {
            throw new AppointmentException("预约时间不能为空admDate");
        }
        confirmRegisterReq.setTimeArrangeId(createOrderVoReq.getAdmDate());
        frontRequest.setBody(confirmRegisterReq);
        // The trace id comes from the logging MDC of the current thread and is null when no trace
        // has been set.
        frontRequest.setTransactionId(MDC.get("trace_id"));
        return frontRequest;
    }

    /**
     * Both limits count against the server's current date, not the admission date. A patient is
     * allowed one valid booking per department per day and at most two bookings per day,
     * cancellations included.
     */
    private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        // 当日同一科室医生预约次数仅1次
        Integer appointmentCount = appointmentRecordMapper.selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(),
                createOrderVoReq.getPatientId(),
                createOrderVoReq.getDeptCode(),
                String.valueOf(LocalDate.now())
        );
        // Any existing valid booking for this patient, department and day blocks a new one.
        if (appointmentCount >= 1) {
            throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
        }
        // 当日同一就诊人最多预约2次（含取消）
        Integer totalAppointmentCount = appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(),
                createOrderVoReq.getPatientId(),
                String.valueOf(LocalDate.now())
        );
        // Two bookings today, cancelled ones included, already reach the limit.
        if (totalAppointmentCount >= 2) {
            throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
        }
    }


    /**
     * 判断有没有号源
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        // This throws when the gateway gives no response, a non-success code, no data, no schedule
        // items, or no item matching scheduleHisId.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his入参：" + gatewayRequest);
        // Each gateway call gets its own snowflake id as the request id.
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参：" + gatewayResponse);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("挂号排班查询 getSchedule -> his请求无响应");
        }
        // Only code "1" counts as success; any other code fails with the gateway's message, even
        // when data is present.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (getScheduleResVO.getItems() == null || getScheduleResVO.getItems().isEmpty()) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("暂无排班信息");
        }

        // 获取号源列表
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        // 只保留与传入排班ID一致的号源
        scheduleResItemsList.removeIf(o-> !o.getScheduleId().equals(appointmentCreateOrderVoReq.getScheduleHisId()));
        // The removal works on the response's own item list, so the stored items now hold only
        // matches. A null scheduleHisId matches nothing, so this always ends in the "occupied"
        // error below.
        getScheduleResVO.setItems(scheduleResItemsList);
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            throw new AppointmentException("当前排班已被占用，刷新后重试");
        }
        // When several items share the requested scheduleId, only the first is used.
        GetScheduleResItems getScheduleResItems = scheduleResItemsList.get(0);

        // 当传入的排班ID不为空时，获取对应的号源信息
        if (!Objects.isNull(appointmentCreateOrderVoReq.getScheduleHisId())){
            List<GetScheduleResItems> collect = scheduleResItemsList.stream()
                    .filter(i -> appointmentCreateOrderVoReq.getScheduleHisId().equals(i.getScheduleId()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            getScheduleResItems = collect.get(0);
        }
        return getScheduleResItems;
    }

    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {

        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        // Begin and end dates are both admDate, so only that one day is queried.
        getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());
        gatewayReq.setBody(getScheduleReqVO);
        gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("appointmentCreateOrder");
        gatewayReq.setTransactionId(MDC.get("trace_id"));
        return gatewayReq;
    }

    /**
     * This overload builds the lock-order request; the other one builds the confirm-register
     * request.
     */
    private GatewayRequest<LockOrderReq> buildConfirmRegisterReq(long sysAppointmentId, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {

        GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();
        LockOrderReq lockOrderReq = new LockOrderReq();
        lockOrderReq.setBeginTime(appointmentCreateOrderVoReq.getStarTime());
        lockOrderReq.setEndTime(appointmentCreateOrderVoReq.getEndTime());
        lockOrderReq.setScheduleCode(appointmentCreateOrderVoReq.getScheduleHisId());
        lockOrderReq.setPatientId(appointmentCreateOrderVoReq.getPatientId());
        lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
        lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
        lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());
        // With card details, patientId is replaced by the organ PMI and cardNo is set; without
        // them the request keeps the caller's patientId and sends no cardNo.
        CardDetailsInfoRespVO cardDetail = getCardDetail(appointmentCreateOrderVoReq.getCardId());
        if (null!=cardDetail){
            lockOrderReq.setPatientId(cardDetail.getOrganPmi());
            lockOrderReq.setCardNo(cardDetail.getCardId());
        }
        gatewayRequest.setBody(lockOrderReq);
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("appointmentCreateOrder");
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }

    /**
     * 构建按日预约的锁号请求
     */
    private GatewayRequest<LockOrderReq> buildDayConfirmRegisterReq(String sysAppointmentId, DayAppointmentCreateOrderVoReq createOrderVoReq) {

        GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();
        LockOrderReq lockOrderReq = new LockOrderReq();
        lockOrderReq.setBeginTime(createOrderVoReq.getStarTime());
        lockOrderReq.setEndTime(createOrderVoReq.getEndTime());
        lockOrderReq.setScheduleCode(createOrderVoReq.getScheduleHisId());
        // The day variant uses the card number as patientId and does no card lookup.
        lockOrderReq.setPatientId(createOrderVoReq.getPatientCardNo());
        lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
        lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
        lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());
        gatewayRequest.setBody(lockOrderReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // This keyword differs from "appointmentCreateOrder" used by the other builders.
        gatewayRequest.setKeyWord("dayConfirmRegister");
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }


    /**
     * This builds a record in WAIT_PAY status from the HIS confirm result, the matched schedule
     * item and the card details, if any. Service fee is always zero.
     */
    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId, ConfirmRegisterRes confirmRegisterRes, AppointmentCreateOrderVoReq createOrderVoReq, GetScheduleResItems getScheduleResItems, String patientId) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
        appointmentRecordEntity.setAdmAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime());
        appointmentRecordEntity.setAdmTimeRange(TimeArrangeIdTypeEnum.getDisplay(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getNo());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // admTimeRange must be a numeric string; null or non-digits throw NumberFormatException
        // here.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(1);
        // The record starts unpaid, which matches the remark set at the end.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientId(patientId);
        // This replaces the display value set from TimeArrangeIdTypeEnum above; the HIS admit
        // range is what gets stored.
        appointmentRecordEntity.setAdmTimeRange(confirmRegisterRes.getAdmitTimeRange());

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null!=cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            // Only "M" maps to 1; every other result from the ID number gives 2.
            appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()))?1:2);
        }
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());

        // The payable total is regFee plus diagFee, kept exact in BigDecimal. The string is built
        // from doubleValue, so a total of 20 is stored as "20.0" and 12.50 as "12.5". Either fee
        // must be numeric or construction throws.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // These two ids come fresh from the snowflake worker and are not linked to any HIS
        // schedule or time slot.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // This replaces the scheduleHisId copied from the request above with the id of the matched
        // schedule item.
        appointmentRecordEntity.setScheduleHisId(getScheduleResItems.getScheduleId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());

        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");
        return appointmentRecordEntity;
    }
}

package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.utils.IdCardUtil;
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
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.appoint.LockOrderReq;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ProPropertiesConstant propertiesConstant;


    /**
     * 构造挂号接口
     * @param createOrderVoReq
     * @return
     */
    private FrontRequest<ConfirmRegisterReq> buildConfirmRegisterReq(AppointmentCreateOrderVoReq createOrderVoReq){
        FrontRequest<ConfirmRegisterReq> frontRequest = new FrontRequest<>();
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();

        confirmRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        confirmRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        confirmRegisterReq.setTimeFlag(createOrderVoReq.getAdmTimeRange());
        confirmRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());

        confirmRegisterReq.setRbasId(createOrderVoReq.getHl());
        confirmRegisterReq.setAdmNo(createOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setFlowNo(createOrderVoReq.getLocName());

        confirmRegisterReq.setMedicalFee(createOrderVoReq.getStarTime());
        confirmRegisterReq.setPayChannel("支付宝平台");
        confirmRegisterReq.setRegFee(createOrderVoReq.getEndTime());

        frontRequest.setBody(confirmRegisterReq);
        // Each request gets a new snowflake id as its transaction id, so retries are never sent
        // under the same id.
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));

        return frontRequest;
    }

    /**
     * 校验预约挂号信息是否合法
     * @param createOrderVoReq
     * @throws AppointmentException
     */
    private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        // 查询当前患者 当天 同一科室是否已经预约，预约了就无法再预约
        Integer appointmentCount = appointmentRecordMapper.selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(),
                createOrderVoReq.getPatientId(), createOrderVoReq.getDeptCode(), String.valueOf(LocalDate.now()));
        // One valid booking per patient, department and day. The date is today's LocalDate in ISO
        // form (yyyy-MM-dd) in the server's default time zone.
        if (appointmentCount >= 1){
            throw  new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
        }

        // 查询当前就诊人当日的预约总数 ----> 达到两次无法再预约
        Integer totalAppointmentCount = appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(),
                createOrderVoReq.getPatientId(), String.valueOf(LocalDate.now()));
        // At most two bookings per patient per day. Per the message, cancelled bookings count
        // toward this limit.
        if (totalAppointmentCount >= 2){
            throw  new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
        }


    }

    /**
     * 挂号排班查询
     * 1.是否有号源
     * 2.封装当前时间段预约号源信息方便后续锁号
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = this.buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his入参："+gatewayRequest);
        //发起请求
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(), RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(),
                        gatewayRequest,GetScheduleResVO.class);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);

        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        // The HIS gateway marks success with the string code "1". Any other code is rejected with
        // the HIS message.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        // A success code with no data is still treated as a failure.
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (getScheduleResVO.getItems() == null || getScheduleResVO.getItems().isEmpty()) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("暂无排班信息");
        }
        // 根据排班ID获取当前排班信息
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        // Keeps only the schedule items whose scheduleId equals the requested scheduleHisId. This
        // changes the list held by the HIS response in place.
        scheduleResItemsList.removeIf(o -> !o.getScheduleId().equals(appointmentCreateOrderVoReq.getScheduleHisId()));
        getScheduleResVO.setItems(scheduleResItemsList);
        // Assumes at least one item matched. If none matched, get(0) throws
        // IndexOutOfBoundsException.
        GetScheduleResItems getScheduleResItems = scheduleResItemsList.get(0);
        if (!Objects.isNull(appointmentCreateOrderVoReq.getScheduleHisId())) {
            List<GetScheduleResItems> collect = scheduleResItemsList.stream().filter(i -> appointmentCreateOrderVoReq.getScheduleHisId().equals(i.getScheduleId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(scheduleResItemsList)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            getScheduleResItems = collect.get(0);
        }
        return getScheduleResItems;
    }

    /**
     * 构建请求query
     * ----> 创建订单排班查询
     *
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();

        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        // Begin and end date are both the visit date, so HIS returns a single day's schedule.
        getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());

        gatewayReq.setBody(getScheduleReqVO);
        gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("appointmentCreateOrder");
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayReq;
    }

    /**
     *构建his锁号信息
     * @param sysAppointmentId
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private GatewayRequest<LockOrderReq> buildConfirmRegisterReq(long sysAppointmentId, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
        // This overload is chosen by its long first parameter. It builds the HIS lock request, not
        // the registration request.
        GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();

        //要锁的排班信息
        LockOrderReq lockOrderReq = new LockOrderReq();
        lockOrderReq.setBeginTime(appointmentCreateOrderVoReq.getStarTime());//设置开始时间
        lockOrderReq.setEndTime(appointmentCreateOrderVoReq.getEndTime());//设置结束时间
        lockOrderReq.setScheduleCode(appointmentCreateOrderVoReq.getScheduleHisId());//设置排班ID
        lockOrderReq.setPatientId(appointmentCreateOrderVoReq.getPatientId());//设置就诊人ID
        lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));//设置订单ID
        lockOrderReq.setTradeTime(DateUtils.getCurrentTime());//设置交易时间
        lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());//设置交易日期
        //查询就诊人的卡信息
        CardDetailsInfoRespVO cardDetail = this.getCardDetail(appointmentCreateOrderVoReq.getCardId());
        // The patient id set from the request is only a default. When the card lookup returns a
        // card, its organPmi replaces it and the card number is filled in. Without a card, no card
        // number is sent.
        if(null != cardDetail){
            lockOrderReq.setPatientId(cardDetail.getOrganPmi());//设置卡信息中的就诊人ID
            lockOrderReq.setCardNo(cardDetail.getCardId());//设置卡信息中的卡号
        }

        gatewayRequest.setBody(lockOrderReq);//设置上述要锁的排班信息
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());//设置渠道名称
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());//设置渠道
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());//设置机构编码
        gatewayRequest.setKeyWord("appointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));//设置交易流水号
        return gatewayRequest;


    }

    /**
     * 生成锁号(预约)请求对象
     */
    private FrontRequest<LockOrderReq> buildDayConfirmRegisterReq(long sysAppointmentId,
                                                                      DayAppointmentCreateOrderVoReq createOrderVoReq) {
        FrontRequest<LockOrderReq> gatewayRequest = new FrontRequest<>();
        LockOrderReq lockOrderReq = new LockOrderReq();
        // 预约时间段
        lockOrderReq.setBeginTime(createOrderVoReq.getAdmDate() + " " + createOrderVoReq.getStarTime()+":00");
        lockOrderReq.setEndTime(createOrderVoReq.getAdmDate() + " " + createOrderVoReq.getEndTime() + ":00");
        // 排班ID
        lockOrderReq.setScheduleCode(createOrderVoReq.getScheduleHisId());
        // 就诊人ID
        lockOrderReq.setPatientId(createOrderVoReq.getPatientCardNo());
        // 订单ID
        lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
        // 订单交易时间
        lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
        // 健康卡号
        lockOrderReq.setCardNo(createOrderVoReq.getPatientCardNo());
        lockOrderReq.setDoctorId(createOrderVoReq.getDocCode());
        lockOrderReq.setDepartmentID(createOrderVoReq.getDeptCode());
        lockOrderReq.setNoonCode(createOrderVoReq.getAdmTimeRange());
        // In the day booking the trade date is the visit date, while the trade time is the current
        // time.
        lockOrderReq.setTradeDate(createOrderVoReq.getAdmDate());
        lockOrderReq.setType(createOrderVoReq.getScheduleLevelName());

        gatewayRequest.setBody(lockOrderReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayConfirmRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 构建预约挂号记录
     * @param sysAppointmentId
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                        ConfirmRegisterRes registerRes,
                                                                        AppointmentCreateOrderVoReq appointmentCreateOrderVoReq,
                                                                        GetScheduleResItems getScheduleResItems,String his_patientId){
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(appointmentCreateOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(appointmentCreateOrderVoReq.getAdmTimeRange());
        //医院返回预约ID
        appointmentRecordEntity.setAppointmentId(registerRes.getAppointId());
        //医院返回取药地点信息
        appointmentRecordEntity.setAdmAddress(registerRes.getTakeAddress());
        appointmentRecordEntity.setTakeAddress(registerRes.getTakeAddress());
        //医院返回取药时间
        appointmentRecordEntity.setTakeTime(registerRes.getTakeTime());

        // The display value set here does not survive, because the HIS time range is written to
        // the same field later.
        appointmentRecordEntity.setAdmTimeRange(TimeArrangeIdTypeEnum.getDisplay(appointmentCreateOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentNo(registerRes.getNo());
        appointmentRecordEntity.setAdmDate(appointmentCreateOrderVoReq.getAdmDate());
        // admTimeRange must be a numeric string, or parseInt throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(appointmentCreateOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(1);
        // A new record always starts as waiting for payment, with appointment type 1.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setChannelCode(appointmentCreateOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(appointmentCreateOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(appointmentCreateOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(appointmentCreateOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(appointmentCreateOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(appointmentCreateOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(appointmentCreateOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientId(his_patientId);
        //医院返回时间段
        appointmentRecordEntity.setAdmTimeRange(registerRes.getAdmitTimeRange());

        // The card is looked up again here. If the lookup returns null, card number, phone, card
        // id, age and sex stay unset on the record.
        CardDetailsInfoRespVO cardDetail = this.getCardDetail(appointmentCreateOrderVoReq.getCardId());
        if(null!=cardDetail) {
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            //就诊人年龄和性别由身份证号计算
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            // Only an id card gender of "M" maps to 1. Any other result maps to 2.
            appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()))?1:2);
        }
        // The patient id card field takes the request's cardId, not the card's credential number.
        appointmentRecordEntity.setPatientIdCard(appointmentCreateOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientName(appointmentCreateOrderVoReq.getPatientName());

        // Total payable is the registration fee plus the diagnosis fee, for example "5.00" +
        // "10.00" = 15.00, which is stored as "15.0" through doubleValue. Both fees must be
        // numeric strings, or the BigDecimal constructor throws NumberFormatException.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));

        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(appointmentCreateOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // The schedule and time-arrange ids are new snowflake ids. They have no link to any HIS
        // identifier.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // This replaces the scheduleHisId set above with the matched schedule's id. After the
        // filter in isHasAppointmentInfo the two values are equal.
        appointmentRecordEntity.setScheduleHisId(getScheduleResItems.getScheduleId());
        appointmentRecordEntity.setUserId(appointmentCreateOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(appointmentCreateOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");


        return appointmentRecordEntity;
    }


}

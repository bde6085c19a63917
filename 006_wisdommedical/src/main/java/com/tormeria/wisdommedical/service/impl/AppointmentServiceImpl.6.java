package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.IdcardUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.appoint.LockOrderReq;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AppointmentServiceImpl implements AppointmentService {

  private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

  @Autowired private AppointmentClient appointmentClient;

  @Autowired private AppointmentRecordMapper appointmentRecordMapper;

  @Autowired private SnowflakeIdWorker snowflakeIdWorker;

  @Autowired private CacheService cacheService;

  @Autowired private ProPropertiesConstant propertiesConstant;

  @Autowired private PushService pushService;

  @Autowired private TaskExecutor taskExecutor;

  /**
   * Builds the HIS cancel request keyed by the HIS appointment id. Every call draws a new
   * snowflake transaction id, so a retry is sent as a distinct transaction.
   */
  private GatewayRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity){
    GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
    ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();

    returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());

    gatewayRequest.setBody(returnRegisterReq);
    // The channel name is the display text looked up from the stored channel code, while the code
    // itself goes in the channel field.
    gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
    gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("cancelAppointment");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

    return  gatewayRequest;
  }

  @Override
  public String appointmentCreateOrder(
      AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
    log.info("预约挂号入参 - > {}", JSON.toJSONString(createOrderVoReq,SerializerFeature.WriteMapNullValue));

    // Registration rules run only when the ID number passes the ID-card check. Any other ID number
    // skips them and goes straight to HIS.
    if (IdcardUtil.isValidCard(createOrderVoReq.getIdNo())){
      this.registrationRules(createOrderVoReq.getIdNo(),createOrderVoReq.getDeptCode());
    }
    FrontRequest<ConfirmRegisterReq> frontRequest = buildConfirmRegisterReq(createOrderVoReq);
    log.info("请求his预约挂号入参->{}", JSON.toJSONString(frontRequest,SerializerFeature.WriteMapNullValue));
    FrontResponse<ConfirmRegisterRes> confirmRegisterResFrontResponse = appointmentClient
        .confirmRegister(frontRequest);
    log.info("请求his预约挂号出参->{}", JSON.toJSONString(confirmRegisterResFrontResponse,SerializerFeature.WriteMapNullValue));

    // HIS reports success with code "1". Any other code aborts before an id is generated or a
    // record is written, and the HIS message is appended to the exception text.
    if(!"1".equals(confirmRegisterResFrontResponse.getCode())){
      log.error("预约挂号失败");
      throw new AppointmentException("预约挂号失败"+confirmRegisterResFrontResponse.getMessage());
    }

    long sysAppointmnetId = snowflakeIdWorker.nextId();

    AppointmentRecordEntity appointmentRecordEntity = buildnewSuccessAppointmentRecordEntity(sysAppointmnetId,
        confirmRegisterResFrontResponse, createOrderVoReq);

    log.info("预约挂号创建订单存数据库：appointmentRecordEntity:{}", appointmentRecordEntity);
    // The local record is written only after HIS has confirmed the registration. If this insert
    // throws, the exception propagates even though HIS already holds the booking.
    appointmentRecordMapper.insertSelective(appointmentRecordEntity);
    log.info("预约挂号创建订单存数据库成功");

    // 支付宝渠道异步推送预约成功消息
    if (createOrderVoReq.getChannelName().contains("ALIPAY")) {
      // The Alipay push runs on the task executor and every exception is caught and logged. A
      // failed push never delays or changes the id returned to the caller.
      taskExecutor.execute(() -> {
        try{
          pushService.alipayAppointmentSuccessMsgPush(appointmentRecordEntity.getSysAppointmentId(),"1",createOrderVoReq.getAuthCode());
        }catch (Exception e){
          log.error("推送失败",e);
        }
      });
    }
    // The caller receives the same sysAppointmentId that is passed to the push.
    return appointmentRecordEntity.getSysAppointmentId();
  }

  /**
   * Builds the HIS confirm-register request. A null admDate throws before the hospital area lookup
   * and before any transaction id is drawn.
   */
  private FrontRequest<ConfirmRegisterReq> buildConfirmRegisterReq(
      AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
    FrontRequest<ConfirmRegisterReq> frontRequest = new FrontRequest<>();
    ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();

    confirmRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
    confirmRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
    confirmRegisterReq.setPatientId(createOrderVoReq.getPatientCardNo());
    confirmRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
    confirmRegisterReq.setTimeFlag(createOrderVoReq.getAdmTimeRange());//时间段标记
    confirmRegisterReq.setRbasId(createOrderVoReq.getHl());// 排版序号标识
    confirmRegisterReq.setAdmNo(createOrderVoReq.getScheduleHisId());
    confirmRegisterReq.setFlowNo(createOrderVoReq.getLocName());
    confirmRegisterReq.setMedicalFee(createOrderVoReq.getStarTime());//时间段开始
    confirmRegisterReq.setPayChannel(createOrderVoReq.getChannelName());

    confirmRegisterReq.setRegFee(createOrderVoReq.getEndTime());//时间段结束
    confirmRegisterReq.setTimeArrangeId(createOrderVoReq.getTimeArrangeId());
    if (null == createOrderVoReq.getAdmDate()){
      throw new AppointmentException("预约时间不能为空admDate");
    }
    confirmRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());

    // The hospital area code comes from the cache, keyed by hospitalId.
    String hospAreaCode = cacheService.getHospAreaCode(createOrderVoReq.getHospitalId());
    confirmRegisterReq.setHospAreaCode(hospAreaCode);

    frontRequest.setBody(confirmRegisterReq);
    // Each request draws its own snowflake id as the transaction id.
    frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));

    return frontRequest;
  }

  /**
   * Enforces two per-day limits, using the server's current date in yyyy-MM-dd form. A patient may
   * hold one valid appointment per department and two in total.
   */
  private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {

    Integer appointmentCount = appointmentRecordMapper
        .selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(),
            createOrderVoReq.getPatientId(),
            createOrderVoReq.getDeptCode(),
            String.valueOf(LocalDate.now()));
    // Any existing valid appointment in the same department today blocks a new one.
    if (appointmentCount>=1){
      throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
    }
    Integer totalAppointmentCount = appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(
        createOrderVoReq.getHospitalCode(),
        createOrderVoReq.getPatientId(),
        String.valueOf(LocalDate.now()));
    // Two existing appointments today reach the daily cap, so the third request is rejected.
    if (totalAppointmentCount>=2){
      throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
    }
  }

  /**
   * 判断是否有挂号信息
   */
  private GetScheduleResItems isHasAppointmentInfo(
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
    GatewayRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(appointmentCreateOrderVoReq);

    log.info("预约挂号创建订单 查询号源是否存在 请求his入参："+gatewayRequest);
    // requestHis is given its own fresh snowflake id, separate from the transaction id already set
    // on the request.
    GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
        .requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(), RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(),gatewayRequest,GetScheduleResVO.class);
    log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);
    // Each of the four checks below aborts with AppointmentException: no response, a code other
    // than "1", no data, or an empty schedule list.
    if (gatewayResponse == null){
      log.error("挂号排班查询 getSchedule -> his请求无响应");
      throw new AppointmentException("his请求无响应");
    }
    if (!"1".equals(gatewayResponse.getCode())){
      log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
      throw new AppointmentException(gatewayResponse.getMsg());
    }
    if (gatewayResponse.getData() == null){
      log.error("挂号排班查询 getSchedule -> his响应实体异常");
      throw new AppointmentException(gatewayResponse.getMsg());
    }
    GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
    if (getScheduleResVO.getItems() == null || getScheduleResVO.getItems().isEmpty()){
      log.error("挂号排班查询 getSchedule -> his无排班信息");
      throw new AppointmentException("暂无排班信息");
    }

    List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
    //通过scheudleId过滤
    scheduleResItemsList.removeIf(o->!o.getScheduleId().equals(appointmentCreateOrderVoReq.getScheduleHisId()));
    getScheduleResVO.setItems(scheduleResItemsList);
    GetScheduleResItems getScheduleResItems = scheduleResItemsList.get(0);

    if (!Objects.isNull(appointmentCreateOrderVoReq.getScheduleHisId())){
      List<GetScheduleResItems> collect = scheduleResItemsList.stream()
              .filter(i -> appointmentCreateOrderVoReq.getScheduleHisId().equals(i.getScheduleId()))
              .collect(Collectors.toList());
      if (CollectionUtils.isEmpty(scheduleResItemsList)) {
        throw new AppointmentException("当前排班已被占用，刷新后重试");
      }
      getScheduleResItems = collect.get(0);
    }

    return getScheduleResItems;
  }

  /**
   * 组装查询号源请求参数
   */
  private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
    GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
    GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();

    // The begin and end dates are both admDate, so the schedule query covers that single day.
    getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
    getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
    getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
    getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());

    gatewayReq.setBody(getScheduleReqVO);
    // The raw channel name fills both channel fields here. The cancel request instead maps the
    // channel code to its display name.
    gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
    gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
    gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
    gatewayReq.setKeyWord("appointmentCreateOrder");
    gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

    return gatewayReq;
  }
  /**
   * Builds the lock-order request. The order id is the local sysAppointmentId as a string, which
   * ties the HIS lock to the local record.
   */
  private GatewayRequest<LockOrderReq> buildConfirmRegisterReq(long sysAppointmentId,
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
    GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();
    LockOrderReq lockOrderReq = new LockOrderReq();
    lockOrderReq.setBeginTime(appointmentCreateOrderVoReq.getStarTime());

    lockOrderReq.setEndTime(appointmentCreateOrderVoReq.getEndTime());
    lockOrderReq.setScheduleCode(appointmentCreateOrderVoReq.getScheduleHisId());
    lockOrderReq.setPatientId(appointmentCreateOrderVoReq.getPatientId());
    lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
    lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
    lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());
    CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(appointmentCreateOrderVoReq.getCardId());
    // When card details are found, the card's organPmi replaces the patientId set above and the
    // card id is added. Without card details the request keeps the caller's patientId and no card
    // number.
    if (null != cardDetailsInfoRespVO){
      lockOrderReq.setPatientId(cardDetailsInfoRespVO.getOrganPmi());
      lockOrderReq.setCardNo(cardDetailsInfoRespVO.getCardId());
    }
    gatewayRequest.setBody(lockOrderReq);
    gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
    gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("appointmentCreateOrder");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));


    return gatewayRequest;
  }

  /**
   * The same-day variant takes patientId from patientCardNo, does no card lookup and uses its own
   * keyword.
   */
  private GatewayRequest<LockOrderReq> buildDayConfirmRegisterReq(long sysAppointmentId,
      DayAppointmentCreateOrderVoReq createOrderVoReq){
    GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();
    LockOrderReq lockOrderReq = new LockOrderReq();
    lockOrderReq.setBeginTime(createOrderVoReq.getStarTime());
    lockOrderReq.setEndTime(createOrderVoReq.getEndTime());
    lockOrderReq.setScheduleCode(createOrderVoReq.getScheduleHisId());
    lockOrderReq.setPatientId(createOrderVoReq.getPatientCardNo());
    lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
    lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
    lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());

    gatewayRequest.setBody(lockOrderReq);
    gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
    gatewayRequest.setChannel(createOrderVoReq.getChannelName());
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("dayConfirmRegister");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));


    return gatewayRequest;
  }
}

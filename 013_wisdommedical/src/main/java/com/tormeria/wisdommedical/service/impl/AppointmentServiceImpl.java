/*
 * Spring service for outpatient appointment booking and same-day registration. It connects the HIS
 * gateway APIs (schedule, appoint, card, outpatient payment), local MyBatis mappers, a Redis
 * cluster, RabbitMQ and a payment platform reached over HTTP. Confirmation data is kept in Redis
 * for two hours, from confirmAppointment until getConfirmAppointment reads it back. Same-day
 * orders are locked in HIS, stored as WAIT_PAY and given a thirty-minute delayed message, while
 * advance bookings are booked in HIS directly and then paid through the platform. After payment,
 * confirmPay and payAppointmentPayToHis move the record on, and payAppointmentPayToHis refunds
 * automatically when HIS rejects the confirmation; cancelAppointment, cancelRegister,
 * withdrawNumber and appointmentRefund undo bookings. Most HIS calls follow one pattern: code "1"
 * means success, a null response or null data is an error, and write paths store the request and
 * response on a business result row around the call.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.MedicalCardApi;
import com.tormeria.his.api.OutpatientPaymentApi;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.appoint.AppointOrderStatusRes;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterRes;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.DayConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.DayRegisterMsg;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.his.pojo.vo.appoint.DayRegisterRes;
import com.tormeria.his.pojo.vo.appoint.LockOrderReq;
import com.tormeria.his.pojo.vo.appoint.PayReq;
import com.tormeria.his.pojo.vo.appoint.ReturnRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ReturnRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.card.QueryCardInfoReqVO;
import com.tormeria.his.pojo.vo.card.QueryCardInfoResVO;
import com.tormeria.his.pojo.vo.outpatient.GetRecipelReq;
import com.tormeria.his.pojo.vo.outpatient.GetRecipelRes;
import com.tormeria.his.pojo.vo.outpatient.items.GetPayRecordsResItems;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.common.enums.AppointOrderPayStatusCodeEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.HISPayChannelEnum;
import com.tormeria.wisdommedical.common.enums.HisPayBusinessTypeEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.dto.UpdateScheduleDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.service.ScheduleService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * description 预约挂号模块 相关接口实现
 **/
@Service
public class AppointmentServiceImpl implements AppointmentService {

  private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

  /**
   * Lifetime in seconds of the Redis entry written by confirmAppointment: 60 * 60 * 2 = 7200, so a
   * confirmation id stops resolving in getConfirmAppointment two hours after it was issued.
   */
  public static final int TWO_HOURS = 60 * 60 * 2;

  /**
   * appointmentType value for same-day registration, used both in the Redis confirmation and in
   * the records that the same-day lock flow builds.
   */
  public static final int CURRENT_DAY_APPOINTMENT = 2;

  /**
   * appointmentType value for booking a later date; confirmAppointment uses it for any admDate
   * that is not today, and buildSuccessAppointmentRecordEntity uses it for every advance booking.
   */
  public static final int NOT_CURRENT_DAY_APPOINTMENT = 1;

  /**
   * whetherToPay flag put into the confirmation when the visit is today; NOT_TOPAY is its
   * counterpart for other dates. Both are strings and travel inside the JSON stored in Redis.
   */
  public static final String YES_TOPAY = "1";

  public static final String NOT_TOPAY = "0";

  /**
   * Success marker written into DayRegisterMsg when HIS is told that the payment went through.
   */
  public static final String SUCCESS = "Y";

  /**
   * isTimeArrange value meaning the schedule is split into time slots; confirmAppointment drops
   * past slots only when the flag equals this value.
   */
  public static final int HAVE_TIME_ARRANGE_FLAG = 1;

  /**
   * Source of every locally generated id: Redis confirmation keys, sysAppointmentId,
   * sysScheduleId, sysTimeArrangeId and the transactionId of each gateway request built here.
   */
  @Autowired
  private SnowflakeIdWorker snowflakeIdWorker;

  /**
   * Holds the serialized ConfirmAppointmentVo between confirmAppointment and
   * getConfirmAppointment, keyed by the generated confirmation id.
   */
  @Autowired
  private JedisCluster jedisCluster;

  @Autowired
  private ScheduleApi scheduleApi;

  @Autowired
  private AppointApi appointApi;

  @Autowired
  private MedicalCardApi cardApi;

  @Autowired
  private AppointmentRecordMapper appointmentRecordMapper;

  @Autowired
  private ScheduleRecordMapper scheduleRecordMapper;

  @Autowired
  private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

  @Autowired
  private HospitalConfigMapper hospitalConfigMapper;

  /**
   * Used only to publish the delayed timeout message for same-day orders in
   * dayAppointmentCreateOrder.
   */
  @Autowired
  private RabbitTemplate rabbitTemplate;

  /**
   * Audit trail for HIS calls: a row is inserted with the request before the call and updated with
   * the response afterwards, so a call that throws still leaves its request stored.
   */
  @Autowired
  private BusinessResultMapper businessResultMapper;

  @Autowired
  private AppointmentPayorderMapper appointmentPayOrderMapper;

  /**
   * Runs the booking-success and cancellation message pushes off the request thread, so a slow
   * push does not delay the response.
   */
  @Autowired
  private TaskExecutor taskExecutor;

  /**
   * Supplies the organ code, merchant code, payment and refund URLs and the appointment service
   * code used in outgoing requests.
   */
  @Autowired
  private ProPropertiesConstant propertiesConstant;

  @Autowired
  private PushService pushService;

  /**
   * Status codes that list and detail views show as WAIT_HIS_CONFIRM, and the only statuses
   * appointmentRefund accepts. Arrays.asList returns a fixed-size list, so it cannot grow at
   * runtime.
   */
  public static final List<Integer> appointmentStatusList = Arrays.asList(4, 15, 16, 17, 18);

  /**
   * Card-centre access used for a user's card list and for per-card details such as card type
   * name, birth date, credential number, patient id and phone.
   */
  @Autowired
  private GetCardInfoUtil getCardInfoUtil;

  @Autowired
  private ScheduleService scheduleService;

  /**
   * Starts WeChat or HIS payments for same-day orders and queries HIS for an order's payment
   * status while polling.
   */
  @Autowired
  private PayUtil payUtil;

  @Autowired
  private OutpatientPaymentApi outpatientPaymentApi;

  /**
   * description     --- 挂号信息确认，结果暂存redis
   *
   * @param confirmAppointmentVo
   * @return 确认记录id
   */
  @Override
  public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo)
      throws ScheduleException {
    // 获取当前就诊日期
    String admDate = confirmAppointmentVo.getAdmDate();
    // The schedule is read live from HIS, not taken from the client; getHisDaySchedule returns an
    // empty list on any HIS failure or when nothing matches the half-day, and that empty list
    // becomes a ScheduleException here.
    List<GetScheduleResItems> getScheduleResItemsList = getHisDaySchedule(confirmAppointmentVo);
    if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
      throw new ScheduleException("实时查询医生排班数据异常,请重试");
    }
    // confirmAppointmentVo 属性赋值
    GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);
    // Only the first item left after the half-day filter is used. The returned VO is a new object
    // holding the caller's fields plus that item's slot list, and it replaces the parameter for
    // the rest of the method.
    confirmAppointmentVo = buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);
    // 判断是否当天并且开启了时间排班
    if (String.valueOf(LocalDate.now()).equals(admDate)
        && confirmAppointmentVo.getIsTimeArrange().equals(HAVE_TIME_ARRANGE_FLAG)) {
      // Past-slot pruning applies only when the visit is today and the schedule is time-split; for
      // any other date every slot is kept.
      List<TimeArrangeItems> timeArrangeItems = confirmAppointmentVo.getTimeArrangeItems();
      if (!CollectionUtils.isEmpty(timeArrangeItems)) {
        // One formatter serves the whole filter; it is local to this call and the stream is
        // sequential, so no two threads ever use it at once.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        confirmAppointmentVo.setTimeArrangeItems(timeArrangeItems.stream().filter(timeArrangeItem -> {
          LocalDateTime localDateTime = LocalDateTime.now();
          // Both sides are reduced to minute precision before comparing. Example: now 10:15, a
          // slot starting 10:00 gives 10:00 > 10:15 false and is dropped, a slot starting 10:30 is
          // kept. A slot starting in the current minute is dropped too, because the test is
          // strictly greater.
          String admDteTimeStr = admDate + " " + timeArrangeItem.getStartTime();
          String nowDateTimeStr = localDateTime
              .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
          try {
            Long admDteTime = sdf.parse(admDteTimeStr).getTime();
            Long nowDateTime = sdf.parse(nowDateTimeStr).getTime();
            return admDteTime > nowDateTime;
          } catch (Exception e) {
            log.error("转换日期异常:" + e);
            return false;
          }
        }).collect(Collectors.toList()));
      }
    }
    // 生成记录id
    String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
    // 判断当天或者预约
    if (String.valueOf(LocalDate.now()).equals(admDate)) {
      // Same-day confirmations are marked payable at once; any other date gets the advance type
      // and no immediate payment.
      confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT);
      confirmAppointmentVo.setWhetherToPay(YES_TOPAY);
    } else {
      confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
      confirmAppointmentVo.setWhetherToPay(NOT_TOPAY);
    }
    // Serialized with fastjson so getConfirmAppointment can parse it back into the same class.
    String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
    jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
    // The TTL is applied in seconds right after the write; the returned id is what the client
    // later hands to getConfirmAppointment and, through the order flow, what ties the confirmation
    // to an order.
    jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
    return confirmAppointmentId;
  }

  /**
   * description 当日挂号创建订单：查询his排班，锁号后入库，并发送延时消息处理超时未支付订单。
   * 非当日号源不支持。
   *
   * @param createOrderVoReq
   * @return
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq)
      throws AppointmentException {
    // 构造his排班查询请求
    GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(createOrderVoReq);
    log.info("当日挂号创建订单 查询号源是否存在 请求his入参："+gatewayRequest);
    GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi
        .getDoctorSchedule(gatewayRequest);
    log.info("当日挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);
    // Every failure of this schedule query (no response, a non-"1" code, null data) is shown to
    // the user as the slot being taken, while the log keeps the real cause.
    if (gatewayResponse == null) {
      log.error("挂号排班查询 getDoctorSchedule -> his请求无响应");
      throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
    }
    if (!"1".equals(gatewayResponse.getCode())) {
      log.error("挂号排班查询 getDoctorSchedule -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(), gatewayResponse.getMsg());
      throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
    }
    if (gatewayResponse.getData() == null) {
      log.error("挂号排班查询 getDoctorSchedule -> his响应实体异常");
      throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
    }
    GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
    // An empty item list gets its own message asking the user to refresh instead of the slot-taken
    // message.
    if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
      log.error("挂号排班查询 getDoctorSchedule -> his无排班信息");
      throw new AppointmentException("排班不存在，请刷新重试");
    }
    List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
    log.info("当日挂号创建订单 查询号源是否存在过滤前医生排班："+scheduleResItemsList);
    //根据午别过滤排班
    scheduleResItemsList =  scheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(createOrderVoReq.getAdmTimeRange())).collect(Collectors.toList());
    log.info("当日挂号创建订单 查询号源是否存在根据午别过滤出该医生排班："+scheduleResItemsList);
    // When no schedule matches the requested half-day the method returns null instead of throwing,
    // so the caller gets no order id and nothing is locked or written.
    if (CollectionUtils.isEmpty(scheduleResItemsList)) {
      log.error("挂号排班查询 getSchedule -> his无排班信息");
      return null;
    }
    // 指定了分时号源时，只保留对应的时间段
    if(null != createOrderVoReq.getTimeArrangeId() && !"".equals(createOrderVoReq.getTimeArrangeId())){
      // When a slot id was requested, ScheduleService builds the slot lists for the items and the
      // first item is then narrowed to the slot whose id matches. If none matches, the full list
      // stays, and buildLockOrderReq later throws because it finds no matching slot either.
      GetScheduleVoReq getScheduleVoReq =new GetScheduleVoReq();
      getScheduleVoReq.setDeptCode(createOrderVoReq.getDeptCode());
      getScheduleVoReq.setChannelName(createOrderVoReq.getChannelName());
      scheduleService.buildScheduleTimeArrangeItems(scheduleResItemsList,getScheduleVoReq);
      for (TimeArrangeItems timeArrangeItems:scheduleResItemsList.get(0).getTimeArrangeItems()) {
        if(createOrderVoReq.getTimeArrangeId().equals(timeArrangeItems.getTimeArrangeId())){
          // Only the first schedule item is narrowed, which matches the later use of item 0 for
          // locking and for the record.
          scheduleResItemsList.get(0).setTimeArrangeItems(Arrays.asList(timeArrangeItems));
        }
      }
    }
    // 查询卡信息
    QueryCardInfoResVO queryCardInfoResVO = getCardInfo(
        createOrderVoReq.getPatientCardNo(), createOrderVoReq.getChannelName());
    // A failed card lookup also returns null before anything is locked in HIS.
    if (null == queryCardInfoResVO) {
      log.error("======his获取患者卡信息失败=====");
      return null;
    }
    GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
    AppointmentRecordEntity appointmentRecordEntity = null;
    // The local order id is generated before locking so the same value can be stored as
    // sysAppointmentId and returned to the caller.
    long sysAppointmentId = snowflakeIdWorker.nextId();
    // The phone stored on the record comes from HIS card data and replaces whatever the client
    // sent.
    createOrderVoReq.setPatientPhone(queryCardInfoResVO.getTelephone());
    // 当日号源进行锁号
    if (LocalDate.now().toString().equals(createOrderVoReq.getAdmDate())) {
      // Locking happens only when admDate equals today's ISO date string from LocalDate.toString
      // (yyyy-MM-dd); any other date reaches the else branch and is rejected, so this method only
      // ever creates same-day orders.
      GatewayRequest<LockOrderReq> dayGatewayRequest = buildLockOrderReq(sysAppointmentId,
          getScheduleResItem, createOrderVoReq);
      log.info("挂号创建订单 锁号 请求his入参："+dayGatewayRequest);
      GatewayResponse<DayConfirmRegisterRes> dayGatewayResponse = appointApi
          .lockOrder(dayGatewayRequest);
      log.info("挂号创建订单 锁号 请求his出参："+dayGatewayResponse);
      if (null == dayGatewayResponse) {
        log.error("挂号 锁号失败 lockOrder -> his请求无响应");
        throw new AppointmentException("挂号失败，请稍后重试！");
      } else if (!"1".equals(dayGatewayResponse.getCode())) {
        log.error("挂号 锁号失败 lockOrder -> his查询失败 err_code:{},mag:{}",
            dayGatewayResponse.getErrCode(),
            dayGatewayResponse.getMsg());
        // Both branches throw with the HIS message, so error code "430" ends the same way as any
        // other failing code.
        if ("430".equals(dayGatewayResponse.getErrCode())){
          throw new AppointmentException(dayGatewayResponse.getMsg());
        }else {
          throw new AppointmentException(dayGatewayResponse.getMsg());
        }
      } else if (null == dayGatewayResponse.getData()) {
        log.error("挂号 锁号失败 lockOrder -> his响应实体异常");
        throw new AppointmentException("挂号失败，请售后重试或去人工窗口进行挂号");
      }
      // The lock response supplies the HIS transaction id and flow number that become
      // appointmentId and appointmentNo; payment, HIS confirmation and lock release later send
      // them back to HIS.
      DayConfirmRegisterRes dayConfirmRegisterRes = dayGatewayResponse
          .getData();
      // 入库
      appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId,
          dayConfirmRegisterRes, getScheduleResItem,
          createOrderVoReq,
          queryCardInfoResVO.getCredNo());
      // The WAIT_PAY record is inserted only after HIS accepted the lock.
      appointmentRecordMapper.insertSelective(appointmentRecordEntity);
      // 操作延时队列
      RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
      rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
      rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
      // The delay is 30 * 60 * 1000 = 1,800,000 ms, thirty minutes, the same span as the
      // 1800-second default expiry shown by the list and detail views when no hospital config is
      // set. The payload holds only the hospital code and sysAppointmentId.
      RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate,
          JSON.toJSONString(rabbitMqDelayedOrderVo), 30 * 60 * 1000L);
    }else {
      throw new AppointmentException("暂时不支持线上提前挂号，请预约当日之外的号源！");
    }
    // Reached only through the locking branch, so appointmentRecordEntity is non-null here.
    return appointmentRecordEntity.getSysAppointmentId();
  }

  /**
   * Builds the WAIT_PAY record for a locked same-day number from three sources: the HIS lock
   * response ids, the chosen schedule item (doctor, department, fees, schedule id) and the client
   * request (patient, card, half-day, slot id). The idCard argument is the HIS credential number
   * and feeds age and sex.
   */
  private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId,
      DayConfirmRegisterRes dayConfirmRegisterRes,
      GetScheduleResItems getScheduleResItem,
      DayAppointmentCreateOrderVoReq createOrderVoReq, String idCard) {
    AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
    appointmentRecordEntity.setAppointmentId(dayConfirmRegisterRes.getTransactionId());
    appointmentRecordEntity.setAppointmentNo(dayConfirmRegisterRes.getFlowNo());
    // When HIS gives no admission location, the department name from the schedule is used as the
    // address.
    if(null != getScheduleResItem.getAdmLocation()){
      appointmentRecordEntity.setAdmAddress(getScheduleResItem.getAdmLocation());
    }else {
      appointmentRecordEntity.setAdmAddress(getScheduleResItem.getLocName());
    }
    appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
    // Byte.valueOf parses the half-day code; a non-numeric or out-of-range value throws
    // NumberFormatException and stops the order.
    appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
    appointmentRecordEntity.setAppointmentTime(new Date());
    appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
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
    appointmentRecordEntity.setPatientId(createOrderVoReq.getPatientId());
    appointmentRecordEntity.setPatientIdCard(idCard);
    appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
    appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPatientPhone());
    appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(idCard));
    appointmentRecordEntity.setPatientSex(
        IdCardUtil.getGenderByIdCard(idCard) == "M" ? 1 : 2);
    // The payable total is registration fee plus diagnosis fee, both HIS strings parsed as
    // BigDecimal; for example "5.00" + "10.00" gives 15.00, stored as the string "15.00" because
    // BigDecimal.toString keeps the scale.
    BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee())
        .add(new BigDecimal(getScheduleResItem.getDiagFee()));
    // 总订单支付价格
    appointmentRecordEntity.setPayAmount(totalFee.toString());
    // regFee holds only the registration part; the diagnosis part appears only inside payAmount.
    appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
    // 服务费为0元
    appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
    appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
    appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
    appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
    appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
    appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
    // sysScheduleId and sysTimeArrangeId are fresh snowflake ids, not HIS values; the HIS slot id
    // is kept separately in hisTimeArrangeId.
    appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
    appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
    appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
    appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
    return appointmentRecordEntity;
  }


  /**
   * Same-day record builder that takes patient identity (card number, patient id, credential
   * number) from card-centre details rather than the request, and writes the literal string "null"
   * as address when HIS has no location. It takes no lock response, so the HIS appointment id and
   * number stay unset.
   */
  private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId,
      GetScheduleResItems getScheduleResItem,
      DayAppointmentCreateOrderVoReq createOrderVoReq, CardDetailsInfoRespVO cardDetail) {
    AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
    appointmentRecordEntity
        .setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation()) ? "null"
            : getScheduleResItem.getAdmLocation());
    appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
    appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
    appointmentRecordEntity.setAppointmentTime(new Date());
    appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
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
    appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
    appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
    appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
    appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
    appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPatientPhone());
    appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
    appointmentRecordEntity.setPatientSex(
        IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()) == "M" ? 1 : 2);
    // Same fee arithmetic as buildLockSourceAppointmentRecordEntity, giving payAmount as
    // registration plus diagnosis fee with its scale kept.
    BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee())
        .add(new BigDecimal(getScheduleResItem.getDiagFee()));
    // 总订单支付价格
    appointmentRecordEntity.setPayAmount(totalFee.toString());
    appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
    // 服务费为0元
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


  /**
   * 检测是否满足预约条件 --只检测当日是否可以预约
   *
   * @param createOrderVoReq
   * @throws AppointmentException
   */
  private void checkPatientAppointmentInfo(DayAppointmentCreateOrderVoReq createOrderVoReq)
      throws AppointmentException {
    // 同一就诊人当日同一科室只能预约一个
    Integer appointmentCount = appointmentRecordMapper
        .selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(),
            createOrderVoReq.getPatientId(), createOrderVoReq.getDeptCode(),
            String.valueOf(LocalDate.now()));
    // Counts are taken for today's date from LocalDate.now, not for admDate: one valid appointment
    // in the same department, or two in total, blocks a new same-day order.
    if (appointmentCount >= 1) {
      throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
    }
    // 当日预约次数不能超过两次
    Integer totalAppointmentCount = appointmentRecordMapper
        .selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(),
            createOrderVoReq.getPatientId(), String.valueOf(LocalDate.now()));
    if (totalAppointmentCount >= 2) {
      throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限");
    }
  }


  /**
   * description 从redis读取挂号确认信息，并按开始时间排序时间段
   *
   * @param confirmAppointmentId
   * @return
   */
  @Override
  public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
    // A missing key, or one that expired after TWO_HOURS, leads to the null return below.
    String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
    ConfirmAppointmentVo confirmAppointmentVo = JSON
        .parseObject(confirmAppointmentVoStr, ConfirmAppointmentVo.class);
    if (null == confirmAppointmentVo) {
      return null;
    }
    List<TimeArrangeItems> timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
    if (!CollectionUtils.isEmpty(timeArrangeItemsList)) {
      // Slots are sorted in place by startTime as a string, which gives time order for zero-padded
      // HH:mm values, e.g. "09:30" before "10:00".
      timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
    }
    confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
    return confirmAppointmentVo;
  }


  /**
   * description 获取待支付订单信息
   *
   * @param sysAppointmentId
   * @return
   */
  @Override
  public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
    // An unknown id yields an empty response object rather than null or an exception, so callers
    // have to check its fields.
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(sysAppointmentId);
    GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
    if (null == appointmentRecordEntity) {
      return getConfirmPayInfoVoRes;
    }
    getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
    // payAccount is filled from payAmount, the fee total computed when the record was built.
    getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
    getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
    getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
    getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
    return getConfirmPayInfoVoRes;
  }

  // 用于当日挂号创建订单，his 排班查询
  private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(
      DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
    // Builds the HIS schedule query for the same-day order flow; channel and channelName both take
    // the client's channel, and keyWord names the calling flow.
    GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
    GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
    // 开始结束日期都是就诊日期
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
   * description  根据用户卡列表获取预约挂号记录
   *
   * @param userId
   * @param hospitalCode
   * @param appCode
   * @param channelCode
   * @return
   */
  @Override
  public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode,
      String appCode, String channelCode)
      throws AppointmentException {
    // The card-centre request combines user, hospital as organ code, app and channel; only records
    // on the user's own cards can be returned.
    UcCardListReqVO reqVo = new UcCardListReqVO();
    reqVo.setUserId(userId);
    reqVo.setOrganCode(hospitalCode);
    reqVo.setAppCode(appCode);
    reqVo.setChannelCode(channelCode);
    //拿到卡列表
    List<String> cardIdList = getCardIdList(reqVo);
    // A user without bound cards gets an empty list without querying the database.
    if (CollectionUtils.isEmpty(cardIdList)) {
      return new ArrayList<>();
    }
    // 根据卡列表查询挂号记录
    List<AppointmentRecordEntity> appointmentRecordEntityList = null;
    // The map asks selectByUserIdAndStatus for PAY and WAIT_PAY records of this user and hospital
    // on the listed cards, from the current date up to DateUtils.getDateAfter(startDate, 7).
    Date startDate = DateUtils.getCurrentDate();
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
    // 排除待支付的当日挂号记录
    appointmentRecordEntityList = appointmentRecordEntityList.stream().filter(
        appointmentRecordEntity -> (appointmentRecordEntity.getAppointmentType()
            != AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue())
            || (!appointmentRecordEntity.getAppointStatus()
            .equals(AppointmentStatusEnum.WAIT_PAY.getValue()))).collect(
        Collectors.toList());
    // The filter above keeps a record unless it is both a day appointment and still WAIT_PAY, so
    // unpaid same-day locks are hidden while paid ones and all advance bookings stay.
    return buildAppointmentRecordVo(appointmentRecordEntityList);
  }

  /**
   * Flattens the user's patients into their card ids. The response data is round-tripped through
   * JSON to turn the untyped payload into UserPatientListRespVO objects; patients without cards
   * and cards with null or empty ids are skipped, and ids are not de-duplicated.
   */
  private List<String> getCardIdList(UcCardListReqVO reqVo) throws AppointmentException {
    ArrayList<String> cardIdList = new ArrayList<>();
    log.error("getCardIdList start-------reqVo:{}",reqVo);
    BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
    List<UserPatientListRespVO> userPatientListRespVOList = JSONObject
        .parseArray(JSONObject.toJSONString(resp.getData()), UserPatientListRespVO.class);
    for (UserPatientListRespVO userPatientListRespVO : userPatientListRespVOList) {
      List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
      if (userCardListRespVOList != null && userCardListRespVOList.size() > 0) {
        for (UserCardListRespVO userCardListRespVO : userCardListRespVOList) {
          if (userCardListRespVO != null && userCardListRespVO.getCardId() != null
              && !"".equals(userCardListRespVO.getCardId())) {
            cardIdList.add(userCardListRespVO.getCardId());
          }
        }
      }
    }
    return cardIdList;
  }

  /**
   * description --- 根据查询条件得到用户挂号记录
   *
   * @param registerationQueryParamsDTO
   * @return
   */
  @Override
  public List<AppointmentRecordVo> getMyRegistrationList(
      RegisterationQueryParamsDTO registerationQueryParamsDTO)
      throws Exception {
    log.info("我的挂号记录  入参："+JSON.toJSONString(registerationQueryParamsDTO));
    String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
    List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper
        .getMyRegistrationList(registerationQueryParamsDTO);
    log.info("我的挂号记录  查询结果："+JSON.toJSONString(appointmentRecordEntityList));
    List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(
        appointmentRecordEntityList);
    // Hospital config is read once and its auto-cancel minutes applied to every record in the
    // list.
    HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper
        .selectByHospitalCode(hospitalCode);
    for (int i = 0; i < appointmentRecordVoList.size(); i++) {
      AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);
      // Expiry comes from the hospital's auto-cancel minutes when set: 15 minutes gives
      // expiredtime 15 * 60 = 900 seconds and expiredendtime createtime + 15 * 60 * 1000 =
      // createtime + 900000 ms. Without config the default is 1800 seconds, so the end time is
      // createtime + 1,800,000 ms.
      if (hospitalConfigEntity != null && hospitalConfigEntity.getAppointAutoCancelMin() != null) {
        Integer expireTime = hospitalConfigEntity.getAppointAutoCancelMin();
        appointmentRecordVo
            .setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60);
        appointmentRecordVo.setExpiredendtime(
            appointmentRecordVo.getCreatetime() + hospitalConfigEntity
                .getAppointAutoCancelMin() * 60 * 1000);
      } else {
        appointmentRecordVo.setExpiredtime(1800L);
        appointmentRecordVo.setExpiredendtime(
            appointmentRecordVo.getCreatetime() + appointmentRecordVo.getExpiredtime() * 1000L);
      }
    }
    log.info("我的挂号记录  返回对象 ："+JSON.toJSONString(appointmentRecordVoList));
    return appointmentRecordVoList;
  }


  /**
   * Converts entities to list items, dropping any record whose payAmount is empty because that
   * string is parsed into regFee below. Each kept record costs one card-centre call for its card
   * type name.
   */
  private List<AppointmentRecordVo> buildAppointmentRecordVo(
      List<AppointmentRecordEntity> appointmentRecordEntityList)
      throws AppointmentException {
    if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
      return new ArrayList<>();
    }
    List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
    for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
      AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList
          .get(i);
      // 跳过没有支付金额的记录
      if (!StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
        AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
        appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
        // 按午别展示时间范围
        if (appointmentRecordEntity.getAdmRange() == AdmTimeRangeEnum.MORNING.getValue().intValue()) {
          appointmentRecordVo.setAdmTimeRange("09:00-12:00");
        }
        if (appointmentRecordEntity.getAdmRange() == AdmTimeRangeEnum.AFTERNOON.getValue().intValue()) {
          appointmentRecordVo.setAdmTimeRange("13:00-17:00");
        }
        if (appointmentRecordEntity.getAdmRange() == AdmTimeRangeEnum.ALL_DAY.getValue().intValue()) {
          appointmentRecordVo.setAdmTimeRange("09:00-17:00");
        }
        if (appointmentRecordEntity.getAdmRange() == AdmTimeRangeEnum.NIGHT.getValue().intValue()) {
          appointmentRecordVo.setAdmTimeRange("18:00-21:00");
        }
        // A stored concrete slot such as "08:00-08:30" replaces the generic half-day window chosen
        // by the checks above (morning, afternoon, all day, night); a half-day code outside those
        // four leaves the window unset unless a slot is stored.
        if (null != appointmentRecordEntity.getAdmTimeRange()) {
          appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        }
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        // 这些状态统一展示为待his确认
        if (appointmentStatusList.contains(appointStatus)) {
          appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        appointmentRecordVo.setAppointStatus(appointStatus);
        appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
        appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
        // The list item's patientIdCard is filled with the card id, not the credential number.
        appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
        appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
        appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
        // regFee shown in the list is the full payAmount, registration plus diagnosis fee, not the
        // entity's regFee column.
        appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        appointmentRecordVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordVo.setCancelType(appointmentRecordEntity.getCancleType());
        // If the distance cannot be computed the default of 0 stays, which also marks the record
        // as same-day (isTheDay 1); any non-zero distance gives 2.
        long daysRemaining = 0L;
        try {
          daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()),
              appointmentRecordEntity.getAdmDate());
        } catch (Exception e) {
          log.error("-------计算距离就诊日失败-------");
        }
        // 就诊日距离
        appointmentRecordVo.setDaysRemaining(daysRemaining);
        appointmentRecordVo.setIsTheDay(0L == daysRemaining ? 1L : 2L);
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
        // Card lookups always use channel "app", whatever channel the record was made through.
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil
            .getCardDetail(cardDetailsInfoReqVO);
        if(cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null){
          appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
        }
        appointmentRecordVoList.add(appointmentRecordVo);
      }
    }
    return appointmentRecordVoList;
  }

  /**
   * description --- 获取单个挂号记录详情
   *
   * @param sysAppointmentId
   * @return
   */
  @Override
  public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId)
      throws AppointmentException {
    log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}", sysAppointmentId);
    // An unknown id throws an AppointmentException with no message.
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(sysAppointmentId);
    if (null == appointmentRecordEntity) {
      log.error("AppointmentServiceImpl.getMyRegistrationDetail->查询结果为空，查询请求参数sysAppointmentId为:{}",
          sysAppointmentId);
      throw new AppointmentException();
    }
    String hospitalCode = appointmentRecordEntity.getHospitalCode();
    CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
    cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
    cardDetailsInfoReqVO.setChannelCode("app");
    AppointmentRecordDetailVo appointmentRecordDetailVo = new AppointmentRecordDetailVo();
    CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
    if(cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null){
      appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
    }
    // Age comes from the card-centre birth date rather than the stored patientAge; without card
    // details it is 0, and a birth date that cannot be parsed fails the whole request.
    Integer age = 0;
    try {
      age = cardDetailsInfoRespVO == null ? 0
          : DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
    } catch (ParseException e) {
      log.error("【获取订单详情】转换年龄出错 :" + e.getMessage());
      throw new AppointmentException("转换年龄出错");
    }
    appointmentRecordDetailVo.setPatientAge(age);
    buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity,
        hospitalCode);
    return appointmentRecordDetailVo;
  }

  /**
   * Copies the entity into the detail view and derives display values: time window, split start
   * and end times, address fallback, payment expiry, remaining days and the folded status.
   */
  private void buildAppointmentRecordDetailVo(
      AppointmentRecordDetailVo appointmentRecordDetailVo,
      AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
    appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
    appointmentRecordDetailVo.setHospitalName(appointmentRecordEntity.getHospitalName());
    appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
    appointmentRecordDetailVo.setPatientSex(appointmentRecordEntity.getPatientSex());
    appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
    appointmentRecordDetailVo.setAdmDate(appointmentRecordEntity.getAdmDate());
    //就诊时间
    appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
    // The stored slot was set just above and is overwritten whenever admRange matches one of the
    // four half-day codes, so in the detail view the generic window wins; in the list view the
    // stored slot wins instead.
    if (appointmentRecordEntity.getAdmRange() == AdmTimeRangeEnum.MORNING.getValue().intValue()) {
      appointmentRecordDetailVo.setAdmTimeRange("09:00-12:00");
    }
    if (appointmentRecordEntity.getAdmRange() == AdmTimeRangeEnum.AFTERNOON.getValue().intValue()) {
      appointmentRecordDetailVo.setAdmTimeRange("13:00-17:00");
    }
    if (appointmentRecordEntity.getAdmRange() == AdmTimeRangeEnum.ALL_DAY.getValue().intValue()) {
      appointmentRecordDetailVo.setAdmTimeRange("09:00-17:00");
    }
    if (appointmentRecordEntity.getAdmRange() == AdmTimeRangeEnum.NIGHT.getValue().intValue()) {
      appointmentRecordDetailVo.setAdmTimeRange("18:00-21:00");
    }
    // 预约挂号支持分时，拆出开始结束时间
    if (appointmentRecordEntity.getAppointmentType() == AppointmentTypeEnums.APPOINTMENT.getValue().intValue()
        && null != appointmentRecordEntity.getAdmTimeRange()
        && appointmentRecordEntity.getAdmTimeRange().length() >= 11) {
      // For advance bookings the stored slot string is split by position: for "08:00-08:30",
      // substring(0,5) gives "08:00" and substring(6,11) gives "08:30"; the length check of at
      // least 11 keeps shorter values from throwing.
      appointmentRecordDetailVo.setAdmStartTime(appointmentRecordEntity.getAdmTimeRange()
          .substring(0, 5));
      appointmentRecordDetailVo.setAdmEndTime(appointmentRecordEntity.getAdmTimeRange()
          .substring(6, 11));
    }

    appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
    appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
    // An empty or missing address becomes the hospital name followed directly by the department
    // name.
    if (null != appointmentRecordEntity.getAdmAddress()
        && !"".equals(appointmentRecordEntity.getAdmAddress())) {
      appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getAdmAddress());
    } else {
      appointmentRecordDetailVo
          .setAdmAddress(
              appointmentRecordEntity.getHospitalName() + appointmentRecordEntity.getDeptName());
    }
    appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
    appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
    appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());

    HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper
        .selectByHospitalCode(hospitalCode);
    // Same expiry rule as the list view; the default branch adds 1,800,000 ms to the entity's
    // createtime, which is the same value already set on the view.
    if (hospitalConfigEntity != null && hospitalConfigEntity.getAppointAutoCancelMin() != null) {
      Integer expireTime = hospitalConfigEntity.getAppointAutoCancelMin();
      appointmentRecordDetailVo
          .setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60);
      appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime()
          + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000);
    } else {
      //缺省默认时间
      appointmentRecordDetailVo.setExpiredtime(1800L);
      appointmentRecordDetailVo
          .setExpiredendtime(appointmentRecordEntity.getCreatetime().getTime() + 1800000L);
    }
    appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
    appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
    appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
    appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
    appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());
    appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
    appointmentRecordDetailVo.setRegFee(appointmentRecordEntity.getRegFee());
    appointmentRecordDetailVo.setServiceFee(appointmentRecordEntity.getServiceFee());
    // totalAmount parses payAmount, so a record shown here must have a numeric payAmount; the list
    // view skips records where it is empty.
    appointmentRecordDetailVo.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));

    appointmentRecordDetailVo
        .setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
    appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
    // 这些状态统一展示为待his确认
    Integer appointStatus = appointmentRecordEntity.getAppointStatus();
    if (appointmentStatusList.contains(appointStatus)) {
      appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
    }
    // If the day distance fails, daysRemaining and isTheDay stay unset in the detail view, whereas
    // the list view falls back to 0 and 1.
    try {
      long daysRemaining = 0L;
      daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()),
          appointmentRecordEntity.getAdmDate());
      appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
      appointmentRecordDetailVo.setIsTheDay(0L == daysRemaining ? 1L : 2L);
    } catch (Exception e) {
      log.error("======计算距诊断日还剩下天数失败=====");
    }
    appointmentRecordDetailVo.setAppointStatus(appointStatus);
    appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
  }


  /**
   * description --- 取消预约
   *
   * @param cancelAppointmentVoReq
   */
  @Override
  public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq)
      throws AppointmentException {
    // The record is loaded by sysAppointmentId and has to exist; HIS is asked to cancel by the HIS
    // appointmentId stored when the booking was made.
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
    GatewayRequest<ReturnRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(
        cancelAppointmentVoReq, appointmentRecordEntity);
    String message = "取消预约 取消预约 cancelAppoint";
    // 构建交易数据
    BusinessResultEntity businessResultEntity = new BusinessResultEntity();
    // The audit row is typed REFUND_WRITE and inserted before the HIS call, so a failed call
    // leaves a row holding only the request.
    businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
    businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue()
        .toString()));
    businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
    businessResultMapper.insertSelective(businessResultEntity);
    // 执行his 取消预约操作
    GatewayResponse<CancelRegisterRes> gatewayResponse = invokeHisCancelLockOrder(gatewayRequest,
        message);
    // invokeHisCancelLockOrder throws unless HIS answered with code "1" and non-null data, so the
    // record is marked cancelled only after HIS confirmed.
    businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
    businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
    businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
    businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
    // 标记
    businessResultEntity.setStatus(new Byte("0"));
    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
    // 更新订单状态 已取消
    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
    // 取消时间记录
    appointmentRecordEntity.setCancleTime(new Date());
    // 取消方式
    appointmentRecordEntity.setCancleType(CancelTypeEnum.CANCEL_APPOINTMENT.getValue());
    appointmentRecordEntity.setCancleReason("用户取消预约");
    appointmentRecordEntity.setRemark("用户主动取消预约");
    appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
    // The selective update writes the non-null fields of the loaded row, here including the new
    // cancel status, time, type, reason, remark and channel.
    appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    // 异步推送取消消息
    taskExecutor.execute(
        () -> pushService.appointmentCancelMsgPush(appointmentRecordEntity));
  }


  /**
   * description  取消挂号
   *
   * @param cancelAppointmentVoReq
   */
  @Override
  public void cancelRegister(CancelAppointmentVoReq cancelAppointmentVoReq)
      throws AppointmentException {
    // Counterpart of cancelAppointment for a locked same-day number: HIS is asked to release the
    // lock by its flow number and transaction id, and the audit row is typed CANCEL_APPOINTMENT.
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
    GatewayRequest<CancelRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(
        cancelAppointmentVoReq, appointmentRecordEntity.getAppointmentId(),
        appointmentRecordEntity.getAppointmentNo());
    String message = "取消挂号 取消挂号 cancelRegister";
    // 构建交易数据
    BusinessResultEntity businessResultEntity = new BusinessResultEntity();
    businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
    businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT
        .getValue()
        .toString()));
    businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
    businessResultMapper.insertSelective(businessResultEntity);
    // 执行his 取消挂号操作
    GatewayResponse<CancelRegisterRes> gatewayResponse = invokeHisCancelRegister(
        gatewayRequest,
        message);
    // invokeHisCancelRegister checks only the response code, so a successful response with null
    // data still lets the cancellation go ahead.
    businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
    businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
    businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
    businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
    // 标记
    businessResultEntity.setStatus(new Byte("0"));
    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
    // 更新订单状态 已取消
    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
    // 取消时间记录
    appointmentRecordEntity.setCancleTime(new Date());
    // 取消方式
    appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
    appointmentRecordEntity.setCancleReason("用户取消");
    appointmentRecordEntity.setRemark("用户主动取消");
    appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
    // Unlike cancelAppointment, no cancellation message is pushed afterwards.
    appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
  }

  /**
   * description 退号并发起退款
   *
   * @param withdrawNumberVoReq
   * @return
   * @throws AppointmentException
   */
  @Override
  public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq)
      throws AppointmentException {
    // Withdrawal runs in a fixed order: validate the record, check that a payment trade exists,
    // ask HIS to return the number, mark both records as awaiting refund confirmation, then
    // request the refund from the payment platform.
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
    if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
      throw new AppointmentException("当前挂号记录查询为空！");
    }
    // Guard order: only PAY records qualify; a same-day visit is refused with its own message;
    // then the date strings are compared lexicographically, which orders correctly when both share
    // the zero-padded yyyy-MM-dd form. compareTo >= 0 means today is on or after admDate and is
    // refused, so only visits on a later day can be withdrawn.
    int appointStatus = appointmentRecordEntity.getAppointStatus();
    if (appointStatus != AppointmentStatusEnum.PAY.getValue()) {
      throw new AppointmentException("当前状态不能退款！");
    } else if (LocalDate.now().toString().equals(appointmentRecordEntity.getAdmDate())) {
      // 如果为当日
      throw new AppointmentException("暂不支持当日号线上退款。请前往线下窗口办理！");
    } else if (DateUtils.dateToSimpleString(DateUtils.getCurrentDate()).compareTo(
        appointmentRecordEntity.getAdmDate()) >= 0) {
      // 已到就诊日，不能退款
      throw new AppointmentException("您已经超过了退款时间限制，当前时间不能退款！");
    }
    // The refund needs the payment platform's deal sequence from the pay order, so without it the
    // flow stops before HIS is contacted.
    AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper
        .selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
    if (payorderEntity == null || payorderEntity.getDealSeq() == null
        || "".equals(payorderEntity.getDealSeq())) {
      throw new AppointmentException("DealSeq为空！");
    }
    // HIS is addressed by the record's admId, which is filled after payment by
    // payAppointmentPayToHis or the polling path, not by the booking's appointmentId.
    GatewayRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(
        appointmentRecordEntity.getAdmId(),
        withdrawNumberVoReq.getChannelCode());
    BusinessResultEntity businessResultEntity = new BusinessResultEntity();
    businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
    businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue()
        .toString()));
    businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
    businessResultMapper.insertSelective(businessResultEntity);
    String message = "退号 withdrawNumber";
    // returnRegister throws on any HIS failure, which leaves the audit row with only its request
    // and both records unchanged.
    GatewayResponse<ReturnRegisterRes> gatewayResponse = returnRegister(gatewayRequest);
    businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
    businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
    businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
    businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
    businessResultEntity.setStatus((byte) 0);
    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
    ReturnRegisterRes returnRegisterRes = gatewayResponse.getData();
    String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
    // A fresh pay-order object carrying only sysAppointmentId and the refund fields is used for
    // every refund-status update in this method.
    AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
    appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
    appointmentPayorderEntity
        .setRefundStatus(
            (byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue()
                .intValue());
    appointmentPayorderEntity
        .setRefundChannelCode(
            (byte) RefundChannelCodeEnum.HIS_REFUND.getValue()
                .intValue());
    appointmentPayorderEntity
        .setRefundBillNo(returnRegisterRes.getHisTradeNo());
    log.info("【退号】成功 -> 修改挂号支付订单状态 ：" + JSON.toJSONString(appointmentPayorderEntity));
    appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
    // 更新订单状态为待退款确认
    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
    // returnAmount records the return fee HIS reports; the platform refund below is computed
    // separately from payAmount.
    appointmentRecordEntity.setReturnAmount(new BigDecimal(returnRegisterRes.getReturnFee()));
    appointmentRecordEntity.setReturnTransationId(returnRegisterRes.getHisTradeNo());
    appointmentRecordEntity.setCancleTime(new Date());
    log.info("【退号】成功 -> 修改挂号订单状态 ：" + JSON.toJSONString(appointmentRecordEntity));
    appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    // 发起退款
    RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
    // Refund request: channel from the client, merchant from config, outTradeNo as the
    // sysAppointmentId used when paying, deal sequence from the pay order, and total and refund
    // both equal to payAmount, i.e. a full refund.
    requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());
    requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
    requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
    requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
    requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
    requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
    log.info("refund method--------> begain");
    BaseResponse<String> baseResponse = this.refund(requestRefundOrderVoReq);
    log.info("refund请求退款返回信息：baseResponse:{}",baseResponse);
    // On a failed platform refund the HIS withdrawal and the WAIT_REFUND_CONFIRM status stay in
    // place; only the pay order moves to APPLICATION_UNKNOWN and the platform response is kept on
    // the audit row.
    if (baseResponse == null || !"1".equals(baseResponse.getCode())) {
      appointmentPayorderEntity.setRefundStatus(
              (byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
      appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
      businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
      businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
      return BaseResponse.error("退款失败，请稍后重试！");
    }
    // Success moves the pay order to REFUNDS_AWAITING_CONFIRMATION, while the appointment record
    // stays WAIT_REFUND_CONFIRM.
    appointmentPayorderEntity.setRefundStatus(
            (byte) RefundStatusEnum.REFUNDS_AWAITING_CONFIRMATION.getValue()
                    .intValue());
    appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
    businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
    return BaseResponse.success();
  }

  /**
   * description --- his退号
   *
   * @param gatewayRequest
   * @return
   * @throws AppointmentException
   */
  private GatewayResponse<ReturnRegisterRes> returnRegister(
      GatewayRequest<ReturnRegisterReq> gatewayRequest)
      throws AppointmentException {
    log.info("【his退号】请求参数："+gatewayRequest);
    // No response, a non-"1" code or null data each throw, using the HIS message where there is
    // one.
    GatewayResponse<ReturnRegisterRes> gatewayResponse = appointApi.returnRegister(gatewayRequest);
    if (gatewayResponse == null) {
      log.error("【his退号】returnRegister -> his请求无响应");
      throw new AppointmentException("退号失败");
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error("【his退号】 returnRegister -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(),
          gatewayResponse.getMsg());
      throw new AppointmentException(gatewayResponse.getMsg());
    } else if (gatewayResponse.getData() == null) {
      log.error("【his退号】 returnRegister -> his响应实体异常");
      throw new AppointmentException(gatewayResponse.getMsg());
    }
    log.info("【his退号】请求成功，返回参数："+gatewayResponse);
    return gatewayResponse;
  }

  /**
   * description  调用支付平台发起退款
   *
   * @param requestRefundOrderVoReq
   * @return
   */
  private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
    String body;
    try {
      // Posts the refund as JSON to the configured refund URL and maps the reply onto
      // BaseResponse; any exception, network or parsing, becomes BaseResponse.error with the
      // exception message, so callers read the code instead of catching.
      body = HttpKit
          .jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
      BaseResponse<String> response = JSONObject
          .toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
      return response;
    } catch (Exception e) {
      log.error("退款请求失败，原因是:{}",e.getMessage());
      return BaseResponse.error(e.getMessage());
    }

  }

  /**
   * description 支付成功后更新订单为待his确认
   *
   * @param sysAppointmentId
   * @return
   * @throws AppointmentException
   */
  @Override
  public BaseResponse confirmPay(String sysAppointmentId,String payChannel)
      throws AppointmentException {
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(sysAppointmentId);
    if (null == appointmentRecordEntity) {
      throw new AppointmentException("订单不存在，sysAppointmentId：" + sysAppointmentId);
    }
    // A repeated notification for an order already in PAY returns success without touching
    // anything. Otherwise the order moves to WAIT_HIS_CONFIRM and its pay order, if one exists,
    // gets orderStatus 1; the HIS confirmation itself is done by payAppointmentPayToHis.
    if (AppointmentStatusEnum.PAY.getValue().intValue() == appointmentRecordEntity.getAppointStatus().intValue()) {
      return BaseResponse.success();
    }
    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
    // 更新支付单
    AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.getBySysAppointmentId(sysAppointmentId);
    if (null != appointmentPayorderEntity) {
      appointmentPayorderEntity.setOrderStatus(Byte.parseByte("1"));
      log.info("【挂号支付成功】-> 修改挂号支付订单状态为支付成功，待确认："+ JSON.toJSONString(appointmentPayorderEntity));
      appointmentPayOrderMapper.updateByPrimaryKeySelective(appointmentPayorderEntity);
    }
    log.info("【挂号支付成功】-> 修改挂号订单状态为支付成功，待his确认："+ JSON.toJSONString(appointmentRecordEntity));
    appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    return BaseResponse.success();
  }


  /**
   * description --- 支付成功后向his确认挂号，失败时自动退款
   *
   * @param appointmentRecordEntity
   * @param responseNotifyRestVo
   * @return
   * @throws AppointmentException
   */
  @Override
  public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity,
      ResponseNotifyRestVo responseNotifyRestVo, AppointmentPayorderEntity payOrderEntity)
      throws AppointmentException {
    // The HIS register confirmation is built from the record and the payment notification, and its
    // request is stored on a PAI_CONFIRM audit row before HIS is called.
    GatewayRequest<DayRegisterReq> gatewayRequest = buildPayRegistrationReq(
        appointmentRecordEntity, responseNotifyRestVo);
    BusinessResultEntity businessResultEntity = new BusinessResultEntity();
    businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
    businessResultEntity
        .setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
    businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
    businessResultMapper.insertSelective(businessResultEntity);
    log.info("预约挂号支付his确认 入参 PayRegistrationReq{}", gatewayRequest.getBody());
    GatewayResponse<DayRegisterRes> gatewayResponse = appointApi.dayRegister(gatewayRequest);
    // A null response is still serialized onto the audit row, so the row shows that HIS returned
    // nothing.
    if (gatewayResponse != null) {
      businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
      businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
      businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
    }
    businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
    // 标记
    businessResultEntity.setStatus(new Byte("0"));
    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
    log.info("预约挂号支付his确认 出参 PayRegistrationRes{}", JSON.toJSONString(gatewayResponse));
    // 构造自动退款请求参数
    RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
    // The refund request is built before the outcome is known so both failure branches can reuse
    // it; it refunds the whole payAmount against the notification's deal trade number.
    requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
    requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
    requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
    requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
    requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
    requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
    log.info("预约挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));
    // No response from HIS: the money is sent back automatically, the record gets
    // LAUNCH_AUTO_REFUND or LAUNCH_AUTO_REFUND_FAIL depending on the platform reply, and the
    // method then throws so the caller sees the failure.
    if (gatewayResponse == null) {
      BaseResponse<String> baseResponse = this.refund(requestRefundOrderVoReq);
      if ("1".equals(baseResponse.getCode())) {
        appointmentRecordEntity
            .setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
        appointmentRecordEntity.setRemark("请求his不通,退款");
      } else {
        // 自动退款失败
        appointmentRecordEntity
            .setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
        appointmentRecordEntity
            .setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
      }
      appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
      log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
      throw new AppointmentException("his请求无响应");
    } else if (!"1".equals(gatewayResponse.getCode())) {
      // A HIS rejection takes the same refund path, keeping the HIS message as the remark before
      // throwing with it.
      BaseResponse<String> baseResponse = this.refund(requestRefundOrderVoReq);
      if ("1".equals(baseResponse.getCode())) {
        appointmentRecordEntity
            .setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
        appointmentRecordEntity.setRemark(gatewayResponse.getMsg());
      } else {
        // 自动退款失败
        appointmentRecordEntity
            .setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
        appointmentRecordEntity
            .setRemark(gatewayResponse.getMsg() + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL
                .getDisplay());
      }
      appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
      log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(), gatewayResponse.getMsg());
      throw new AppointmentException(gatewayResponse.getMsg());
    } else {
      // Success: payment details from the notification and HIS ids (queue number, admission
      // address, admId, receipt id) are written through updatePayAppointmentRecord with status
      // PAY.
      DayRegisterRes payRegistrationRes = gatewayResponse
          .getData();
      // 更新订单支付信息
      UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
      updatePayAppointment
          .setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
      updatePayAppointment.setPayPostId(responseNotifyRestVo.getMchId());
      updatePayAppointment
              .setPayTransationId(responseNotifyRestVo.getTradeNo());
      // payChannel receives the display text of the channel, while payChannelCode below keeps the
      // raw code.
      updatePayAppointment
          .setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
      updatePayAppointment
          .setAppointNo(payRegistrationRes.getNo());
      updatePayAppointment
          .setAdmAdress(payRegistrationRes.getAdmitAddress());
      updatePayAppointment
              .setAdmId(payRegistrationRes.getAppointId());
      updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
      updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
      if (null != payRegistrationRes) {
        updatePayAppointment
                .setReceptId(payRegistrationRes.getReceiptId());
      }
      updatePayAppointment.setPayChannelCode(responseNotifyRestVo.getPayChannel());
      updatePayAppointment.setRemark("支付成功，his预约挂号确认成功");
      this.updatePayAppointmentRecord(updatePayAppointment);
      // The pay order passed in is completed with user, hospital, channel and patient and saved
      // with the non-selective updateByPrimaryKey, so any null field on that object is written as
      // well.
      payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
      payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
      payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
      payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
      payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
      appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
      return appointmentRecordEntity.getSysAppointmentId();
    }
  }

  /**
   * description  调用his取消预约并校验结果
   *
   * @param gatewayRequest
   * @param message
   * @return
   * @throws AppointmentException
   */
  private GatewayResponse<CancelRegisterRes> invokeHisCancelLockOrder(
      GatewayRequest<ReturnRegisterReq> gatewayRequest, String message)
      throws AppointmentException {
    // Calls HIS cancelAppoint and throws on no response, a non-"1" code or null data; message
    // prefixes the log lines so each calling flow can be told apart.
    GatewayResponse<CancelRegisterRes> gatewayResponse = appointApi.cancelAppoint(gatewayRequest);
    if (gatewayResponse == null) {
      log.error(message + "-> his请求无响应");
      throw new AppointmentException("his请求无响应");
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error(message + " -> his取消预约失败 err_code:{},mag:{}", gatewayResponse.getErrCode(),
          gatewayResponse.getMsg());
      throw new AppointmentException(gatewayResponse.getMsg());
    } else if (gatewayResponse.getData() == null) {
      log.error(message + " -> his响应实体异常");
      throw new AppointmentException(gatewayResponse.getMsg());
    }
    return gatewayResponse;
  }

  /**
   * description  调用his取消挂号并校验结果
   *
   * @param gatewayRequest
   * @param message
   * @return
   * @throws AppointmentException
   */
  private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(
      GatewayRequest<CancelRegisterReq> gatewayRequest, String message)
      throws AppointmentException {
    // Same pattern as invokeHisCancelLockOrder for HIS cancelRegister, except that a successful
    // code is enough and the data is not checked.
    GatewayResponse<CancelRegisterRes> gatewayResponse = appointApi.cancelRegister(gatewayRequest);
    if (gatewayResponse == null) {
      log.error(message + "-> his请求无响应");
      throw new AppointmentException("his请求无响应");
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error(message + " -> his取消锁号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(),
          gatewayResponse.getMsg());
      throw new AppointmentException(gatewayResponse.getMsg());
    }
    return gatewayResponse;
  }


  /**
   * description  构建取消预约接口入参
   *
   * @param cancelAppointmentVoReq
   * @param appointmentRecordEntity
   * @return
   */
  private GatewayRequest<ReturnRegisterReq> buildCancelRegisterGatewayReq(
      CancelAppointmentVoReq cancelAppointmentVoReq,
      AppointmentRecordEntity appointmentRecordEntity) {
    // The cancel request carries only the HIS appointmentId; the organ code comes from
    // configuration, not from the record's hospital code.
    GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
    ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
    returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
    gatewayRequest.setBody(returnRegisterReq);
    gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
    gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());

    gatewayRequest.setKeyWord("cancelAppoint");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    return gatewayRequest;
  }


  /**
   * description  构建取消挂号接口入参
   *
   * @param cancelAppointmentVoReq
   * @param appointmentId
   * @param appointmentNo
   * @return
   */
  private GatewayRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(
      CancelAppointmentVoReq cancelAppointmentVoReq, String appointmentId, String appointmentNo) {
    // Overload for releasing a lock: the HIS flow number goes into appointId and the lock's
    // transaction id into the body's transactionId, while the outer gateway transactionId is a
    // fresh snowflake id.
    GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
    CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
    // his 锁号时候返回 --- 挂号流水号
    cancelRegisterReq.setAppointId(appointmentNo);
    // 交易流水号
    cancelRegisterReq.setTransactionId(appointmentId);
    gatewayRequest.setBody(cancelRegisterReq);
    gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
    gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("cancelRegister");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    return gatewayRequest;
  }

  /**
   * description 构建退号接口入参
   *
   * @param appointmentId
   * @param channel
   * @return
   */
  private GatewayRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(String appointmentId,
      String channel) {
    // withdrawNumber passes the record's admId in as appointmentId here.
    GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
    ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
    returnRegisterReq.setAppointId(appointmentId);
    gatewayRequest.setBody(returnRegisterReq);
    gatewayRequest.setChannelName(channel);
    gatewayRequest.setChannel(channel);
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("returnRegisterReq");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    return gatewayRequest;
  }

  /**
   * description 预约挂号创建订单（不支持当日号源）
   *
   * @param createOrderVoReq
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq)
      throws AppointmentException {
    // Advance booking only: a same-day admDate is refused and pointed to offline registration, the
    // reverse of dayAppointmentCreateOrder.
    if (LocalDate.now().toString().equals(createOrderVoReq.getAdmDate())) {
      throw new AppointmentException("当日号源暂不支持预约，请您到线下自助机或窗口完成挂号");
    }
    //生成唯一预约订单Id
    long sysAppointmnetId = snowflakeIdWorker.nextId();
    // The chosen schedule must still be offered by HIS for this half-day; null means it is gone
    // and is reported as taken.
    GetScheduleResItems getScheduleResItems = isHasAppointmentInfo(createOrderVoReq);
    if (null == getScheduleResItems) {
      throw new AppointmentException("此号段已被占用，请重新选用可用号段！");
    }
    // Patient id, phone and credential number for the record come from the card centre by cardId,
    // not from the request.
    CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
    if (null == cardDetail) {
      throw new AppointmentException("卡信息有误，预约失败！");
    }
    // HIS books directly from card number and schedule id; unlike the same-day flow there is no
    // lock, no WAIT_PAY record and no delayed timeout message.
    GatewayRequest<ConfirmRegisterReq> gatewayRequest = buildConfirmRegisterReq(createOrderVoReq);
    // 记录交易数据
    BusinessResultEntity businessResultEntity = new BusinessResultEntity();
    businessResultEntity.setChannelCode(createOrderVoReq.getChannelName());
    businessResultEntity
        .setBusinessType(new Byte(BusinessTypeEnums.APPOINTMENT.getValue().toString()));
    businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
    businessResultMapper.insertSelective(businessResultEntity);
    log.info("预约 请求his入参：gatewayRequest:{}",gatewayRequest);
    GatewayResponse<ConfirmRegisterRes> gatewayResponse = appointApi.appoint(gatewayRequest);
    log.info("预约 请求his出参：ConfirmRegisterRes:{}",
        gatewayResponse == null ? null : gatewayResponse.getData());
    if (gatewayResponse != null) {
      businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
      businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
      businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
    }
    businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
    businessResultEntity.setStatus(new Byte("0"));
    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
    // The audit row is updated before the response is checked, so even rejected bookings leave
    // their HIS response stored.
    if (gatewayResponse == null) {
      log.error("预约 confirmRegister -> his请求无响应");
      throw new AppointmentException("his请求无响应");
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error("预约 confirmRegister -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(),
          gatewayResponse.getMsg());
      throw new AppointmentException(gatewayResponse.getMsg());
    } else if (gatewayResponse.getData() == null) {
      log.error("预约 confirmRegister -> his响应实体异常");
      throw new AppointmentException(gatewayResponse.getMsg());
    }
    ConfirmRegisterRes confirmRegisterRes = gatewayResponse.getData();
    // 构建信息入库
    AppointmentRecordEntity appointmentRecordEntity = buildSuccessAppointmentRecordEntity(
        sysAppointmnetId,
        confirmRegisterRes, createOrderVoReq, getScheduleResItems, cardDetail);
    // The record is stored as APPOINTED only after HIS returned data; the success push then runs
    // asynchronously on the task executor.
    appointmentRecordMapper.insertSelective(appointmentRecordEntity);
    //添加发送用户看病消息提示
    taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    return appointmentRecordEntity.getSysAppointmentId();
  }

  /**
   * description 检测是否满足预约条件 --只检测当日是否可以预约
   *
   * @Param createOrderVoReq
   * @return void
   */
  private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq)
      throws AppointmentException {
    // 同一就诊人当日同一科室只能预约一个
    Integer appointmentCount = appointmentRecordMapper
        .selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode()
            , createOrderVoReq.getPatientId(), createOrderVoReq.getDeptCode(),
            String.valueOf(LocalDate.now()));
    // Same limits as checkPatientAppointmentInfo: counts are taken for today's date rather than
    // admDate, one in the same department or two in total block the booking.
    if (appointmentCount >= 1) {
      throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
    }
    // 当日预约次数不能超过两次
    Integer totalAppointmentCount = appointmentRecordMapper
        .selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(),
            createOrderVoReq.getPatientId(), String.valueOf(LocalDate.now()));
    if (totalAppointmentCount >= 2) {
      throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
    }
  }

  /**
   * description 查询his排班，返回与所选排班id一致的排班，没有时返回null
   *
   * @param appointmentCreateOrderVoReq
   * @return
   */
  private GetScheduleResItems isHasAppointmentInfo(
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
    // Queries HIS for the doctor's schedule on admDate, keeps items of the requested half-day and
    // returns the one whose scheduleId equals scheduleHisId. HIS failures and an empty schedule
    // throw; a schedule that exists but lacks the requested id returns null.
    GatewayRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(
        appointmentCreateOrderVoReq);
    log.info("预约挂号创建订单 查询号源是否存在 请求his出参：" + gatewayRequest);
    GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi
        .getDoctorSchedule(gatewayRequest);
    log.info("预约挂号创建订单 查询号源是否存在 请求his出参：" + gatewayResponse);
    if (gatewayResponse == null) {
      log.error("挂号排班查询 getSchedule -> his请求无响应");
      throw new AppointmentException("his请求无响应");
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(),
          gatewayResponse.getMsg());
      throw new AppointmentException(gatewayResponse.getMsg());
    } else if (gatewayResponse.getData() == null) {
      log.error("挂号排班查询 getSchedule -> his响应实体异常");
      throw new AppointmentException(gatewayResponse.getMsg());
    } else if (gatewayResponse.getData().getItems() == null
        || gatewayResponse.getData().getItems().isEmpty()) {
      log.error("挂号排班查询 getSchedule -> his无排班信息");
      throw new AppointmentException("暂无排班信息");
    }
    GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
    List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
    log.info("预约挂号创建订单 查询号源是否存在过滤前医生排班："+scheduleResItemsList);
    //根据午别过滤排班
    scheduleResItemsList =  scheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(appointmentCreateOrderVoReq.getAdmTimeRange())).collect(Collectors.toList());
    log.info("预约挂号创建订单 查询号源是否存在根据午别过滤出该医生排班："+scheduleResItemsList);
    for (GetScheduleResItems getScheduleResItems : scheduleResItemsList) {
      if (appointmentCreateOrderVoReq.getScheduleHisId()
          .equals(getScheduleResItems.getScheduleId())) {
        return getScheduleResItems;
      }
    }
    return null;
  }

  private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
    GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
    GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
    // 开始结束日期都是就诊日期
    getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
    getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
    // Department and doctor narrow the result, so every returned item belongs to the chosen doctor
    // on that one day.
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
   * description  构建his预约接口入参
   *
   * @param appointmentCreateOrderVoReq
   * @return
   */
  private GatewayRequest<ConfirmRegisterReq> buildConfirmRegisterReq(
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
    GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
    ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();
    // Only card number and HIS schedule id identify the booking; the time slot is not sent to HIS.
    confirmRegisterReq.setCardNo(appointmentCreateOrderVoReq.getPatientCardNo());
    confirmRegisterReq.setRbasId(appointmentCreateOrderVoReq.getScheduleHisId());
    gatewayRequest.setBody(confirmRegisterReq);
    gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
    gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("appointmentCreateOrder");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    return gatewayRequest;
  }

  /**
   * description 构建锁号接口入参
   *
   * @param sysAppointmentId
   * @param getScheduleResItem
   * @param createOrderVoReq
   */
  private GatewayRequest<LockOrderReq> buildLockOrderReq(long sysAppointmentId,
      GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq)
      throws AppointmentException {
    GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();
    LockOrderReq lockOrderReq = new LockOrderReq();
    lockOrderReq.setCardNo(createOrderVoReq.getPatientCardNo());
    lockOrderReq.setScheduleCode(getScheduleResItem.getScheduleId());
    // When the schedule has slots, exactly the slot whose id equals the requested timeArrangeId is
    // locked, with its start and end times in the request; a missing or unmatched id throws.
    // Schedules without slots are locked by schedule code alone.
    if (!CollectionUtils.isEmpty(getScheduleResItem.getTimeArrangeItems())) {
      List<TimeArrangeItems> timeArrangeItems = getScheduleResItem.getTimeArrangeItems().stream()
          .filter(
              timeArrangeItem -> timeArrangeItem.getTimeArrangeId().equals(createOrderVoReq.getTimeArrangeId()))
          .collect(Collectors.toList());
      if (CollectionUtils.isEmpty(timeArrangeItems)) {
        throw new AppointmentException("锁号未找到对应的号源！");
      }
      lockOrderReq.setBeginTime(timeArrangeItems.get(0).getStartTime());
      lockOrderReq.setEndTime(timeArrangeItems.get(0).getEndTime());
    }
    // 交易日期与时间
    lockOrderReq.setTradeDate(DateUtils.getCurrentDate("yyyy-MM-dd"));
    lockOrderReq.setTradeTime(DateUtils.getCurrentDate("HH:mm:ss"));
    gatewayRequest.setBody(lockOrderReq);
    gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
    gatewayRequest.setChannel(createOrderVoReq.getChannelName());
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("lockOrderReq");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    return gatewayRequest;
  }

  /**
   * description 构建预约成功的挂号记录
   *
   * @param sysAppointmentId
   * @param confirmRegisterRes
   * @param createOrderVoReq
   * @param getScheduleResItems
   * @param cardDetailsInfoRespVO
   * @return
   */
  private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId,
      ConfirmRegisterRes confirmRegisterRes,
      AppointmentCreateOrderVoReq createOrderVoReq,
      GetScheduleResItems getScheduleResItems,
      CardDetailsInfoRespVO cardDetailsInfoRespVO) {
    // Builds the APPOINTED record for an advance booking from the HIS booking response
    // (appointment id, number, take address and time, registration fee), the request, the HIS
    // schedule item and card details.
    AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
    // scheduleType receives the half-day code here, whereas the same-day builders store the
    // schedule's own scheduleType.
    appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
    appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
    appointmentRecordEntity.setAdmAddress(confirmRegisterRes.getTakeAddress());
    appointmentRecordEntity.setTakeAddress(confirmRegisterRes.getTakeAddress());
    appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime());
    // The first slot becomes admTimeRange as "start-end", e.g. "08:00" and "08:30" give
    // "08:00-08:30", the 11-character form that buildAppointmentRecordDetailVo splits by position.
    if (!CollectionUtils.isEmpty(getScheduleResItems.getTimeArrangeItems())) {
      TimeArrangeItems timeArrangeItems = getScheduleResItems.getTimeArrangeItems().get(0);
      appointmentRecordEntity.setAdmTimeRange(timeArrangeItems.getStartTime() + "-"+timeArrangeItems.getEndTime());
    }
    appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getNo());
    appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
    // 上午下午全天code
    appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
    appointmentRecordEntity.setAppointmentTime(new Date());
    // 预约挂号
    appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.APPOINTED.getValue());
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
    appointmentRecordEntity.setPatientId(cardDetailsInfoRespVO.getOrganPmi());
    appointmentRecordEntity.setPatientIdCard(cardDetailsInfoRespVO.getCredNo());
    appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
    appointmentRecordEntity.setPatientPhone(cardDetailsInfoRespVO.getTel());
    appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()));
    appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(cardDetailsInfoRespVO.getCredNo())=="M"?1:2);
    // The total goes through doubleValue, so "5.00" + "10.00" is stored as "15.0", not "15.00" as
    // in the same-day builders.
    BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee())
        .add(new BigDecimal(getScheduleResItems.getDiagFee()));
    // 总订单支付价格
    appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
    // regFee comes from the HIS booking response, while serviceFee takes the schedule's diagnosis
    // fee.
    appointmentRecordEntity.setRegFee(new BigDecimal(confirmRegisterRes.getRegFee()));
    // 服务费取诊查费
    appointmentRecordEntity.setServiceFee(new BigDecimal(getScheduleResItems.getDiagFee()));
    appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
    appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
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
   * description  根据 sysAppointmentId 查询挂号记录
   *
   * @param sysAppointmentId
   * @return
   */
  @Override
  public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
    return appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
  }

  /**
   * description 自动取消延迟订单
   *
   * @param updateDelayAppointmentRecordVo
   */
  @Override
  public void autoCancelDelayAppointment(
      UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
    appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
  }


  /**
   * description 更新订单为支付成功状态
   *
   * @param updatePayAppointmentRecordVoReq
   */
  private void updatePayAppointmentRecord(
      UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq) {
    appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
  }


  private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO) {
    appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
  }

  /**
   * description 当日挂号发起支付
   *
   * @param dayAppointmentPayVoReq
   * @return
   */
  @Override
  public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
    // Starts payment for a locked same-day order: reloads the record, asks HIS for the patient
    // number, and builds a registration-type PayReq against the HIS schedule and the lock's
    // appointmentId.
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
    if (null == appointmentRecordEntity) {
      return BaseResponse.error("此状态不能支付,请刷新查看");
    }
    // Card info is looked up by the stored patient card number through the caller's channel; a
    // failed lookup stops payment with an error response.
    QueryCardInfoResVO queryCardInfoResVO = getCardInfo(appointmentRecordEntity.getPatientCardNo(), dayAppointmentPayVoReq.getChannelCode());
    if (null == queryCardInfoResVO) {
      log.error("【挂号支付】====his获取卡信息失败====");
      return BaseResponse.error("his获取患者卡信息失败");
    }
    PayReq payReq = new PayReq();
    payReq.setType(HisPayBusinessTypeEnum.REG.getValue());
    payReq.setScheduleCode(appointmentRecordEntity.getScheduleHisId());
    payReq.setPatientCard(appointmentRecordEntity.getPatientIdCard());
    payReq.setPatientId(queryCardInfoResVO.getPatientNo());
    payReq.setOrgOrderNo(appointmentRecordEntity.getAppointmentId());
    // shouldPay is the payAmount string as stored by the lock-source builder, e.g. "15.00".
    payReq.setShouldPay(appointmentRecordEntity.getPayAmount());
    payReq.setDepartmentId(appointmentRecordEntity.getDeptCode());
    String result = "";
    // 小程序走微信支付，其他渠道走his支付
    if (dayAppointmentPayVoReq.getChannelCode().equals(ChannelEnum.USER_APPLETS.getValue())) {
      // The mini-program channel needs the openId for WeChat; every other channel goes to
      // payUtil.toPay, not to the private toPay of this class.
      payReq.setOpenId(dayAppointmentPayVoReq.getOpenId());
      result = payUtil.weChatPay(payReq, dayAppointmentPayVoReq.getChannelCode());
    } else {
      result = payUtil.toPay(payReq,dayAppointmentPayVoReq.getChannelCode());
    }
    // A null result from either payment path is reported as a HIS payment failure; otherwise the
    // returned string is passed back as the payload.
    if (null == result) {
      return BaseResponse.error("his发起支付失败");
    }
    return BaseResponse.success(result);

  }


  /**
   * description 预约挂号发起支付
   *
   * @param dayAppointmentPayVoReq
   * @return
   */
  @Override
  public BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
    if (null == appointmentRecordEntity) {
      return BaseResponse.error("此状态不能支付,请刷新查看");
    }
    // Builds a platform payment order for an advance booking: actual and total amount both from
    // payAmount, outTradeNo as sysAppointmentId so notifications and refunds match it, and openId
    // as userSign.
    AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
    appointmentPayVoReq
        .setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
    appointmentPayVoReq
        .setMchCode(propertiesConstant.getMchCode());
    appointmentPayVoReq
        .setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
    appointmentPayVoReq
        .setPayChannel(dayAppointmentPayVoReq.getPayChannel());
    appointmentPayVoReq
        .setPayType(dayAppointmentPayVoReq.getPayType());
    appointmentPayVoReq
        .setProductInfo("预约挂号");
    appointmentPayVoReq
        .setServiceCode(propertiesConstant.getAppointmentServiceCode());
    appointmentPayVoReq
        .setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
    appointmentPayVoReq
        .setUserSign(dayAppointmentPayVoReq.getOpenId());
    BaseResponse<String> baseResponse = this.payCreateOrder(appointmentPayVoReq);
    return baseResponse;
  }

  /**
   * 调用his支付接口
   *
   * @param payReq
   * @return
   */
  private String toPay(PayReq payReq,String channelName) {
    // Sends a PayReq to HIS through the gateway, writing a PAI_CONFIRM audit row before and after
    // the call, and returns the response data string, or null when HIS reports no response, a
    // failing code or no data.
    GatewayRequest<PayReq> gatewayRequest = new GatewayRequest<>();
    gatewayRequest.setBody(payReq);
    gatewayRequest.setChannel(channelName);
    gatewayRequest.setChannelName(channelName);
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("PayReq");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

    log.info("【发起支付】请求入参：" + gatewayRequest);

    // 构造记录
    BusinessResultEntity businessResultEntity = new BusinessResultEntity();
    businessResultEntity.setChannelCode(channelName);
    businessResultEntity
        .setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
    businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
    businessResultMapper.insertSelective(businessResultEntity);

    //原生支付
    GatewayResponse<String> gatewayResponse = appointApi.toPay(gatewayRequest);

    // 更新记录
    businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
    businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
    businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
    businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
    businessResultEntity.setStatus(new Byte("0"));
    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

    log.info("【发起支付】请求出参：" + gatewayResponse);

    if (gatewayResponse == null) {
      log.error("【发起支付】comfirmPayNew -> his请求无响应");
      return null;
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error("【发起支付】comfirmPayNew -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(), gatewayResponse.getMsg());
      return null;
    } else if (gatewayResponse.getData() == null) {
      log.error("【发起支付】comfirmPayNew -> his响应实体异常");
      return null;
    }
    return gatewayResponse.getData();
  }

  /**
   * description - 预约挂号 发起支付
   *
   * @return BaseResponse<String>
   */
  private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
    String body;
    try {
      // Posts to the configured pay URL; a failed request or unparseable reply turns into a
      // generic error response instead of an exception.
      body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
      BaseResponse<String> baseResponse = JSONObject
          .toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
      log.info("baseResponse: " + baseResponse);
      return baseResponse;
    } catch (Exception e) {
      log.error("发起支付失败" + e.getMessage());
      return BaseResponse.error("支付失败，请稍后重试！");
    }
  }


  /**
   * description  构建支付后his挂号确认入参
   */
  private GatewayRequest<DayRegisterReq> buildPayRegistrationReq(
      AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
    // Builds the HIS confirmation sent after payment: card, patient, schedule, the stored
    // transaction id and number, the fee, and a respMsg carrying trade number, amount, merchant
    // id, pay time and service code.
    GatewayRequest<DayRegisterReq> gatewayRequest = new GatewayRequest<>();
    DayRegisterReq payRegistrationReq = new DayRegisterReq();
    payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
    payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
    // Only WeChat and Alipay notifications are mapped to HIS channel codes; any other channel
    // leaves payChannel unset.
    if (PayChannelEnum.WECHAT.getValue().equals(responseNotifyRestVo.getPayChannel())) {
      payRegistrationReq.setPayChannel(HISPayChannelEnum.WECHAT.getValue());
    } else if (PayChannelEnum.ALIPAY.getValue().equals(responseNotifyRestVo.getPayChannel())) {
      payRegistrationReq.setPayChannel(HISPayChannelEnum.ALIPAY.getValue());
    }
    payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
    payRegistrationReq.setRbasId(appointmentRecordEntity.getScheduleHisId());
    payRegistrationReq.setTransactionId(appointmentRecordEntity.getAppointmentId());
    payRegistrationReq.setQueueNo(appointmentRecordEntity.getAppointmentNo());
    // regFee and the message's payment both carry the full payAmount.
    payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());
    DayRegisterMsg payRegistrationMsg = new DayRegisterMsg();
    // 支付交易流水号
    payRegistrationMsg.setOrderid(responseNotifyRestVo.getTradeNo());
    payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
    payRegistrationMsg.setSuccess(SUCCESS);
    // 商户号
    payRegistrationMsg.setPosid(responseNotifyRestVo.getMchId());
    payRegistrationMsg
        .setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
    payRegistrationMsg.setBusinessCode(responseNotifyRestVo.getServiceCode());
    payRegistrationReq.setRespMsg(payRegistrationMsg);
    gatewayRequest.setBody(payRegistrationReq);
    // channelName is the display text of the record's channel code, and the organ code is the
    // record's hospital code instead of the configured one used by the other requests.
    gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
    gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
    gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
    gatewayRequest.setKeyWord("PayRegistrationReq");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    return gatewayRequest;
  }


  /**
   * description ---- 更新排班时间段号源
   *
   * @param getScheduleResItems
   */
  private void updateScheduleSourceNo(GetScheduleResItems getScheduleResItems,
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
    // Updates the local detail rows of a schedule's slots by handing the mapper a quoted id list:
    // slots "a" and "b" become 'a','b', a single slot becomes 'a'. The item's slot list is
    // iterated directly, so it must not be null.
    UpdateScheduleDetailDTO updateScheduleDetailDTO = new UpdateScheduleDetailDTO();
    List<String> timeArrangeIdList = new ArrayList<>();
    updateScheduleDetailDTO.setHospitalCode(appointmentCreateOrderVoReq.getHospitalCode());
    updateScheduleDetailDTO.setScheduleId(getScheduleResItems.getScheduleId());
    for (TimeArrangeItems timeArrangeItems : getScheduleResItems.getTimeArrangeItems()) {
      timeArrangeIdList.add(timeArrangeItems.getTimeArrangeId());
    }
    String timeArrangeId = "'" + StringUtils.join(timeArrangeIdList, "','") + "'";
    updateScheduleDetailDTO.setTimeArrangeId(timeArrangeId);
    scheduleDetailRecordMapper.updateByGetScheduleResItems(updateScheduleDetailDTO);
  }


  /**
   * description ----- 更新排班号源
   *
   * @param dayAppointmentCreateOrderVoReq
   */
  private void updateScheduleByDayAppointmentCreateOrderVoReq(
      DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
    scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
  }


  /**
   * 挂号信息确认时构建his排班查询入参
   */
  private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(
      ConfirmAppointmentVo confirmAppointmentVo) {
    GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
    GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
    // 开始结束日期都是就诊日期
    getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
    getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
    getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
    getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());
    gatewayReq.setBody(getScheduleReqVO);
    // The channel is fixed to the user mini-program value whatever channelName the confirmation
    // carries.
    gatewayReq.setChannelName(ChannelEnum.USER_APPLETS.getValue());
    gatewayReq.setChannel(ChannelEnum.USER_APPLETS.getValue());
    gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
    gatewayReq.setKeyWord("confirmAppointmentVo");
    gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    return gatewayReq;
  }

  /**
   * description  挂号确认时实时读取his排班信息
   *
   * @param confirmAppointmentVo
   * @return
   */
  private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
    // Returns an empty list for any HIS failure or empty schedule, never null, so
    // confirmAppointment only has to check for emptiness.
    GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(
        confirmAppointmentVo);
    GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi
        .getDoctorSchedule(gatewayRequest);
    if (gatewayResponse == null) {
      log.error("挂号排班查询 getSchedule -> his请求无响应");
      return new ArrayList<>();
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(),
          gatewayResponse.getMsg());
      return new ArrayList<>();

    } else if (gatewayResponse.getData() == null) {
      log.error("挂号排班查询 getSchedule -> his响应实体异常");
      return new ArrayList<>();
    }
    List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse
        .getData().getItems();
    if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
      log.error("挂号排班查询 getSchedule -> his无排班信息");
      return new ArrayList<>();
    }
    // 组装排班号源
    GetScheduleVoReq getScheduleVoReq = new GetScheduleVoReq();
    // Slot lists are built with the confirmation's department and channel before filtering, so the
    // items that survive the half-day filter already carry their slots.
    getScheduleVoReq.setDeptCode(confirmAppointmentVo.getLocCode());
    getScheduleVoReq.setChannelName(confirmAppointmentVo.getChannelName());
    scheduleService.buildScheduleTimeArrangeItems(getScheduleResItemsList, getScheduleVoReq);
    // Only items whose half-day code equals the requested one remain; with none left the list is
    // empty.
    getScheduleResItemsList = getScheduleResItemsList.stream().filter(
        getScheduleResItems -> getScheduleResItems.getAdmTimeRange()
            .equals(confirmAppointmentVo.getAdmTimeRange())).collect(
        Collectors.toList());
    return getScheduleResItemsList;
  }


  /**
   * description ---- 构造confirmAppointmentVo，时间段取自his排班数据
   *
   * @param getScheduleResItems
   * @param confirmAppointVo
   * @return
   */
  private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems,
      ConfirmAppointmentVo confirmAppointVo) {
    // Display fields, fees and the schedule id are copied from the incoming confirmation; only the
    // slot list comes from HIS, replaced by an empty list when HIS has none so later code can
    // iterate it without a null check.
    ConfirmAppointmentVo confirmAppointmentVo = new ConfirmAppointmentVo();
    confirmAppointmentVo.setDoctorHeadPortrait(confirmAppointVo.getDoctorHeadPortrait());
    confirmAppointmentVo.setAdmDate(confirmAppointVo.getAdmDate());
    confirmAppointmentVo.setAdmTimeRange(confirmAppointVo.getAdmTimeRange());
    confirmAppointmentVo.setDocCode(confirmAppointVo.getDocCode());
    confirmAppointmentVo.setDocName(confirmAppointVo.getDocName());
    confirmAppointmentVo.setHospitalName(confirmAppointVo.getHospitalName());
    confirmAppointmentVo.setIsAppend(confirmAppointVo.getIsAppend());
    confirmAppointmentVo.setIsTimeArrange(confirmAppointVo.getIsTimeArrange());
    confirmAppointmentVo.setLocCode(confirmAppointVo.getLocCode());
    confirmAppointmentVo.setLocName(confirmAppointVo.getLocName());
    confirmAppointmentVo.setRegFee(confirmAppointVo.getRegFee());
    confirmAppointmentVo.setDiagFee(confirmAppointVo.getDiagFee());
    confirmAppointmentVo.setTotalFee(confirmAppointVo.getTotalFee());
    confirmAppointmentVo.setRegTitleCode(confirmAppointVo.getRegTitleCode());
    confirmAppointmentVo.setRegTitleName(confirmAppointVo.getRegTitleName());
    confirmAppointmentVo.setScheduleHisId(confirmAppointVo.getScheduleHisId());
    confirmAppointmentVo.setScheduleLevelName(confirmAppointVo.getScheduleLevelName());
    List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
    if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
      timeArrangeItemsList = new ArrayList<>();
    }
    confirmAppointmentVo
        .setTimeArrangeItems(timeArrangeItemsList);
    return confirmAppointmentVo;
  }

  /**
   * description  已支付订单申请退款
   *
   * @param sysAppointmentId
   * @return
   */
  @Override
  public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
    // Administrative full refund: allowed only when both the record and its pay order exist and
    // the record's status is in appointmentStatusList; anything else gets the same error.
    AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
        .selectBySysAppointId(sysAppointmentId);
    AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(
        sysAppointmentId);
    if (null != appointmentPayorderEntity && null != appointmentRecordEntity) {
      if (!appointmentStatusList.contains(appointmentRecordEntity.getAppointStatus())) {
        return BaseResponse.error("当前状态不能退款！");
      }
      Integer appointmentType = appointmentRecordEntity.getAppointmentType();
      // 构造退款请求参数
      RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
      requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
      requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
      requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
      requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());
      requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
      requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
      // No HIS call is made; the refund goes straight to the payment platform, and on success the
      // record is saved with updateByPrimaryKey as ADMIN_LAUNCH_REFUND_SUCCESS while the pay order
      // is left as it is.
      BaseResponse<String> baseResponse = this.refund(requestRefundOrderVoReq);
      if ("1".equals(baseResponse.getCode())) {
        // 更新对应订单状态
        appointmentRecordEntity
            .setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
        appointmentRecordEntity
            .setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
        appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
      } else {
        return BaseResponse.error("发起退款失败");
      }
      return BaseResponse.success("发起退款成功");
    } else {
      return BaseResponse.error("当前状态不能退款！");
    }
  }


  /**
   * description 获取his就诊卡信息
   *
   * @param cardNo
   * @param channelName
   * @return
   */
  private QueryCardInfoResVO getCardInfo(String cardNo, String channelName) {
    GatewayRequest<QueryCardInfoReqVO> gatewayRequest = new GatewayRequest<>();
    QueryCardInfoReqVO queryCardInfoReqVO = new QueryCardInfoReqVO();
    // The same value fills both cardNo and credNo of the query.
    queryCardInfoReqVO.setCardNo(cardNo);
    queryCardInfoReqVO.setCredNo(cardNo);
    gatewayRequest.setBody(queryCardInfoReqVO);
    gatewayRequest.setChannel(channelName);
    gatewayRequest.setChannelName(channelName);
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("QueryCardInfoReqVO");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    log.info("【查询就诊卡信息】请求his入参：" + gatewayRequest);
    GatewayResponse<QueryCardInfoResVO> gatewayResponse = cardApi
        .queryCardInfo(gatewayRequest);
    log.info("【查询就诊卡信息】请求his出参：" + gatewayResponse);
    // Every failure returns null, which dayAppointmentCreateOrder and dayAppointmentPay treat as a
    // failed card lookup.
    if (gatewayResponse == null) {
      log.error("【查询就诊卡信息】queryCardInfo -> his请求无响应");
      return null;
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error("【查询就诊卡信息】 queryCardInfo -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(),
          gatewayResponse.getMsg());
      return null;
    } else if (gatewayResponse.getData() == null) {
      log.error("【查询就诊卡信息】 queryCardInfo -> his响应实体异常");
      return null;
    }
    QueryCardInfoResVO queryCardInfoResVO = gatewayResponse.getData();
    return queryCardInfoResVO;
  }

  /**
   * 获取就诊人基本信息
   *
   * @param cardId
   * @return
   */
  private CardDetailsInfoRespVO getCardDetail(String cardId) {
    // Card-centre detail lookup with channel fixed to "app"; a null result makes
    // appointmentCreateOrder throw.
    CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
    cardDetailsInfoReqVO.setCardId(cardId);
    cardDetailsInfoReqVO.setChannelCode("app");
    CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
    return respVO;
  }

  //轮询查询支付状态并更新
  private void updatePayStatusByPollQuery(AppointmentRecordEntity appointmentRecordEntity) {
    // Poll budget: 600 queries spaced 500 ms apart after a 2 s initial wait, so up to about 2 +
    // 600 * 0.5 = 302 seconds plus the time each query takes.
    int times = 6 * 100;
    boolean isPayed = false;
    AppointOrderStatusRes appointOrderStatusRes = null;
    try {
      Thread.sleep(2000);
      while (times > 0) {
        appointOrderStatusRes =
            payUtil.orderStatusQuery(
                appointmentRecordEntity.getAppointmentId(),
                appointmentRecordEntity.getChannelCode());
        // Polling stops as soon as HIS reports PAY_COMPLETED for the order's appointmentId; a null
        // status just counts as another attempt.
        if (null != appointOrderStatusRes && AppointOrderPayStatusCodeEnum.PAY_COMPLETED.getValue()
            .equals(appointOrderStatusRes.getTradePayCode())) {
          isPayed = true;
          log.info("================挂号支付订单状态查询成功==============");
          break;
        }
        times--;
        Thread.sleep(500);
      }
    } catch (InterruptedException e) {
      // An interruption ends polling; unless payment was already seen, nothing is updated.
      e.printStackTrace();
    }

    //更新数据操作
    if (isPayed) {
      // 更新对应订单状态
      appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
      // Pay time is stored as trade date and trade time joined by a single space.
      appointmentRecordEntity.setPayAccdate(
          appointOrderStatusRes.getTradeDate() + " " + appointOrderStatusRes.getTradeTime());
      appointmentRecordEntity
          .setPayTransationId(appointOrderStatusRes.getTradeNo());

      // 获取admId等信息
      GetRecipelReq getRecipelReq = new GetRecipelReq();
      getRecipelReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
      getRecipelReq.setTransactionId(appointmentRecordEntity.getAppointmentId());
      // admId and receipt id come from the HIS paid-records query; if it fails they stay unset,
      // yet the PAY status and payment fields are still saved.
      GetPayRecordsResItems getPayRecordsResItems = getCompletedPayInfo(getRecipelReq);
      if (null == getPayRecordsResItems) {
        log.error("【his查询已缴费记录4905】查询失败，交易订单号：" + appointmentRecordEntity.getAppointmentId());
      } else {
        appointmentRecordEntity
                .setAdmId
                        (getPayRecordsResItems.getAdmId());
        appointmentRecordEntity
                .setReceptId(getPayRecordsResItems.getReceiptId());
      }
      appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
      // 更新支付单状态
      AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper
          .getBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
      if (null != appointmentPayorderEntity) {
        // The pay order gets orderStatus 3 here, whereas confirmPay sets 1.
        appointmentPayorderEntity.setOrderStatus(Byte.parseByte("3"));
        appointmentPayOrderMapper.updateByPrimaryKeySelective(appointmentPayorderEntity);
      }
    }
  }


  /**
   * 【his查询已缴费记录4905】
   *
   * @param getRecipelReq
   * @return
   */
  private GetPayRecordsResItems getCompletedPayInfo(GetRecipelReq getRecipelReq) {

    // Queries HIS paid records for the card and transaction id through the MANAGER channel and
    // returns only the first item; every failure or empty result returns null.
    GatewayRequest<GetRecipelReq> gatewayRequest = new GatewayRequest<>();
    gatewayRequest.setBody(getRecipelReq);
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
    gatewayRequest.setKeyWord("GetRecipelReq");
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setChannel(ChannelEnum.MANAGER.getValue());
    gatewayRequest.setChannelName(ChannelEnum.MANAGER.getValue());

    log.info("【his查询已缴费记录4905】请求参数：" + gatewayRequest);
    GatewayResponse<GetRecipelRes> gatewayResponse =
        outpatientPaymentApi.getCompletedPayInfo(gatewayRequest);
    log.info("【his查询已缴费记录4905】返回参数：" + gatewayResponse);
    if (gatewayResponse == null) {
      log.error("【his查询已缴费记录4905】getCompletedPayInfo -> his请求无响应");
      return null;
    } else if (!"1".equals(gatewayResponse.getCode())) {
      log.error(
          "【his查询已缴费记录4905】 getCompletedPayInfo -> his查询失败 err_code:{},mag:{}",
          gatewayResponse.getErrCode(),
          gatewayResponse.getMsg());
      return null;
    } else if (gatewayResponse.getData() == null) {
      log.error("【his查询已缴费记录4905】 getCompletedPayInfo -> his响应实体异常");
      return null;
    } else if (CollectionUtils.isEmpty(gatewayResponse.getData().getItems())) {
      log.error("【his查询已缴费记录4905】 getCompletedPayInfo -> his查询数据为空");
      return null;
    }
    List<GetPayRecordsResItems> payRecordsResItems = gatewayResponse.getData().getItems();

    return payRecordsResItems.get(0);
  }
}

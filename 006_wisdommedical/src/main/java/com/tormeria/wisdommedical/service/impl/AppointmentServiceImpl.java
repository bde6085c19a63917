/*
 * Registers hospital appointments by calling the HIS system and keeping a local appointment record
 * for each one. There are two calling styles: appointmentClient sends FrontRequest objects, and
 * GateWayCommonUtil.requestHis sends GatewayRequest objects. In both styles a response code of "1"
 * counts as success, except nucleic booking, which only refuses "0". Creation flows call HIS first
 * and insert the record through AppointmentRecordMapper afterwards, so a failed HIS call leaves no
 * local row. The exception is nucleicAcidAppointmentRes, which inserts before its admission
 * lookup. Payment and refund requests are signed with the merchant configuration's key and posted
 * to configured endpoints. For cancel, return and pay-confirm calls, a business result row is
 * inserted before the HIS call and updated after it.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.IdcardUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.his.model.appoint.DayRegisterReq;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;
import cn.hutool.core.date.DateUtil;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.model.appoint.LockOrderReq;
import com.tormeria.his.model.appoint.LockOrderRes;
import com.tormeria.his.model.base.GatewayRequest;
import com.tormeria.his.model.base.GatewayResponse;
import com.tormeria.his.model.outpatient.PayItemReq;
import com.tormeria.his.model.outpatient.PayItemRes;
import com.tormeria.his.model.outpatient.datas.PayItemResDatas;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.his.model.schedule.GetScheduleReqVO;
import com.tormeria.his.model.schedule.GetScheduleResVO;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.tormeria.his.model.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.his.model.appoint.ConfirmRegisterReq;
import com.tormeria.his.model.appoint.ConfirmRegisterRes;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.TimeArrangeIdTypeEnum;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentReq;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentRes;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import cn.hutool.core.util.StrUtil;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.GetAppointRecords;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/**
 * Creates same-day nucleic-test orders by chaining HIS gateway calls, then persists the order and
 * schedules a delayed message for it.
 *
 * Handles returning, cancelling and pay-confirming appointments against HIS through the gateway.
 * The HIS request and response for returns and pay confirmation are also stored as business result
 * rows.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {
    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);
    /**
     * Thirty minutes expressed in seconds (30 * 60 = 1800), kept next to TWO_HOURS as a cache
     * lifetime in seconds.
     */
    public static final int HAF_HOURS = 30 * 60;
    /**
     * Two hours in seconds (60 * 60 * 2 = 7200); confirmAppointment uses it as the Redis lifetime
     * of the cached confirmation snapshot.
     */
    public static final int TWO_HOURS = 60 * 60 * 2;
    /**
     * 当日挂号
     */
    public static final int CURRENT_DAY_APPOINTMENT = 2;
    /**
     * 不是当日挂号
     */
    public static final int NOT_CURRENT_DAY_APPOINTMENT = 1;
    public static final String YES_TOPAY = "1";
    public static final String NOT_TOPAY = "0";
    public static final String SUCCESS = "Y";
    public static final int HAVE_TIME_ARRANGE_FLAG = 1;
    public static final String HIS_MORNING = "0";
    public static final String HIS_AFTERNOON ="1";
    @Autowired
    private PayUtil payUtil;

    /**
     * Source of every generated identifier here: sysAppointmentId values, HIS transaction ids,
     * confirmation cache keys and the first argument of each requestHis call all come from
     * nextId().
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    /**
     * Shared Redis cluster. It holds three kinds of keys: confirmation snapshots keyed by a
     * snowflake id, prepay ids keyed by sysAppointmentId, and auth codes keyed by sysAppointmentId
     * plus "_authCode".
     */
    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;

    /**
     * Passed to RabbitMqUtils by nucleicAppointmentCreateOrder to send the delayed order message
     * after the record is stored.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Holds one row per HIS exchange for cancel, return and pay confirmation. The row is inserted
     * with the request before the call and updated by primary key with the response afterwards.
     */
    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;


    /**
     * Runs the channel push notifications and the prepay-id caching on another thread, so their
     * failures do not reach the caller's response.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Supplies the organ code, merchant code, business system sequences and the pay, refund and
     * notify URLs used to build gateway and payment requests.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private PushService pushService;

    /**
     * 表示挂号状态的
     * Appointment statuses that buildAppointmentRecordVo reports as WAIT_HIS_CONFIRM.
     */
    /*******等待HIS确认**************************************************************************************/
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    /**
     * Card service client: getCardDetail resolves one card id to patient identity data, and
     * getUserCardList lists a user's patients with their cards.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Client for the FrontRequest/FrontResponse style HIS calls: dayRegister, confirmRegister,
     * cancelOrder and nucleicAcidAppointmentRes.
     */
    @Autowired
    private AppointmentClient appointmentClient;

    /**
     * Resolves a hospital id (or organ id) to the hospital area code that HIS registration and
     * cancel requests carry.
     */
    @Autowired
    private CacheService cacheService;

    /**
     * Queries HIS live for the doctor's schedule on admDate and takes the first item that matches
     * the doctor and time range. It copies that item's fees and time slots into a new view object
     * and marks the object as same-day (2) or later-day (1). The object is cached as JSON in Redis
     * under a new snowflake id for TWO_HOURS. The returned id is the key that
     * getConfirmAppointment later reads back.
     */
    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {

        /* 根据 入参时间判断预约场景 */
        String admDate = confirmAppointmentVo.getAdmDate();

        /*实时查询排班的记录*/
        List<GetScheduleResItems> getScheduleResItemsList = getHisDaySchedule(confirmAppointmentVo);
        // getHisDaySchedule returns an empty list for every gateway failure (null response, code
        // other than "1", null data, no items) and also when no item matches the doctor and time
        // range, so all these cases end in this one exception.
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }
        // When several schedule items match, only the first one supplies the fees and time
        // arrangement items that are cached.
        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);
        // buildConfirmAppointmentVo returns a new object. admDate was read from the caller's
        // object before this reassignment, and the new object copies the same admDate, so the
        // same-day test below still uses the requested date.
        confirmAppointmentVo = buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        // 区分当日挂号与周挂号
        if (String.valueOf(LocalDate.now()).equals(admDate)) {
            // String.valueOf(LocalDate.now()) gives ISO yyyy-MM-dd. An admDate in that form that
            // equals today gives type 2; any other string, including today's date in another
            // format, gives type 1.
            confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT); // 2
        } else {
            confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        }
        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        // The key is the snowflake id string and the value is the full snapshot JSON. The expire
        // call that follows gives the key a lifetime of 7200 seconds.
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
        return confirmAppointmentId;
    }
    /**
     * Creates a same-day registration. It checks the card, applies the department age and gender
     * rules, and builds the local record (status PAY) before calling HIS dayRegister. The record
     * is inserted only after HIS returns code "1" with a non-null appointId, so any failure before
     * that leaves nothing stored. The HIS receipt id, appointment id and number replace the
     * placeholder values the builder took from scheduleHisId. The method returns the locally
     * generated sysAppointmentId.
     */
    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        log.info("当日挂号创建订单 入参{}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // The same card lookup runs again inside the record builder; this earlier check refuses
        // the order before any HIS call when the card service returns null.
        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }
        // The department rules run only for numbers that Hutool's IdcardUtil accepts as valid
        // resident ID numbers; any other document number skips them.
        if (IdcardUtil.isValidCard(createOrderVoReq.getIdNo())) {
            registrationRules(createOrderVoReq.getIdNo(), createOrderVoReq.getDeptCode());
        }
        // This snowflake value becomes sysAppointmentId, the key that payment, detail, cancel and
        // return flows later pass to selectBySysAppointId.
        long sysAppointmentId = snowflakeIdWorker.nextId();
        // 生成本地的挂号记录信息
        AppointmentRecordEntity appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, null, null, createOrderVoReq);
        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        // 创建请求his接口所需的一些参数信息 dayRegisterReq dayRegisterReqFrontRequest
        FrontRequest<DayRegisterReq> dayRegisterReqFrontRequest = bulidDayRegisterReq(createOrderVoReq, null);
        log.info("请求当日挂号接口入参->{}", JSON.toJSONString(dayRegisterReqFrontRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<DayRegisterRes> dayRegisterResFrontResponse = appointmentClient.dayRegister(dayRegisterReqFrontRequest);
        log.info("请求当日挂号接口出参->{}", JSON.toJSONString(dayRegisterResFrontResponse, SerializerFeature.WriteMapNullValue));
        // Any code other than "1", including null, is a failure. Nothing has been inserted yet, so
        // the thrown exception leaves no local record.
        if (!"1".equals(dayRegisterResFrontResponse.getCode())) {
            log.error("当日挂号失败");
            throw new AppointmentException("当日挂号失败" + dayRegisterResFrontResponse.getMessage());
        }

        // appointId is required because it becomes the record's appointmentId, which the later
        // cancel request sends to HIS as appointId.
        if(null == dayRegisterResFrontResponse.getBody().getAppointId()){
            log.error("当日挂号失败 his没有返回唯一发票");
            throw new AppointmentException("当日挂号失败" + dayRegisterResFrontResponse.getMessage());
        }

        // These values replace the appointmentId and appointmentNo that
        // buildLockSourceAppointmentRecordEntity had set from scheduleHisId.
        appointmentRecordEntity.setReceptId(dayRegisterResFrontResponse.getBody().getReceiptId());
        appointmentRecordEntity.setAppointmentId(dayRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setAppointmentNo(dayRegisterResFrontResponse.getBody().getNo());
        // Selective insert of the record built above, with status PAY and the HIS identifiers.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);

        // The push runs only for channel names containing "ALIPAY". It is queued after the insert,
        // and its outcome does not change the returned id.
        if(createOrderVoReq.getChannelName().contains("ALIPAY")){
            taskExecutor.execute(()->{
                try {
                    // Exceptions inside the task are caught and logged, so a push failure never
                    // reaches the request thread.
                    pushService.alipayAppointmentSuccessMsgPush(String.valueOf(sysAppointmentId),"1",createOrderVoReq.getAuthCode());
                } catch (Exception e) {
                    log.error("推送失败",e);
                }
            });
        }
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * Rejects two department groups. Pediatric codes 200701 and 200706 are refused above age 18,
     * and gynecology code 800501 is refused for gender "1". For example, age 19 at 200706 throws,
     * while age 18 passes because the test is strictly greater than 18.
     */
    private void registrationRules(String idNo, String deptCode) throws AppointmentException {
        log.info("registrationRules 入参 idNo - >{}, deptCode - > {}", idNo, deptCode);
        // Hutool's getGenderByIdCard returns 1 for male and 0 for female; Convert.toStr turns that
        // into "1" or "0" for the string comparison below.
        final String gender = Convert.toStr(IdcardUtil.getGenderByIdCard(idNo));
        final int age = IdcardUtil.getAgeByIdCard(idNo);
        // 儿科号
        final String[] pediatricClinic = {"200701", "200706"};
        // Age is computed from the birth date in the ID number relative to today, so the same
        // number can pass one day and fail after a birthday.
        if (Arrays.asList(pediatricClinic).contains(deptCode) && age > 18) {
            throw new AppointmentException("儿科门诊，只允许18周岁及以下挂号");
        }
        // 妇科号
        final String[] gynecology = {"800501"};
        // Only gender "1" is refused here, so a female number ("0") passes.
        if (Arrays.asList(gynecology).contains(deptCode) && "1".equals(gender)) {
            throw new AppointmentException("妇科门诊，只允许女性挂号");
        }
    }

    /**
     * 创建当日挂号请求参数体
     */
    private FrontRequest<DayRegisterReq> bulidDayRegisterReq(DayAppointmentCreateOrderVoReq createOrderVoReq,
                                                             FrontResponse<PayRegistrationRes> payRegistrationResFrontResponse) {
        // Maps same-day order fields onto DayRegisterReq. The patient card number is used as both
        // cardNo and patientId, and the hospital area code is looked up per call.
        FrontRequest<DayRegisterReq> frontRequest = new FrontRequest<>();
        DayRegisterReq dayRegisterReq = new DayRegisterReq();

        dayRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        dayRegisterReq.setRegFee(createOrderVoReq.getRegFee());
        dayRegisterReq.setPayChannel(createOrderVoReq.getChannelName());
        dayRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setTimeFlag(createOrderVoReq.getEndTime());
        dayRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        dayRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        // patientId gets the same value as cardNo because the request carries no separate HIS
        // patient id here.
        dayRegisterReq.setPatientId(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        dayRegisterReq.setRegDate(createOrderVoReq.getAdmDate());
        dayRegisterReq.setMedicalFee(createOrderVoReq.getDiagFee());
        // cacheService resolves the hospitalId from the request into the area code HIS expects.
        String hospAreaCode = cacheService.getHospAreaCode(createOrderVoReq.getHospitalId());
        dayRegisterReq.setHospAreaCode(hospAreaCode);
        // Each HIS request gets its own transaction id, separate from the sysAppointmentId stored
        // on the record.
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(dayRegisterReq);
        return frontRequest;
    }

    /**
     * 组装挂号缴费请求参数体
     */
    private FrontRequest<PayRegistrationReq> buildPayRegistrationReq(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Overload that builds a pay-registration request from the same-day order input. The
        // record-based overload further down is the one payAppointmentPayToHis uses.
        FrontRequest<PayRegistrationReq> frontRequest = new FrontRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setPatientId(createOrderVoReq.getDocCode());
        payRegistrationReq.setCardNo(createOrderVoReq.getPatientCardNo());
        payRegistrationReq.setAppointId(createOrderVoReq.getDeptCode());
        payRegistrationReq.setScheduleId(createOrderVoReq.getHl());
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(payRegistrationReq);
        return frontRequest;
    }

    /**
     * 组装排班信息
     */
    private GetScheduleResItems builGetScheduleResItems(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds a schedule item view from the order input rather than from HIS data, with fees
        // and titles copied across.
        GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
        getScheduleResItems.setLocName(createOrderVoReq.getDeptName()); // 科室
        getScheduleResItems.setScheduleId(createOrderVoReq.getScheduleHisId()); // 唯一标识
        // The admission date and start time are joined with no separator, so an admDate "D" and
        // starTime "T" give "DT".
        getScheduleResItems.setAdmDate(createOrderVoReq.getAdmDate() + createOrderVoReq.getStarTime());
        getScheduleResItems.setDocCode(createOrderVoReq.getDocCode());
        getScheduleResItems.setDocName(createOrderVoReq.getDocName());
        getScheduleResItems.setRegFee(createOrderVoReq.getRegFee());// 挂号费
        getScheduleResItems.setDiagFee(createOrderVoReq.getDiagFee());// 诊疗费
        getScheduleResItems.setRegTitleName(createOrderVoReq.getRegTitleName()); // 职称
        getScheduleResItems.setScheduleLevelName(createOrderVoReq.getScheduleLevelName()); // 排班级别
        return getScheduleResItems;
    }

    /**
     * Creates a same-day nucleic-test order through a chain of gateway calls: a schedule lookup, a
     * slot lock, a registration pay, an outpatient admission list and a payment detail query. Each
     * step throws AppointmentException on failure before anything is stored. The record is
     * inserted only after a payment detail entry is found, carrying the HIS admission id and
     * amount. A delayed RabbitMQ message then carries the new row's database id.
     */
    @Override
    public String nucleicAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException, OutpatientPaymentException, ParseException {
        //获取管理平台的患者姓名、身份证号

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }

        // The schedule query covers a single day, with begin and end both set to admDate, for the
        // requested department and doctor.
        final GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(createOrderVoReq);
        log.info("当日挂号创建订单 查询号源是否存在 请求his入参：" + gatewayRequest);
        // A fresh snowflake id goes in as the gateway call's own identifier, separate from the
        // transaction id already inside the request.
        GatewayResponse<GetScheduleResVO> gatewayResponse =
                new GateWayCommonUtil<GetScheduleReqVO>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("当日挂号创建订单 查询号源是否存在 请求his出参：" + gatewayResponse);
        // A null response, a non-"1" code and null data all show the user the same "slot taken"
        // message; the log line tells the three cases apart.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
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

        // With a scheduleHisId, the first item whose scheduleId equals it is used, and no match
        // throws. Without one, the first item returned by HIS is kept.
        if (!Objects.isNull(createOrderVoReq.getScheduleHisId())) {
            List<GetScheduleResItems> collect = scheduleResItemsList.stream()
                    .filter(i -> createOrderVoReq.getScheduleHisId().equals(i.getScheduleId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            getScheduleResItem = collect.get(0);

        }
        AppointmentRecordEntity appointmentRecordEntity = null;

        // The sysAppointmentId is created before the lock so it can travel to HIS as the lock's
        // orderId and later be stored on the record.
        long sysAppointmentId = snowflakeIdWorker.nextId();
        // The lock request uses the patient card number as patientId, with the current trade date
        // and time from DateUtils.
        final GatewayRequest<LockOrderReq> dayGatewayRequest = buildDayConfirmRegisterReq(sysAppointmentId, createOrderVoReq);
        log.info("当日挂号创建订单 锁号 请求his入参：" + dayGatewayRequest);
        GatewayResponse<LockOrderRes> dayGatewayResponse =
                new GateWayCommonUtil<LockOrderReq>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), dayGatewayRequest.getOrganCode(), RouteEnum.CONFIRM_REGISTER.getValue(), dayGatewayRequest, LockOrderRes.class);
        log.info("当日挂号创建订单 锁号 请求his出参：" + dayGatewayResponse);
        if (null == dayGatewayResponse) {
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("锁号失败，请稍后重试！");
        }

        if (!"1".equals(dayGatewayResponse.getCode())) {
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}", dayGatewayResponse.getErrCode(), dayGatewayResponse.getMsg());
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        }
        if (null == dayGatewayResponse.getData()) {
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        }
        LockOrderRes dayRegisterRes = dayGatewayResponse.getData();
        // The builder takes fees, dates and doctor fields from createOrderVoReq and rewrites its
        // admTimeRange to "1", "2" or "3" as a side effect.
        appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, dayGatewayResponse.getData(), getScheduleResItem, createOrderVoReq);
        // This request sends the record's appointmentId, which the builder set from scheduleHisId,
        // together with a pay message marked "Y".
        final GatewayRequest<PayRegistrationReq> dayPayGatewayRequest = buildNucleicRegisterParams(appointmentRecordEntity);
        log.info("当日挂号支付请求his入参：" + JSON.toJSONString(dayPayGatewayRequest));
        GatewayResponse<PayRegistrationRes> dayPayGatewayResponse =
                new GateWayCommonUtil<PayRegistrationReq>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), dayPayGatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(), dayPayGatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参：" + JSON.toJSONString(dayPayGatewayResponse));
        // A null response or null data falls to the final else branch. Only a non-null data body
        // with a non-"1" code throws the HIS message here.
        if (null != dayPayGatewayResponse && null != dayPayGatewayResponse.getData()) {
            //判断结果是否成功
            if (!"1".equals(dayPayGatewayResponse.getCode())) {
                log.error("当日挂号支付 ========= -> his查询失败 err_code:{},mag:{}", dayPayGatewayResponse.getErrCode(), dayPayGatewayResponse.getMsg());
                throw new AppointmentException(dayPayGatewayResponse.getMsg());
            }

            //获取患者的门诊处方信息
            GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
            // The record's patientId at this point is the card's cardNo, as set by
            // buildLockSourceAppointmentRecordEntity.
            getAdmissionReqVO.setCardNo(appointmentRecordEntity.getPatientId());
            List<GetAdmissionItems> getAdmissionItemsList = outpatientPaymentService.getAdmission(getAdmissionReqVO);
            // Keeps only admissions whose department name equals the fixed nucleic clinic name;
            // removeIf changes the returned list in place.
            getAdmissionItemsList.removeIf(o -> !o.getDeptName().equals("核酸检测便民门诊"));
            // Sorted by admission date descending, so index 0 below is the most recent matching
            // admission.
            getAdmissionItemsList.sort(Comparator.comparing(GetAdmissionItems::getAdmDate).reversed());
            GetAdmissionItems getAdmissionItems = getAdmissionItemsList.isEmpty() ? null : getAdmissionItemsList.get(0);
            //查询处方详情信息
            if (getAdmissionItemsList.size() > 0 && null != getAdmissionItems) {
                final GatewayRequest<PayItemReq> detilGatewayRequest = buildNucleicOutDetialParams(appointmentRecordEntity, getAdmissionItems);
                GatewayResponse<PayItemRes> detilGatewayResponse =
                        new GateWayCommonUtil<PayItemReq>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), detilGatewayRequest.getOrganCode(), RouteEnum.PATIENT_PAYMENT_DETAILS.getValue(), detilGatewayRequest, PayItemRes.class);

                // A null response or a non-"1" code stops here; a null response gets a fixed
                // message, and otherwise the HIS message is used.
                if (null == detilGatewayResponse || !"1".equals(detilGatewayResponse.getCode())) {
                    log.error("核酸缴费处方详情 ========= -> his查询失败");
                    throw new AppointmentException(null == detilGatewayResponse ? "未查询到核酸待缴费处方详情" : detilGatewayResponse.getMsg());
                }
                PayItemRes data = detilGatewayResponse.getData();
                // Only the first datas entry is used. Null data or an empty datas list give null
                // and lead to the "no detail found" exception.
                PayItemResDatas payItemResDatas = (null == data || CollectionUtils.isEmpty(data.getDatas())) ? null : data.getDatas().get(0);
                if (null != payItemResDatas) {
                    if (!"1".equals(detilGatewayResponse.getCode())) {
                        log.error("核酸缴费处方详情 ========= -> his查询失败 err_code:{},mag:{}", detilGatewayResponse.getErrCode(), detilGatewayResponse.getMsg());
                        throw new AppointmentException(detilGatewayResponse.getMsg());
                    }
                    // HIS values replace the local ones: receptId becomes the admission id, and
                    // payAmount becomes the HIS amount instead of the regFee plus diagFee sum.
                    appointmentRecordEntity.setReceptId(payItemResDatas.getAdmId());
                    appointmentRecordEntity.setPayAmount(payItemResDatas.getAmount());
                    log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
                    //保存订单信息
                    appointmentRecordMapper.insertSelective(appointmentRecordEntity);
                    //发送延迟消息
                    AppointmentRecordEntity recordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
                    // The row is read back by sysAppointmentId so the message can carry its
                    // database id as orderId, together with the hospital code.
                    RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
                    rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
                    rabbitMqDelayedOrderVo.setOrderId(String.valueOf(recordEntity.getId()));
                    // The message is sent only after the insert, so the row exists when the id is
                    // read for the message.
                    RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
                } else {
                    log.error("核酸缴费处方详情 ========= -> his查询失败");
                    throw new AppointmentException("未查询到核酸待缴费处方详情");
                }
            } else {
                log.error("核酸缴费处方列表 ========= -> his查询失败");
                throw new AppointmentException("未查询到核酸待缴费处方");
            }
            return appointmentRecordEntity.getSysAppointmentId();
        } else {
            log.error("当日挂号支付 ========= -> his请求无响应");
            // Reached when the pay response or its data is null; a null response gets a fixed
            // retry message, and otherwise the HIS message is used.
            throw new AppointmentException(null == dayPayGatewayResponse ? "挂号支付失败，请稍后重试" : dayPayGatewayResponse.getMsg());
        }

    }

    private GatewayRequest<PayItemReq> buildNucleicOutDetialParams(AppointmentRecordEntity appointmentRecordEntity, GetAdmissionItems getAdmissionItems) {
        // Payment detail request for one admission: the admission id comes from the chosen
        // outpatient item and the card number from the record's patientId.
        GatewayRequest<PayItemReq> gatewayRequest = new GatewayRequest();
        PayItemReq payItemReq = new PayItemReq();
        payItemReq.setAdmId(getAdmissionItems.getAdmId());
        payItemReq.setCardNo(appointmentRecordEntity.getPatientId());
        gatewayRequest.setBody(payItemReq);
        return gatewayRequest;
    }

    /**
     * Builds a WAIT_PAY same-day record from a HIS schedule item plus the order input. Patient
     * identity comes from the card service, and the fee is regFee plus diagFee. For example, "10"
     * and "5.5" give payAmount "15.5" through BigDecimal.toString, and serviceFee is 0.
     */
    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) throws ParseException {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // A blank HIS location is stored as the four-letter string "null", not as a database null.
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation()) ? "null" : getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // admTimeRange must already be a numeric string in byte range; a label such as "上午" makes
        // Byte.valueOf throw NumberFormatException.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()).byteValue());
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
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        return appointmentRecordEntity;
    }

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
        // Builds the locally stored same-day record with status PAY, taking all fee and schedule
        // data from createOrderVoReq. The placeholder appointmentId and appointmentNo are later
        // overwritten by the HIS values in dayAppointmentCreateOrder.
        AppointmentRecordEntity appointmentRecordEntity=new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setAppointmentNo(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Rewrites the caller's admTimeRange: "上午" becomes "1", "下午" becomes "2", and anything
        // else becomes "3". Because the request object itself changes, a second pass over the same
        // request turns "1" into "3".
        if(createOrderVoReq.getAdmTimeRange().equals("上午")){
            createOrderVoReq.setAdmTimeRange("1");
        }else if(createOrderVoReq.getAdmTimeRange().equals("下午")){
            createOrderVoReq.setAdmTimeRange("2");
        }else{
            createOrderVoReq.setAdmTimeRange("3");
        }

        // The rewritten value is always "1", "2" or "3", so Byte.valueOf succeeds here.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        // appointmentTime is the parsed admission date, not the moment of booking.
        appointmentRecordEntity.setAppointmentTime(DateUtil.parse(createOrderVoReq.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        // The record starts as PAY, so the same-day list filter that hides WAIT_PAY day records
        // does not hide it.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getDeptName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name from the request is replaced by a fixed display name.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())? "示例诊所":createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        // admTimeRange stores the time arrangement text, while admRange above holds the numeric
        // morning, afternoon or other code.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        /**
         * 根据cardId查询卡详情
         */
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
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
            // Here patientId comes from the card's cardNo and patientCardNo from its organPmi;
            // buildAppointmentRecordEntity instead uses the card's patientId.
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
        }



        // The sum goes through doubleValue, so "10" plus "5" is stored as "15.0", whereas
        // BigDecimal.toString would give "15".
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        // In this builder serviceFee holds the diagnosis fee, while buildAppointmentRecordEntity
        // stores zero.
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        // The rewrite above has already run, so scheduleType receives "1", "2" or "3" rather than
        // the original label.
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());//排班方式：上、下午
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("当日挂号成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());

        // This later write replaces the scheduleLevelName set from the request a few lines above,
        // so every record built here stores "1".
        appointmentRecordEntity.setScheduleLevelName("1");

        return appointmentRecordEntity;

    }


    /**
     * Reads back the snapshot that confirmAppointment cached. A missing or expired key gives a
     * null string, which fastjson parses to null, and null is returned.
     */
    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo = JSON.parseObject(confirmAppointmentVoStr
                , ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        // The time arrangement list belongs to the parsed object, so sorting it by start time in
        // place changes the returned snapshot.
        if(null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())){
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }

        return confirmAppointmentVo;
    }

    /**
     * Reduces a stored record to the fields the payment confirmation page shows.
     */
    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        // An unknown id yields an empty result object rather than null or an exception.
        if (null == appointmentRecordEntity) {
            return getConfirmPayInfoVoRes;
        }
        getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
        getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
        getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
        getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
        return getConfirmPayInfoVoRes;
    }

    /**
     * Lists records for all cards of the user's patients. userId and hospitalCode in queryMap must
     * be Strings because of the casts. The caller's map is changed by adding cardIdList, and no
     * cards means an empty list without a database query.
     */
    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap,String appCode,String channelCode) throws Exception {
        UcCardListReqVO reqVo = new UcCardListReqVO();
        reqVo.setUserId((String) queryMap.get("userId"));
        reqVo.setOrganCode((String) queryMap.get("hospitalCode"));
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(reqVo);
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        // Returns before querying when the card service lists no usable card ids.
        if(cardIdList.size() < 1){
            return new ArrayList<>();
        }
        queryMap.put("cardIdList",cardIdList);

        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        return buildAppointmentRecordVo(appointmentRecordEntityList);

    }

    /**
     * Single-day schedule request for the nucleic flow: begin and end are both admDate, and the
     * channel name fills both channel fields.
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
        gatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayAppointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
       return gatewayRequest;
    }

    /**
     * Lists upcoming records for the user's cards. It keeps PAY or WAIT_PAY records whose
     * admission date falls from today through seven days later, and then drops same-day records
     * that are still WAIT_PAY. No cards gives an empty list.
     */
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
        // The same current date supplies both the window start and the "now" parameter of the
        // query.
        Date startDate = DateUtils.getCurrentDate();
        Map queryMap = new HashMap<>();
        queryMap.put("admDateStart", DateUtils.dateToSimpleString(startDate));
        // The end of the window is seven days after today, so the window spans eight calendar
        // dates counting both ends.
        queryMap.put("admDateEnd", DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate, 7)));
        queryMap.put("userId", userId);
        List<Integer> appointStatusList = new ArrayList<>();
        appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
        appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
        // Both status values go into one list parameter for the mapper query.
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
        // The data is serialized and parsed back so that a generically typed payload becomes a
        // typed list of patient objects.
        List<UserPatientListRespVO> userPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()), UserPatientListRespVO.class);
        for (UserPatientListRespVO userPatientListRespVO : userPatientListRespVOList) {
            List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
            // A patient with a null or empty card list contributes nothing.
            if (userCardListRespVOList==null || userCardListRespVOList.size()<= 0){
                continue;
            }
            for (UserCardListRespVO userCardListRespVO : userCardListRespVOList) {
                // Only non-empty card ids are collected.
                if (userCardListRespVO!=null && userCardListRespVO.getCardId()!=null && !"".equals(userCardListRespVO.getCardId())){
                    cardIdList.add(userCardListRespVO.getCardId());
                }
            }
        }
        return cardIdList;
    }

    /**
     * Returns the user's records for the DTO filter as view objects. Each item gets an isTheDay
     * flag (0 today, otherwise 1 or -1 from DateUtils.judgeDate) and payment expiry values from
     * the hospital's auto-cancel minutes.
     */
    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
        log.info("我的挂号记录  入参："+ JSON.toJSONString(registerationQueryParamsDTO));

        String hospitalCode = registerationQueryParamsDTO.getHospitalCode();

        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);

        log.info("我的挂号记录  查询结果："+ JSON.toJSONString(appointmentRecordEntityList));

        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);

        //查询配置表 取值 在返回前端的时候用
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);


        // The configuration is read once before the loop and applied to every item.
        for(int i = 0;i<appointmentRecordVoList.size();i++){
            AppointmentRecordVo appointmentRecordVo =  appointmentRecordVoList.get(i);

            String admDate = appointmentRecordVo.getAdmDate();

            // judgeDate compares the admission date with today; its result chooses 1 or -1 only
            // when the date is not exactly today.
            boolean flag = DateUtils.judgeDate(appointmentRecordVo.getAdmDate(), String.valueOf(LocalDate.now()));

            //区分就诊日是否为当天：0 当天，其余按 judgeDate 结果取 1 或 -1
            if(admDate.equals(String.valueOf(LocalDate.now()))){
                // Exact ISO equality with today's date takes priority over judgeDate and gives 0.
                appointmentRecordVo.setIsTheDay(0L);
            } else if (flag) {
                appointmentRecordVo.setIsTheDay(1L);
            } else if (!flag) {
                appointmentRecordVo.setIsTheDay(-1L);
            }


            // With configured minutes M, expiredtime is M * 60 seconds and expiredendtime is
            // createtime plus M * 60 * 1000 milliseconds. For example, 15 minutes gives 900 and
            // createtime + 900000.
            if (null!= hospitalConfigEntity && null != hospitalConfigEntity.getAppointAutoCancelMin()) {
                int appointAutoCancelMin = hospitalConfigEntity.getAppointAutoCancelMin();
                appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60);
                // The millisecond product is computed in int arithmetic before being added, so
                // minute values above 35791 overflow.
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000);
            } else {
                //没值代表是按照默认8分钟来计算的
                appointmentRecordVo.setExpiredtime(480L);
                // Without configuration the default is 480 seconds (eight minutes), giving an end
                // of createtime + 480000 ms.
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + (appointmentRecordVo.getExpiredtime() * 1000));
            }



        }

        log.info("我的挂号记录  返回对象 ："+JSON.toJSONString(appointmentRecordVoList));

        return appointmentRecordVoList;
    }



    /**
     * Converts stored records to list view objects. Records with an empty payAmount are skipped,
     * statuses in WAIT_CONFIRMED are reported as WAIT_HIS_CONFIRM, and one card-service call is
     * made per record to add the card type name.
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
                // Built only for records that carry a payAmount, since that string is parsed as
                // the displayed fee below.
                AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();

                appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
                appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());

                //状态显示重新处理
                Integer appointStatus = appointmentRecordEntity.getAppointStatus();
                // For example, a stored status 15 appears as WAIT_HIS_CONFIRM, while statuses
                // outside the list pass through unchanged.
                if(WAIT_CONFIRMED.contains(appointStatus)){
                    appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
                }
                appointmentRecordVo.setAppointStatus(appointStatus);
                appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
                appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
                // The view's patientIdCard field carries the card id, not the ID number.
                appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
                appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
                appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
                appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
                appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
                // The displayed fee is the total payAmount, not the stored regFee; a non-numeric
                // payAmount throws NumberFormatException.
                appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
                appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());

                //记录创建时间
                if (appointmentRecordEntity.getCreatetime() != null) {
                    long createtime = appointmentRecordEntity.getCreatetime().getTime();
                    appointmentRecordVo.setCreatetime(createtime);
                }

                // Stays 0 when DateUtils cannot compute the distance, so one bad date does not
                // fail the whole list.
                long daysRemaining = 0L;
                    try {
                        daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
                    } catch (Exception e) {
                        log.error("-------计算距离就诊日失败-------");
                    }
                appointmentRecordVo.setDaysRemaining(daysRemaining);
                boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(),String.valueOf(LocalDate.now()));
                // This builder sets only 1 or -1; getMyRegistrationList then replaces it with 0
                // for today's records.
                appointmentRecordVo.setIsTheDay(flag?1L:-1L);

                //调用卡管理详情 返回卡类型

                CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
                cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
                cardDetailsInfoReqVO.setChannelCode("app");

                // One remote call per record, so a list of N records makes N card-service calls; a
                // null result or null type name leaves patientCardName unset.
                CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
                if(null != cardDetailsInfoRespVO && null != cardDetailsInfoRespVO.getCardTypeName()){
                    appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
                }

                appointmentRecordVoList.add(appointmentRecordVo);
            }

        }
        return appointmentRecordVoList;
    }

    /**
     * 挂号详情
     *
     * @Param: sysAppointmentId
     * @Return:AppointmentRecordDetailVo
     */
    @Override
    public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {
        // Builds the detail view for one record. A missing record throws a bare
        // AppointmentException. Card type, age, sex and patient id are filled only when the card
        // service returns a card with a type name, and the rest comes from
        // buildAppointmentRecordDetailVo.
        log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}", sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // Thrown before any card or configuration lookup.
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
        // Without a card type name, age and sex stay unset in the detail view.
        if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
            appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            //年龄
            int age = 0;
            try {
                // Age here always comes from the birth string, unlike the record builders, which
                // use the ID number for credential type "01"; a parse failure becomes an
                // AppointmentException.
                age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
            } catch (ParseException e) {
                throw new AppointmentException("年龄转化异常！");
            }
            appointmentRecordDetailVo.setPatientAge(age);
            appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender());
            appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        }
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);
        return appointmentRecordDetailVo;

    }

    /**
     * Copies the stored record into the detail view. It computes the display admission date,
     * weekday, expiry times, isTheDay flag and days remaining, and reports WAIT_CONFIRMED statuses
     * as WAIT_HIS_CONFIRM, in the same way as the list mapping.
     */
    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo, AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
        //备注
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        //挂号id
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        //就诊人
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        //中心预约单号
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        //就诊日期
        Date admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        // The stored date string is parsed and reformatted by DateUtils, so the view's date format
        // follows dateToYMDString, not the stored text.
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));

        //就诊时段
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        //就诊星期
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        //患者id
        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        //医生姓名
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        //挂号科室名称
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        //就诊地点
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        //就诊卡号
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        //创建时间 ---挂号时间
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        //订单的支付渠道
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());

        //超时支付的时间戳
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        // With M minutes configured, expiredtime is M * 60 and expiredendtime is createtime + M *
        // 60 * 1000. The millisecond part is computed in int, so M above 35791 overflows.
        if (hospitalConfigEntity != null && hospitalConfigEntity.getAppointAutoCancelMin() != null) {
            int getOvertime = hospitalConfigEntity.getAppointAutoCancelMin();
            appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60);
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000);
        } else {
            //默认8分钟
            appointmentRecordDetailVo.setExpiredtime(480L);
            // The default uses 480 seconds, computed in long arithmetic from the record's own
            // creation time.
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordEntity.getCreatetime().getTime() + (480L * 1000));
        }
        //预约类型
        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());

        //患者挂号时间段---上午
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());

        //号别名称---专家门诊号;
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());

        //取号时间
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());

        //取号地址
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());

        //排班级别名称
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());

        // The detail fee shows the total payAmount; a non-numeric value throws.
        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));

        //HIS挂号订单号
        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());

        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
        //预约状态
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        // The remapped status is applied later on, after the day flags and days remaining are set.
        if (WAIT_CONFIRMED.contains(appointmentRecordEntity.getAppointStatus())) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        String admDateStr = appointmentRecordEntity.getAdmDate();
        boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
        // An exact match with today gives 0 before judgeDate is considered; otherwise judgeDate
        // chooses 1 or -1.
        if (admDateStr.equals(String.valueOf(LocalDate.now()))) {
            appointmentRecordDetailVo.setIsTheDay(0L);
        } else if (flag) {
            appointmentRecordDetailVo.setIsTheDay(1L);
        } else if (!flag) {
            appointmentRecordDetailVo.setIsTheDay(-1L);
        }
        //计算距诊断日还剩下多少天数
        try {
            long daysRemaining;
            // If DateUtils fails, daysRemaining stays unset on the view and only an error is
            // logged.
            daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }

        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        //退款金额
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());
        //退款时间
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        //取消类型
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
    }

    /**
     * 根据sysAppointId取消预约
     *
     * @param cancelAppointmentVoReq sysAppointId
     * @throws AppointmentException
     */
    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        // Cancels a record whose status is 2 or 20; a missing record or any other status throws
        // "cannot cancel". For APPOINT_SUCCESS a HIS cancel runs first and is logged as a business
        // result. If that call throws, the local record is not changed. The record then becomes
        // CANCEL with type CHANNEL_CANCEL.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        // Status values allowed to reach the cancel logic; any other value ends in the exception
        // at the bottom.
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if (null != appointmentRecordEntity && cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            // 预约成功 进行线下取消
            if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
                //取消挂号
                GatewayRequest<CancelRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(cancelAppointmentVoReq, appointmentRecordEntity);
                BusinessResultEntity businessResultEntity = new BusinessResultEntity();
                businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
                // The business result row for this cancel is typed REFUND_WRITE.
                businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
                businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
                // Inserted before the HIS call, so the request is on record even if the call
                // throws.
                businessResultMapper.insertSelective(businessResultEntity);
                // invokeHisCancelRegister throws on a null response, a non-"1" code or null data,
                // so the response is always usable in the lines below.
                GatewayResponse<CancelRegisterRes> gatewayResponse = invokeHisCancelRegister(gatewayRequest, "");
                // The same row is updated by primary key with the error code, message, full
                // response and the gateway's transaction id.
                businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
                businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
                businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
                businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
                businessResultEntity.setStatus(new Byte("0"));
                businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            }
            // Runs for both allowed statuses, including those that skipped the HIS call.
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("您已取消本次预约挂号");
            appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            return;
        }
        throw new AppointmentException("此订单不可取消！");
    }

    /**
     * 预约退号
     *
     * @param withdrawNumberVoReq
     * @return
     */
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        // 1.查询当前订单是否存在
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        // Refunds a paid record through HIS and the payment platform. The record must exist, be
        // PAY and pass the date rule. The merchant configuration and a pay order with a non-empty
        // dealSeq are also required. After a successful HIS return, the pay order is marked
        // awaiting confirmation and the record becomes WAIT_REFUND_CONFIRM. Then a signed full
        // refund is requested, and its result sets the final refund status.
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        } else {
            // 判断订单是否为已支付
            if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
                throw new AppointmentException("当前状态不能退款！");
            }
            // 2.就诊当日不能退号---判断是否过期退号
            boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            if (!overdueRefundDate) {
                throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
            }
            //准备参数
            //根据商户号和业务系统编号查询业务配置信息
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
            // Returns an error response instead of throwing, before any HIS call or database
            // write.
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，退款失败");
            }
            AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            // dealSeq is the platform trade number the refund request must reference, so a missing
            // one stops the flow before HIS is contacted.
            if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
                throw new AppointmentException("DealSeq为空！");
            }
            // The HIS return request sends the record's appointmentId, unlike appointReturnNumber,
            // which sends admId.
            GatewayRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            String message = "取消预约 退号 withdrawNumber";
            // Throws on a null response, a null code or a non-"1" code, so the lines below run
            // only after HIS accepted the return.
            GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, message);
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            // Here the stored transaction id is the record's payment transaction id, not the
            // gateway response's.
            businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
            businessResultEntity.setStatus(new Byte("0"));
            String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
            // A partial entity carrying only sysAppointmentId and the refund fields; the mapper
            // updates the pay order matched by sysAppointmentId.
            AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
            appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue()); //退款渠道：中心系统退款
            // The awaiting-confirmation status is written before the refund call, so it remains if
            // the process stops before the result is known.
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

            // Local status moves to WAIT_REFUND_CONFIRM regardless of the refund outcome below.
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);


            // 3.退款
            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();

            requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
            // Full refund: total and refund amounts are both the record's payAmount.
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));

            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            //签名

            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            // The signature covers all fields set so far, including nonce, applyCode and notify
            // URL, so any field changed after this line is not covered.
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

            requestRefundOrderVoReq.setSign(sign);


            log.info("refund method--------> begain");
            // refund never throws: network or parse failures come back as an error BaseResponse.
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
            //更新退款单状态
            if (baseResponse != null && "1".equals(baseResponse.getCode())) {
                // Code "1" marks the refund confirmed with a timestamp; anything else, including a
                // null response, marks it APPLICATION_UNKNOWN.
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(new Date());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            } else {
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            }
            // The business result row inserted earlier is updated only here, with the platform's
            // refund response.
            businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            return baseResponse;
        }
    }

    /**
     * 挂号退号
     *
     * @param withdrawNumberVoReq
     * @return
     * @throws AppointmentException
     */
    @Override
    public BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        // Returns a paid record to HIS without a payment refund. The record must exist, be PAY and
        // pass the date rule. The HIS request carries the record's admId, and the outcome is
        // recorded on the record. A successful response is returned whenever no exception was
        // thrown.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //先判断当前日期，如果是就诊当日不能退号
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()),appointmentRecordEntity.getAdmDate());
        // judgeDate(today, admDate) must be true; otherwise the refusal message sends the patient
        // to the hospital window.
        if (!overdueRefundDate){
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }
        // returnRegGatewayReq uses the record's admId as the HIS appointId.
        GatewayRequest<ReturnRegisterReq> gatewayRequest = returnRegGatewayReq(withdrawNumberVoReq, appointmentRecordEntity);
        //保存请求参数
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        // The request is logged before the call; the row is updated only in the success branch.
        businessResultMapper.insertSelective(businessResultEntity);
        // Throws on a null response, a null code or a non-"1" code, so reaching the next line
        // means HIS returned code "1".
        GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, "");
        //判断退号现在的状态
        if (gatewayResponse.isSuccess()) {
            //修改状态为待退款确认
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            // Success moves the record to WAIT_REFUND_CONFIRM with cancel time, type, reason and
            // channel.
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("用户主动取消");
            appointmentRecordEntity.setCancleChannelCode(withdrawNumberVoReq.getPayChannel());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            //业务his对接情况
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        } else {
            // When isSuccess is false the status stays PAY; only cancel type, reason and a remark
            // carrying the HIS message are written.
            log.info("his退号失败：" + gatewayResponse.getMsg());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("HIS退号失败:" + gatewayResponse.getMsg());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
        // Callers get success in both branches and must read the record to see which branch ran.
        return BaseResponse.success();
    }

    /**
     * 获取请求HIS端的网关请求参数
     * @param withdrawNumberVoReq
     * @param appointmentRecordEntity
     * @return
     */
    public GatewayRequest<ReturnRegisterReq> returnRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        // Builds the HIS return request from a record and the caller's channels.
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        // The HIS appointId here is the record's admId, which payAppointmentPayToHis stores from
        // the HIS pay-confirmation result.
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAdmId());
        gatewayRequest.setBody(returnRegisterReq);
        // channelName takes the pay channel and channel takes the channel code, both from the
        // request.
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("returnAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 发起网关退款
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // Posts the signed refund request as JSON to the configured refund URL and maps the reply
        // onto BaseResponse.
        try {
            String result = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(result), BaseResponse.class);
            return baseResponse;
        }catch (Exception e){
            // Any exception becomes an error response carrying the exception message, so callers
            // branch on the code instead of catching.
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 取消挂号his
     *
     * @param param
     */
    private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(GatewayRequest<CancelRegisterReq> param, String logExplain) throws AppointmentException {
        // Sends the cancel through the CANCEL_REGISTERHT route and throws AppointmentException on
        // a null response, a non-"1" code or a null data body; logExplain prefixes only the log
        // lines.
        GatewayResponse<CancelRegisterRes> gatewayResponse = new GateWayCommonUtil<CancelRegisterRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                param.getOrganCode(),
                RouteEnum.CANCEL_REGISTERHT.getValue(),
                param,
                CancelRegisterRes.class);

        // A null response throws a fixed message, since there is no HIS message to pass on.
        if (gatewayResponse == null) {
            log.error(logExplain + "-> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(logExplain + " -> his取消挂号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        } else if (gatewayResponse.getData() == null) {
            log.error(logExplain + " -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * 退号请求his
     * @param registerReq
     * @param logExplain
     * @return
     * @throws AppointmentException
     */
    private GatewayResponse<ReturnRegisterRes> invokeHisReturnRegister(GatewayRequest<ReturnRegisterReq> registerReq, String logExplain) throws AppointmentException {
        // Sends the return through the RETURN_REGISTER route. Unlike the cancel helper, a null
        // data body is accepted as long as the code is "1".
        GatewayResponse<ReturnRegisterRes> registerResGatewayResponse = new GateWayCommonUtil<ReturnRegisterRes>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        registerReq.getOrganCode(),
                        RouteEnum.RETURN_REGISTER.getValue(),
                        registerReq, ReturnRegisterRes.class);

        // A null code counts like no response but carries the HIS message when a response object
        // exists.
        if (null == registerResGatewayResponse || null == registerResGatewayResponse.getCode()) {
            log.error(logExplain + "-> his请求无响应");
            throw new AppointmentException(null == registerResGatewayResponse ? "his请求无响应" : registerResGatewayResponse.getMsg());
        }
        // Any code other than "1" throws with the HIS message.
        if (!"1".equals(registerResGatewayResponse.getCode())) {
            log.error(logExplain + " -> his退号失败 err_code:{},mag:{}", registerResGatewayResponse.getErrCode(), registerResGatewayResponse.getMsg());
            throw new AppointmentException(registerResGatewayResponse.getMsg());
        }
        return registerResGatewayResponse;
    }

    /**
     * 构建网关请求取消实体
     * @param cancelAppointmentVoReq
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        // Builds the HIS cancel request from the stored record and the request's channel name.
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
        cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        cancelRegisterReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        // The lock queue number sent to HIS is the record's appointmentNo.
        cancelRegisterReq.setLockQueueNo(appointmentRecordEntity.getAppointmentNo());
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Confirms a paid registration with HIS after the payment notification. The exchange is logged
     * as a business result, and a full refund request is prepared in advance. A null or non-"1"
     * HIS reply triggers the refund, sets LAUNCH_AUTO_REFUND or LAUNCH_AUTO_REFUND_FAIL, and
     * throws. Success stores the payment details and HIS admission data on the record, then
     * updates the pay order.
     */
    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, AppointmentPayorderEntity payOrderEntity) throws AppointmentException{
        // The request uses the notification's trade number as flowNo and its payment time as the
        // pay message date.
        GatewayRequest<PayRegistrationReq> payRegistrationGatewayReq = buildPayRegistrationReq(appointmentRecordEntity, responseNotifyRestVo);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(payRegistrationGatewayReq));
        // Logged before the call so the request survives a failed or thrown call.
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号支付请求his入参================ -^.^-：" + JSON.toJSONString(payRegistrationGatewayReq));
        GatewayResponse<PayRegistrationRes> payRegistrationRes = new GateWayCommonUtil<PayRegistrationRes>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()),
                payRegistrationGatewayReq.getOrganCode(),
                RouteEnum.REGISTERHT_PAY.getValue(),
                payRegistrationGatewayReq, PayRegistrationRes.class);
        log.info("预约挂号支付请求his出参================ -^.^-：" + JSON.toJSONString(payRegistrationRes));
        //业务his对接情况
        if (null != payRegistrationRes) {
            businessResultEntity.setErrorCode(payRegistrationRes.getErrCode());
            businessResultEntity.setErrorMsg(payRegistrationRes.getMsg());
            businessResultEntity.setTransationId(payRegistrationRes.getTransactionId());
        }
        // Written even when the response is null, in which case the stored JSON is the text
        // "null".
        businessResultEntity.setHisResponse(JSON.toJSONString(payRegistrationRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // Prepared before the result is known, so both failure branches below can reuse it.
        RequestRefundOrderVoReq requestRefundOrderVoReq= new RequestRefundOrderVoReq();

        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        // The trade number to refund comes from the payment notification, not from a stored pay
        // order.
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());//查询商户配置
        // Without merchant configuration the request is sent without nonce, applyCode, notify URL
        // or sign.
        if (null != serviceMerchantConfigEntity){
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            Map<String,String> map= SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
        }
        log.info("预约挂号自动退款请求参数为:{}",JSON.toJSONString(requestRefundOrderVoReq));
        // No HIS reply: refund code "1" records LAUNCH_AUTO_REFUND, any other code
        // LAUNCH_AUTO_REFUND_FAIL; the record is updated and then the exception is thrown.
        if(payRegistrationRes==null)
        {
            BaseResponse<String> result= refund(requestRefundOrderVoReq);
            if("1".equals(result.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            }else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款"+ AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
            // A HIS rejection follows the same refund path, with the HIS message as the remark.
            if (!"1".equals(payRegistrationRes.getCode())) {
                BaseResponse<String> result= refund(requestRefundOrderVoReq);
                if("1".equals(result.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(payRegistrationRes.getMsg());
                }
                else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(payRegistrationRes.getMsg()+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}", payRegistrationRes.getErrCode(), payRegistrationRes.getMsg());

                throw new AppointmentException(payRegistrationRes.getMsg());
            }
        // The data body can be null on success; then the admission id and address are left unset
        // below.
        PayRegistrationRes certificates = payRegistrationRes.getData();
        //修改支付挂号记录
        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
        // The notification's payment time is stored as a "yyyy-MM-dd HH:mm:ss" string.
        updatePayAppointment.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        updatePayAppointment.setPayPostId(responseNotifyRestVo.getMchId());
        updatePayAppointment.setPayTransationId(responseNotifyRestVo.getTradeNo());
        // payChannel stores the display name of the channel, while payChannelCode further down
        // stores the raw code.
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        if (null != certificates) {
            updatePayAppointment.setAdmId(certificates.getAdmId());
            updatePayAppointment.setAdmAdress(certificates.getAdmitAddress());
        }
        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        // The record update goes through this separate request object, so the in-memory record
        // passed in is not changed by it.
        updatePayAppointmentRecord(updatePayAppointment);

        //修改支付订单
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        // The in-memory record was not changed by the update above, so paymentSeq takes the pay
        // channel code the record had before this confirmation.
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        // Non-selective update: every column is written from payOrderEntity, so the caller must
        // pass a fully loaded pay order.
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 构建网关请求实体
     * @param withdrawNumberVoReq
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<PayRegistrationReq> cancelRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        // Builds a pay-registration request shaped for cancellation, using the receipt id as
        // appointId and the payment transaction id as the pay message order id.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq registrationReq = new PayRegistrationReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        registrationReq.setAppointId(appointmentRecordEntity.getReceptId());
        registrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getPayTransationId());
        registrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(registrationReq);
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

  private GatewayRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity){
    // Builds the HIS return request used by withdrawNumber. It sends the record's appointmentId,
    // and the channel name is derived from the record's channel code.
    GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
    ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();

    returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());

    gatewayRequest.setBody(returnRegisterReq);
    // ChannelEnum maps the stored channel code to the display name that HIS receives as
    // channelName.
    gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
    gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
    gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
    gatewayRequest.setKeyWord("cancelAppointment");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

    return  gatewayRequest;
  }

  /**
   * Creates a later-day registration. It applies the department rules, calls HIS confirmRegister
   * through appointmentClient and, on code "1", stores a record with status PAY. Here the
   * sysAppointmentId is generated after HIS confirms. Channels containing "ALIPAY" get an
   * asynchronous success push, and the method returns the stored sysAppointmentId.
   */
  @Override
  public String appointmentCreateOrder(
      AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
    log.info("预约挂号入参 - > {}", JSON.toJSONString(createOrderVoReq,SerializerFeature.WriteMapNullValue));

    // As in the same-day flow, only numbers Hutool accepts as valid resident ID numbers are
    // checked.
    if (IdcardUtil.isValidCard(createOrderVoReq.getIdNo())){
      this.registrationRules(createOrderVoReq.getIdNo(),createOrderVoReq.getDeptCode());
    }
    FrontRequest<ConfirmRegisterReq> frontRequest = buildConfirmRegisterReq(createOrderVoReq);
    log.info("请求his预约挂号入参->{}", JSON.toJSONString(frontRequest,SerializerFeature.WriteMapNullValue));
    FrontResponse<ConfirmRegisterRes> confirmRegisterResFrontResponse = appointmentClient
        .confirmRegister(frontRequest);
    log.info("请求his预约挂号出参->{}", JSON.toJSONString(confirmRegisterResFrontResponse,SerializerFeature.WriteMapNullValue));

    // Any code other than "1" throws before an id is generated or anything is stored.
    if(!"1".equals(confirmRegisterResFrontResponse.getCode())){
      log.error("预约挂号失败");
      throw new AppointmentException("预约挂号失败"+confirmRegisterResFrontResponse.getMessage());
    }

    // Generated after confirmation, so the HIS request does not carry the local order number.
    long sysAppointmnetId = snowflakeIdWorker.nextId();

    AppointmentRecordEntity appointmentRecordEntity = buildnewSuccessAppointmentRecordEntity(sysAppointmnetId,
        confirmRegisterResFrontResponse, createOrderVoReq);

    log.info("预约挂号创建订单存数据库：appointmentRecordEntity:{}", appointmentRecordEntity);
    // Selective insert of the PAY record built from the HIS response body and the card details.
    appointmentRecordMapper.insertSelective(appointmentRecordEntity);
    log.info("预约挂号创建订单存数据库成功");

    // 支付宝渠道异步推送预约成功消息
    if (createOrderVoReq.getChannelName().contains("ALIPAY")) {
      // Queued after the insert; exceptions are logged inside the task and never change the
      // returned id.
      taskExecutor.execute(() -> {
        try{
          pushService.alipayAppointmentSuccessMsgPush(appointmentRecordEntity.getSysAppointmentId(),"1",createOrderVoReq.getAuthCode());
        }catch (Exception e){
          log.error("推送失败",e);
        }
      });
    }
    return appointmentRecordEntity.getSysAppointmentId();
  }

  private FrontRequest<ConfirmRegisterReq> buildConfirmRegisterReq(
      AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
    // Maps later-day order fields onto ConfirmRegisterReq. A missing admDate throws before the
    // hospital area lookup and before any HIS call.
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
    // The only null check in this builder; it runs after the other fields have been copied.
    if (null == createOrderVoReq.getAdmDate()){
      throw new AppointmentException("预约时间不能为空admDate");
    }
    confirmRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());

    // The area code comes from the cache by hospitalId, as in the same-day request builder.
    String hospAreaCode = cacheService.getHospAreaCode(createOrderVoReq.getHospitalId());
    confirmRegisterReq.setHospAreaCode(hospAreaCode);

    frontRequest.setBody(confirmRegisterReq);
    frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));

    return frontRequest;
  }

  private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {

    // Per-patient limits for today's date in ISO form. At least one valid appointment in the same
    // department refuses the booking, and two or more appointments of any department also refuse
    // it. For example, one booking elsewhere gives counts 0 and 1 and passes, while a second
    // booking elsewhere makes the total 2 and blocks further bookings.
    Integer appointmentCount = appointmentRecordMapper
        .selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(),
            createOrderVoReq.getPatientId(),
            createOrderVoReq.getDeptCode(),
            String.valueOf(LocalDate.now()));
    // One existing appointment in the same department is already enough to refuse.
    if (appointmentCount>=1){
      throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
    }
    Integer totalAppointmentCount = appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(
        createOrderVoReq.getHospitalCode(),
        createOrderVoReq.getPatientId(),
        String.valueOf(LocalDate.now()));
    // Per the message, the total includes cancelled bookings, so two bookings of any kind exhaust
    // the day.
    if (totalAppointmentCount>=2){
      throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
    }
  }

  /**
   * 判断是否有挂号信息
   */
  private GetScheduleResItems isHasAppointmentInfo(
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
    // Looks up the day's schedule in HIS for the requested department and doctor. Gateway failures
    // throw, and the method returns the schedule item whose scheduleId equals the requested
    // scheduleHisId.
    GatewayRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(appointmentCreateOrderVoReq);

    log.info("预约挂号创建订单 查询号源是否存在 请求his入参："+gatewayRequest);
    GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
        .requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(), RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(),gatewayRequest,GetScheduleResVO.class);
    log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);
    // A null response, a non-"1" code and a null data body each throw, with the HIS message where
    // one exists.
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
    // A null or empty item list means no schedule for that day and department.
    if (getScheduleResVO.getItems() == null || getScheduleResVO.getItems().isEmpty()){
      log.error("挂号排班查询 getSchedule -> his无排班信息");
      throw new AppointmentException("暂无排班信息");
    }

    List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
    //通过scheudleId过滤
    scheduleResItemsList.removeIf(o->!o.getScheduleId().equals(appointmentCreateOrderVoReq.getScheduleHisId()));
    getScheduleResVO.setItems(scheduleResItemsList);
    // After the filter, index 0 is the first item with the requested scheduleId.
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
    // Single-day schedule request for later-day booking, the same as buildGetScheduleGatewayReq
    // except for the keyWord tag.
    GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
    GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();

    getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
    getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
    getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
    getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());

    gatewayReq.setBody(getScheduleReqVO);
    gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
    gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
    gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
    // The keyWord labels the calling flow inside the gateway request.
    gatewayReq.setKeyWord("appointmentCreateOrder");
    gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

    return gatewayReq;
  }
  private GatewayRequest<LockOrderReq> buildConfirmRegisterReq(long sysAppointmentId,
      AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
    // Builds a slot-lock request for later-day booking, using the local sysAppointmentId as the
    // order id and the current trade date and time.
    GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();
    LockOrderReq lockOrderReq = new LockOrderReq();
    lockOrderReq.setBeginTime(appointmentCreateOrderVoReq.getStarTime());

    lockOrderReq.setEndTime(appointmentCreateOrderVoReq.getEndTime());
    lockOrderReq.setScheduleCode(appointmentCreateOrderVoReq.getScheduleHisId());
    // The request's patientId is the fallback; a card found below replaces it with the card's
    // organPmi and also supplies cardNo.
    lockOrderReq.setPatientId(appointmentCreateOrderVoReq.getPatientId());
    lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
    lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
    lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());
    CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(appointmentCreateOrderVoReq.getCardId());
    if (null != cardDetailsInfoRespVO){
      // The card service's organ-side patient id replaces the patientId supplied with the request.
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

  private GatewayRequest<LockOrderReq> buildDayConfirmRegisterReq(long sysAppointmentId,
      DayAppointmentCreateOrderVoReq createOrderVoReq){
    // Builds the same-day slot-lock request. Unlike the later-day overload, it makes no card
    // lookup and uses the patient card number as patientId.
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
    // The keyWord tag differs from the later-day lock so the two flows can be told apart at the
    // gateway.
    gatewayRequest.setKeyWord("dayConfirmRegister");
    gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));


    return gatewayRequest;
  }


//-----------------------创建预约挂号订单--------------------------------
    /**
     * 构建预约挂号订单（待支付）
     */
    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                        ConfirmRegisterRes confirmRegisterRes,
                                                                        AppointmentCreateOrderVoReq createOrderVoReq,
                                                                        GetScheduleResItems getScheduleResItems,
                                                                        String patientId) throws ParseException {
        // Builds a WAIT_PAY later-day record from the HIS confirm result, the order input and a
        // schedule item. Fees come from the schedule item as regFee plus diagFee, passed through
        // doubleValue, so "10" and "5" give "15.0".
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
        appointmentRecordEntity.setAdmAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime());
        // This value is replaced a few lines below by the HIS admit time range, which is the one
        // stored.
        appointmentRecordEntity.setAdmTimeRange(TimeArrangeIdTypeEnum.getDisplay(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getNo());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // admTimeRange must be a numeric string here; a label makes Integer.parseInt throw
        // NumberFormatException.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName((createOrderVoReq.getHospitalName()));
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientId(patientId);
        // Last write wins: the HIS-provided admit time range replaces the enum display text set
        // above.
        appointmentRecordEntity.setAdmTimeRange(confirmRegisterRes.getAdmitTimeRange());
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());

        if (null != cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            if ("01".equals(cardDetail.getCredTypeCode())) {
                // 如果是居民身份证 根据身份 证设置
                appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
                appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()) == "M" ? 1 : 2);
            } else {
                // 如果不是居民身份证 根据 生日
                Date birth = DateUtil.parse(cardDetail.getBirth());
                appointmentRecordEntity.setPatientAge(DateUtils.getAgeByBirth(birth));
                appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            }
        }

        // patientIdCard is set to the card id rather than an ID number.
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        // Fees come from the HIS schedule item rather than the request, so the stored amount
        // follows HIS pricing.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // This write replaces the request's scheduleHisId set above with the schedule item's
        // scheduleId.
        appointmentRecordEntity.setScheduleHisId(getScheduleResItems.getScheduleId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");
        return appointmentRecordEntity;
    }

    /**
     * 构建预约挂号订单（已支付）
     */
    private AppointmentRecordEntity buildnewSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                           FrontResponse<ConfirmRegisterRes> confirmRegisterRes,
                                                                           AppointmentCreateOrderVoReq createOrderVoReq) throws ParseException {
        // Builds the PAY record stored by appointmentCreateOrder. Identity comes from the card
        // service, fees from the request, and the HIS appointment id and number from the confirm
        // response body.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getBody().getAppointId());
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getBody().getNo());
        // The time range text comes from the request's timeArrange, while scheduleType above keeps
        // the raw admTimeRange.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name is replaced by a fixed display name.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())?"示例诊疗中心":createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // Without a card, the patient name, phone, card numbers and age stay unset, since the
        // request's patientName is not used here.
        if (null != cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            if ("01".equals(cardDetail.getCredTypeCode())) {
                // 如果是居民身份证 根据身份 证设置
                appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
                appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()) == "M" ? 1 : 2);
            } else {
                // 如果不是居民身份证 根据 生日
                Date birth = DateUtil.parse(cardDetail.getBirth());
                appointmentRecordEntity.setPatientAge(DateUtils.getAgeByBirth(birth));
                appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            }
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
        }

        // Total is regFee plus diagFee through doubleValue, so "10" and "5" are stored as "15.0";
        // serviceFee holds the diagnosis fee.
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // Last write wins: scheduleHisId ends up equal to the HIS number, the same value stored as
        // appointmentNo.
        appointmentRecordEntity.setScheduleHisId(confirmRegisterRes.getBody().getNo());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        // Replaces the request's scheduleLevelName set a few lines earlier, so every record built
        // here stores "1".
        appointmentRecordEntity.setScheduleLevelName("1");
        return appointmentRecordEntity;
    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        // Returns null when no record has that sysAppointmentId.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        return appointmentRecordEntity;
    }

    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
        // The mapper applies the update fields carried by the request object.
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }


    //-----------------------------------支付接口------------------------------------
    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq) {
        // The mapper applies the payment fields carried by the request object to the record with
        // its sysAppointmentId.
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    /**
     * 更新当日挂号
     */
    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO) {
        // The mapper applies the same-day registration fields from the DTO.
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }

    /**
     * 当日挂号 支付
     */
    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // Starts payment for a same-day record. It builds a pay request signed with the merchant
        // key, taking the amount from the stored payAmount, using the DAY_APPOINTMENT service code
        // and the same-day notify URL, and passes the platform's answer back unchanged.
        log.info("当日挂号支付入参："+ JSON.toJSONString(dayAppointmentPayVoReq));
        // The trade number and amounts below are read from the record, so an id with no record
        // is refused.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }
        // 获取商户业务配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        // 封装支付请求参数
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        // Actual and total amounts are both the stored payAmount, so a non-numeric payAmount
        // throws here.
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());

        // Signing happens after every field except sign is set, so the sign covers the whole
        // request.
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        // 调用支付接口
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        // The payment response is returned as-is; this method writes nothing to the database.
        log.info("当日挂号支付出参："+ JSON.toJSONString(baseResponse));
        return baseResponse;
    }

    @Override
    public List<GetAdmissionItems> nucleicAcidAppointmentRes(DayAppointmentCreateOrderVoReq createOrderVoReq) throws Exception {


        //参数转化bean
        nucleicAcidAppointmentReq nucleicAcidReq = buildNucleicAcidAppointmentReq(createOrderVoReq);

        // Books a nucleic test through appointmentClient and stores a PAY record with a zero pay
        // amount and today's admission date. It then lists today's outpatient admissions and
        // returns those whose receptId matches the HIS clinic number. The record is inserted
        // before that lookup, so a failed lookup throws while the booking stays stored.
        log.info("请求his核酸预约入参->{}",JSON.toJSONString(nucleicAcidReq, SerializerFeature.WriteMapNullValue));


        //  创建预约订单  获取订单id
        FrontResponse<nucleicAcidAppointmentRes> nucleicAcidResFront = appointmentClient.nucleicAcidAppointmentRes(nucleicAcidReq);

        log.info("请求his核酸预约出参->{}",JSON.toJSONString(nucleicAcidResFront, SerializerFeature.WriteMapNullValue));

        // Only code "0" counts as failure here, unlike the other HIS calls, which require "1".
        if (null==nucleicAcidResFront){
            throw new AppointmentException("核酸预约失败");
        }
        if (nucleicAcidResFront.getCode().equals("0")){
            log.info(nucleicAcidResFront.getMessage());
            throw new AppointmentException("核酸预约失败"+nucleicAcidResFront.getMessage());
        }
        //返回体为空
        if (null==nucleicAcidResFront.getBody()){
            throw new AppointmentException("核酸预约失败"+nucleicAcidResFront.getMessage());
        }
        //预约id为空
        if (null==nucleicAcidResFront.getBody().getOrderId()){
            throw new AppointmentException("核酸预约失败"+nucleicAcidResFront.getMessage());
        }

        //核酸预约信息入库
        AppointmentRecordEntity appointmentRecordEntity =new AppointmentRecordEntity();
        // A new snowflake id serves as sysAppointmentId; the HIS order id becomes appointmentId.
        appointmentRecordEntity.setSysAppointmentId(Convert.toStr(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setAppointmentId(nucleicAcidResFront.getBody().getOrderId());
        // This write is replaced further down by the trade id, which ends up stored as
        // sysScheduleId.
        appointmentRecordEntity.setSysScheduleId(nucleicAcidReq.getSchedId());
        appointmentRecordEntity.setAdmAddress(nucleicAcidResFront.getBody().getAttention());
        // This HIS fee is replaced further down by the request's regFee, which is the value
        // stored.
        appointmentRecordEntity.setRegFee(new BigDecimal(nucleicAcidResFront.getBody().getFee()));
        appointmentRecordEntity.setPayAmount("0");
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setHospitalName(createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());

        appointmentRecordEntity.setScheduleHisId(nucleicAcidReq.getSchedId());
        // The trade id created for the HIS request is stored as both sysScheduleId and
        // sysTimeArrangeId.
        appointmentRecordEntity.setSysScheduleId(nucleicAcidReq.getTradeId());
        appointmentRecordEntity.setSysTimeArrangeId(nucleicAcidReq.getTradeId());
        appointmentRecordEntity.setAppointmentTime(DateUtil.date());
        appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setCancleType(0);
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        // Hutool returns 0 for female and 1 for male, mapped here to 2 and 1; for example, a
        // female number gives 2.
        appointmentRecordEntity.setPatientSex(IdcardUtil.getGenderByIdCard(createOrderVoReq.getIdNo())==0?2:1);
        appointmentRecordEntity.setPatientAge(IdcardUtil.getAgeByIdCard(createOrderVoReq.getIdNo()));

        appointmentRecordEntity.setPatientId(nucleicAcidReq.getPatientId());
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getIdNo());
        appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPhoneNo());
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAdmDate(DateUtil.today());
        // admRange is fixed at 4, outside the 1 to 3 range produced by
        // buildLockSourceAppointmentRecordEntity.
        appointmentRecordEntity.setAdmRange(4);
        appointmentRecordEntity.setDeptName(createOrderVoReq.getDeptName());
        appointmentRecordEntity.setRemark("核酸预约成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getDeptName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        // Stored as an all-day time range with a fixed doctor name, since a nucleic booking has no
        // doctor slot.
        appointmentRecordEntity.setAdmTimeRange("00:00-23:59");
        appointmentRecordEntity.setDocName("核酸检测");
        appointmentRecordEntity.setReceptId(nucleicAcidResFront.getBody().getClinicNo());

        // Stored before the admission lookup, so both exceptions below still leave this record in
        // the database.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);


        // The admission query covers today only, for the request's card and patient.
        GetAdmissionReqVO  getAdmissionReqVO=BuildGetAdmissionReqVO( createOrderVoReq);


        //获取缴费列表

        List<GetAdmissionItems> admission =  outpatientPaymentService.getAdmission(getAdmissionReqVO);


        // An empty admission list throws, telling the patient to pay through the payment list
        // manually.
        if (admission.size()==0){

            throw new AppointmentException("核酸预约成功,缴费列表查询失败,请手动前往缴费列表进行缴费");
        }

        // Matches admissions by receptId against the clinic number HIS returned, which was stored
        // as the record's receptId above.
        List<GetAdmissionItems>  collect=admission.stream().filter(item->item.getReceptId().equals(appointmentRecordEntity.getReceptId())).collect(Collectors.toList());

        if (collect.size()==0){
            throw new AppointmentException("核酸预约成功,缴费列表查询失败,请手动前往缴费列表进行缴费");

        }


        return collect;

    }

    private GetAdmissionReqVO BuildGetAdmissionReqVO(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds today's admission query from the order input. The organ code and channel code are
        // fixed literals rather than configuration values.
        GetAdmissionReqVO getAdmissionReqVO=new GetAdmissionReqVO();
        getAdmissionReqVO.setCardId(createOrderVoReq.getCardId());
        getAdmissionReqVO.setCardNo(createOrderVoReq.getPatientCardNo());
        getAdmissionReqVO.setPatientID(createOrderVoReq.getPatientId());
        getAdmissionReqVO.setOrganCode("130211");
        getAdmissionReqVO.setChannelCode("PATIENT_ALIPAY");
        // Begin and end are both today's date from Hutool, so only same-day admissions are
        // returned.
        getAdmissionReqVO.setBgDate(DateUtil.today());
        getAdmissionReqVO.setEdDate(DateUtil.today());
        return getAdmissionReqVO;
    }

    private nucleicAcidAppointmentReq buildNucleicAcidAppointmentReq(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds the HIS nucleic booking request from the order input.
        nucleicAcidAppointmentReq nucleicAcidReq=new nucleicAcidAppointmentReq();
        nucleicAcidReq.setPatientId(createOrderVoReq.getPatientId());
        // This trade id is later stored on the record as both sysScheduleId and sysTimeArrangeId.
        nucleicAcidReq.setTradeId(Convert.toStr(snowflakeIdWorker.nextId()));
        nucleicAcidReq.setTelphone(createOrderVoReq.getPhoneNo());
        nucleicAcidReq.setCardNO(createOrderVoReq.getPatientCardNo());
        nucleicAcidReq.setSchedId(createOrderVoReq.getScheduleHisId());
        return nucleicAcidReq;
    }

    private GatewayRequest<PayRegistrationReq> buildNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity) {
        // Builds the HIS pay-registration request for a nucleic record, with a pay message marked
        // "Y" that carries the sysAppointmentId, payAmount and admission date.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // The pay message date is the admission date, not a payment timestamp.
        payRegistrationMsg.setAccdate(appointmentRecordEntity.getAdmDate());
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getSysAppointmentId());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess("Y");
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        // The organ code is the record's hospital code, not the configured organ code used by
        // other builders.
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("nucleicRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }


    public AppointmentPayVoReq byPayData(DayAppointmentPayVoReq dayAppointmentPayVoReq, AppointmentRecordEntity appointmentRecordEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        // Builds and signs an AppointmentPayVoReq with the same fields as dayAppointmentPay, ready
        // for payCreateOrder.
        AppointmentPayVoReq appointmentPayVoReq=new AppointmentPayVoReq();
        appointmentPayVoReq.setMchCode(propertiesConstant.getMchCode());
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        appointmentPayVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        appointmentPayVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        appointmentPayVoReq.setProductInfo("预约挂号");
        appointmentPayVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        appointmentPayVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        appointmentPayVoReq.setNonceStr(SignUtil.getNonceStr());
        appointmentPayVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        appointmentPayVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        // The sign is computed over every field set above, with the merchant apply key.
        Map<String, String> map = SignUtil.getKeyAndValue(appointmentPayVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        appointmentPayVoReq.setSign(sign);
        return appointmentPayVoReq;


    }

    @Override
    public BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // 1.查询预约记录
        //`SYS_APPOINTMENT_ID` 系统生成的预约订单id
        AppointmentRecordEntity appointmentRecordEntity =appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        // Starts payment for a later-day record. Like dayAppointmentPay, it signs a request with
        // the stored amount, but it uses the APPOINTMENT service code and the general pay notify
        // URL.
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }
        // 2.获取服务配置信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        // 3.组装参数
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        // This service code and the general notify URL are what set later-day payments apart from
        // the DAY_APPOINTMENT requests built in dayAppointmentPay.
        payRequestVoReq.setServiceCode(ServiceCodeEnum.APPOINTMENT.getValue());
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());
        log.info("预约支付未加密:{}", JSON.toJSONString(payRequestVoReq));
        // The key/value map feeding the signature is logged before signing.
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        log.info("预约支付加密后:{}", JSON.toJSONString(map));
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        // 发起支付
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);

        return baseResponse;
    }


    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        // Posts the request to the configured pay URL and returns the parsed response. Extracting
        // and caching the prepay id is done on the task executor.
        try{
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            JSONObject jsonObject = JSONObject.parseObject(body);
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            // 异步
            taskExecutor.execute(()->{
                // data must contain the marker text; otherwise the task fails on its own thread
                // and the returned response is unaffected.
                String data = baseResponse.getData();
                // 再提取prepay_id
                int start = data.indexOf("prepay_id=") + 10;
                // Takes the text between "prepay_id=" (10 characters, skipped by the +10) and the
                // following quote before paySign. For example, ...prepay_id=AB","paySign... gives
                // "AB".
                int end = data.indexOf("\",\"paySign");
                // If the end marker is missing, end is -1 and substring throws inside the task.
                String prepayId = data.substring(start,end);
                log.info("prepayId: " + prepayId);
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                // 存入缓存
                jedisCluster.set(sysAppointmentId,prepayId);
                // The prepay id is kept under the sysAppointmentId for 518400 seconds (60 * 60 *
                // 24 * 6, six days).
                jedisCluster.expire(sysAppointmentId,518400);// 有效期为6天 60s*60*24*6 = 518400s
            });
            return baseResponse;
        }catch (Exception e){
            // Any failure in the post or the parse returns an error response with a fixed retry
            // message.
            log.error("发起支付失败"+e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }

    }

    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds the pay-confirm request for payAppointmentPayToHis from the stored record and the
        // payment notification.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId()); //医院的预约订单id
        // The pay channel sent to HIS is a fixed literal rather than the notification's channel.
        payRegistrationReq.setPayChannel("HLWYYWXZF");
        // flowNo carries the payment platform's trade number.
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());//支付金额
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // The pay message order id is the notification's outTradeNo, which is the sysAppointmentId
        // sent when payment started.
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());//平台订单号
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());//支付金额
        payRegistrationMsg.setSuccess("Y");
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(),"yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        // Routed with the record's hospital code as the organ code.
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }

    /**
     * 更新排班状态
     */
    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        // The mapper updates the schedule from the same-day order fields.
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }


    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo){
        // Schedule request for the confirmation flow. Channel and channel name are fixed to
        // USER_APPLETS, and the query covers only admDate.
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();

        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();

        getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
        getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());

        gatewayReq.setBody(getScheduleReqVO);
        // The confirmation input carries no channel, so a fixed channel value is used.
        gatewayReq.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("confirmAppointmentVo");
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayReq;

    }

    /**
     * 获取自己的医生排班信息
     * @return
     */
    private List<GetScheduleResItems> getHisDaySchedule( ConfirmAppointmentVo confirmAppointmentVo) {
        // Fetches the doctor schedule (GET_DOC_SCHEDULE_INFO) and keeps items whose docCode and
        // admTimeRange equal the request's. Every gateway failure returns an empty list instead of
        // throwing, which confirmAppointment turns into a ScheduleException.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);

        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(),
                RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(),
                gatewayRequest,
                GetScheduleResVO.class);

        // A null response, a non-"1" code, a null data body and an empty item list each return a
        // new empty list, with only the log line telling them apart.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();

        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        // The item list read from the response; it is empty-checked before filtering.
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        //指定医生 指定时间
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())
        ).collect(Collectors.toList());
        // The second filter keeps only the requested time range; for example, of three morning and
        // two afternoon items for the doctor, a morning request keeps three.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())
        ).collect(Collectors.toList());

        return getScheduleResItemsList;
    }
    /**
     * 获取科室排班信息
     * @return
     */
    private List<GetScheduleResItems> getHisSchedule( ConfirmAppointmentVo confirmAppointmentVo) {
        // Department-level variant using the GET_SCHEDULE route. It filters only by time range, so
        // items for any doctor are kept.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);

        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(),
                        RouteEnum.GET_SCHEDULE.getValue(),
                        gatewayRequest,
                        GetScheduleResVO.class);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();

        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        // Empty or missing items return an empty list, as in getHisDaySchedule.
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }

        //上午下午 上下午
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())
        ).collect(Collectors.toList());

        // Only items whose admTimeRange equals the request's remain.
        return getScheduleResItemsList;
    }

    private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems,ConfirmAppointmentVo confirmAppointVo){
        // Copies the caller's confirmation fields into a new object. Fees come from the HIS
        // schedule item, while totalFee is the caller's value and is not recomputed from them.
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
        // regFee and diagFee are replaced by the live HIS values.
        confirmAppointmentVo.setRegFee(getScheduleResItems.getRegFee());
        confirmAppointmentVo.setDiagFee(getScheduleResItems.getDiagFee());
        confirmAppointmentVo.setTotalFee(confirmAppointVo.getTotalFee());
        confirmAppointmentVo.setRegTitleCode(confirmAppointVo.getRegTitleCode());
        confirmAppointmentVo.setRegTitleName(confirmAppointVo.getRegTitleName());
        confirmAppointmentVo.setScheduleHisId(confirmAppointVo.getScheduleHisId());
        confirmAppointmentVo.setScheduleLevelName(confirmAppointVo.getScheduleLevelName());

        // The time slots come from the HIS item; a null or empty list is replaced by an empty
        // ArrayList, so the cached snapshot never has a null list.
        List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
        if(CollectionUtils.isEmpty(timeArrangeItemsList)){
            timeArrangeItemsList = new ArrayList<>();
        }
        confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);


        return confirmAppointmentVo;
    }


    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {

        // Admin refund for records in WAIT_CONFIRMED statuses. It requires both the record and its
        // pay order, signs a full refund with the merchant configuration, and marks the record
        // ADMIN_LAUNCH_REFUND_SUCCESS when the refund returns code "1". Any other code returns an
        // error and leaves the record unchanged.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        // Either row missing gives the same "cannot refund" error as a wrong status.
        if(null == appointmentPayorderEntity || null == appointmentRecordEntity){
            return BaseResponse.error("当前状态不能退款！");
        }
        // Only records whose status is in WAIT_CONFIRMED may be refunded here; the status is
        // unboxed for the check.
        if(!(WAIT_CONFIRMED).contains(appointmentRecordEntity.getAppointStatus().intValue())){
            return BaseResponse.error("当前状态不能退款！");
        }

        // This lookup uses getBizSysSeq, whereas withdrawNumber and the payment methods use
        // getBizSysSeqGH.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());

        if(null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        appointmentRecordEntity.getAppointmentType();

        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        //预约
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());

        // Full refund of the stored payAmount against the pay order's dealSeq.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(this.propertiesConstant.getRefundNotifyUrl());


        // Signed after all fields are set, with the configuration's apply key.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);

        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

        requestRefundOrderVoReq.setSign(sign);
        //调用收银台退款
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);



        // refund never returns an exception, so a non-"1" code is the only failure signal.
        if("1".equals(baseResponse.getCode())){
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
            appointmentRecordEntity.setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
            // Non-selective update by primary key: every column is written from the record as
            // loaded above plus the new status and remark.
            appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
        }else {
            return BaseResponse.error("发起退款失败");
        }

        return BaseResponse.success("发起退款成功");
    }

    @Override
    public void unLock(CancelRegisterReq cancelRegisterReq) throws AppointmentException {

        log.info("执行取消锁号------>{}",cancelRegisterReq);

        // Releases a HIS registration or lock through appointmentClient.cancelOrder, using the
        // fixed applet channel and the configured organ code. It returns normally only when HIS
        // answers with code "1".
        FrontRequest<CancelRegisterReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【取消锁号】请求参数 gatewayRequest: "+JSON.toJSONString(gatewayRequest));

        // The request object is passed as given by the caller, apart from the wrapper fields set
        // above.
        FrontResponse<CancelRegisterRes> cancelRegisterResFrontResponse = appointmentClient.cancelOrder(gatewayRequest);

        log.info("【取消锁号】返回参数 gatewayResponse:"+JSON.toJSONString(cancelRegisterResFrontResponse));


        // A null response and a non-"1" code both throw the same generic message; only the log
        // line carries the HIS details.
        if (cancelRegisterResFrontResponse == null) {
            throw new AppointmentException("his请求失败");
        }
        if (!"1".equals(cancelRegisterResFrontResponse.getCode())) {
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}",
                    cancelRegisterResFrontResponse.getErrCode(),cancelRegisterResFrontResponse.getMessage());
            throw new AppointmentException("his请求失败");

        }

        return;
    }


    @Override
    public GetAppointRecords appointmentRecord(GetAppointRecordReq getAppointRecordReq) {

        FrontRequest gatewayRequest = new FrontRequest();
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAppointRecordReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return null;
    }

    @Override
    public BaseResponse<String> cancelAppointment(String sysAppointmentId, String authCode,String organId) throws AppointmentException {

        // Cancels a PAY record at HIS, marks it CANCEL and sends a channel push. A missing record
        // or any other status returns an error response without calling HIS.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

         // Unlike the other cancel method, a missing record returns an error response instead of
         // throwing.
         if(null==appointmentRecordEntity){
             return BaseResponse.error("没有当前挂号订单取消失败");
         }
         // Only PAY records may be cancelled here; others are sent to the hospital window.
         if(!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())){
             return BaseResponse.error("当前订单状态不可取消 请联系窗口进行取消");
         }
         //取消锁号
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();

        // 查询院区编码
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        // The area code is resolved from the organId argument, not from the record.
        cancelRegisterReq.setHospAreaCode(hospAreaCode);
        // The record's patientId is sent as both cardNo and patientId.
        cancelRegisterReq.setCardNo(appointmentRecordEntity.getPatientId());
        cancelRegisterReq.setPatientId(appointmentRecordEntity.getPatientId());
        cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        cancelRegisterReq.setClinicDate(appointmentRecordEntity.getAdmDate());

        // unLock throws on any HIS failure, so the record keeps its PAY status when HIS refuses.
        unLock(cancelRegisterReq);

        //修改预约订单状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        // This value is written together with the CANCEL status and matches the status argument of
        // the push call below.
        appointmentRecordEntity.setScheduleLevelName("8");
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        //缓存授权码12小时，再推送取消消息
        if(StrUtil.isNotBlank(authCode)) {
            // Stored only when the key is absent (NX) and kept for 43200 seconds (60 * 60 * 12); a
            // code already stored for this appointment is kept.
            jedisCluster.set(sysAppointmentId + "_authCode", authCode, "NX", "EX", 60 * 60 * 12);
        }
        // The push receives a null auth code; the record is already updated, so a push failure
        // surfaces as a RuntimeException after the cancellation is saved.
        try {
            pushService.alipayAppointmentSuccessMsgPush(sysAppointmentId,"8",null);
        } catch (Exception e) {
            // Wrapping in RuntimeException lets the checked push exception leave a method that
            // declares only AppointmentException.
            throw new RuntimeException(e);
        }

        return BaseResponse.success();


    }
    private CardDetailsInfoRespVO getCardDetail(String cardId){

        // Card lookup with the fixed "app" channel code; it returns whatever the card utility
        // returns, and callers in this class check for null.
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    //挂号基础校验
    private void checkRegistBase(String idNo, String deptCode) throws AppointmentException {
        // Computes the patient's age as a Period between the ID number's yyyyMMdd birth date and
        // today, then applies one rule per department code. 10248 requires zero years and at most
        // 7 months, so 7 months passes and 8 fails. 1015 allows up to 14 full years, so 14 years
        // 11 months passes. 1044 refuses gender "M". A birth string in another format makes
        // LocalDate.parse throw.
        Period period = Period.between(LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo), DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDate.now());
        //新生儿
        if("10248".equals(deptCode)){
            // Any full year, or more than 7 months within the first year, fails the newborn rule.
            if(period.getYears()!=0 || period.getMonths() > 7){
                throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        //儿科判断
        List<String> pediatricList = Arrays.asList("1015");
        // Each matching department returns after its own check, so later rules never run for it.
        if(pediatricList.contains(deptCode)){
            // Only the years part is compared, so 14 years and any months still passes.
            if(period.getYears() > 14){
                throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        //妇产科
        List<String> gynaecologyList = Arrays.asList("1044");
        // Only an explicit "M" from the ID number is refused; any other returned value passes.
        if(gynaecologyList.contains(deptCode)){
            String gender = IdCardUtil.getGenderByIdCard(idNo);
            if("M".equals(gender)){
                throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
            }
            return;
        }
    }

}

package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.IdcardUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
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

@Service
public class AppointmentServiceImpl implements AppointmentService {
    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);
    public static final int HAF_HOURS = 30 * 60;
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

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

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

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;


    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private PushService pushService;

    /**
     * 表示挂号状态的
     */
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private AppointmentClient appointmentClient;

    @Autowired
    private CacheService cacheService;

    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {

        /* 根据 入参时间判断预约场景 */
        String admDate = confirmAppointmentVo.getAdmDate();

        /*实时查询排班的记录*/
        List<GetScheduleResItems> getScheduleResItemsList = getHisDaySchedule(confirmAppointmentVo);
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }
        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);
        confirmAppointmentVo = buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        // 区分当日挂号与周挂号
        if (String.valueOf(LocalDate.now()).equals(admDate)) {
            confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT); // 2
        } else {
            confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        }
        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
        return confirmAppointmentId;
    }
    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        log.info("当日挂号创建订单 入参{}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }
        if (IdcardUtil.isValidCard(createOrderVoReq.getIdNo())) {
            registrationRules(createOrderVoReq.getIdNo(), createOrderVoReq.getDeptCode());
        }
        long sysAppointmentId = snowflakeIdWorker.nextId();
        // 生成本地的挂号记录信息
        AppointmentRecordEntity appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, null, null, createOrderVoReq);
        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        // 创建请求his接口所需的一些参数信息 dayRegisterReq dayRegisterReqFrontRequest
        FrontRequest<DayRegisterReq> dayRegisterReqFrontRequest = bulidDayRegisterReq(createOrderVoReq, null);
        log.info("请求当日挂号接口入参->{}", JSON.toJSONString(dayRegisterReqFrontRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<DayRegisterRes> dayRegisterResFrontResponse = appointmentClient.dayRegister(dayRegisterReqFrontRequest);
        log.info("请求当日挂号接口出参->{}", JSON.toJSONString(dayRegisterResFrontResponse, SerializerFeature.WriteMapNullValue));
        if (!"1".equals(dayRegisterResFrontResponse.getCode())) {
            log.error("当日挂号失败");
            throw new AppointmentException("当日挂号失败" + dayRegisterResFrontResponse.getMessage());
        }

        if(null == dayRegisterResFrontResponse.getBody().getAppointId()){
            log.error("当日挂号失败 his没有返回唯一发票");
            throw new AppointmentException("当日挂号失败" + dayRegisterResFrontResponse.getMessage());
        }

        appointmentRecordEntity.setReceptId(dayRegisterResFrontResponse.getBody().getReceiptId());
        appointmentRecordEntity.setAppointmentId(dayRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setAppointmentNo(dayRegisterResFrontResponse.getBody().getNo());
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);

        if(createOrderVoReq.getChannelName().contains("ALIPAY")){
            taskExecutor.execute(()->{
                try {
                    pushService.alipayAppointmentSuccessMsgPush(String.valueOf(sysAppointmentId),"1",createOrderVoReq.getAuthCode());
                } catch (Exception e) {
                    log.error("推送失败",e);
                }
            });
        }
        return appointmentRecordEntity.getSysAppointmentId();
    }

    private void registrationRules(String idNo, String deptCode) throws AppointmentException {
        log.info("registrationRules 入参 idNo - >{}, deptCode - > {}", idNo, deptCode);
        final String gender = Convert.toStr(IdcardUtil.getGenderByIdCard(idNo));
        final int age = IdcardUtil.getAgeByIdCard(idNo);
        // 儿科号
        final String[] pediatricClinic = {"200701", "200706"};
        if (Arrays.asList(pediatricClinic).contains(deptCode) && age > 18) {
            throw new AppointmentException("儿科门诊，只允许18周岁及以下挂号");
        }
        // 妇科号
        final String[] gynecology = {"800501"};
        if (Arrays.asList(gynecology).contains(deptCode) && "1".equals(gender)) {
            throw new AppointmentException("妇科门诊，只允许女性挂号");
        }
    }

    /**
     * 创建当日挂号请求参数体
     */
    private FrontRequest<DayRegisterReq> bulidDayRegisterReq(DayAppointmentCreateOrderVoReq createOrderVoReq,
                                                             FrontResponse<PayRegistrationRes> payRegistrationResFrontRespons1) {
        FrontRequest<DayRegisterReq> frontRequest = new FrontRequest<>();
        DayRegisterReq dayRegisterReq = new DayRegisterReq();

        dayRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        dayRegisterReq.setRegFee(createOrderVoReq.getRegFee());
        dayRegisterReq.setPayChannel(createOrderVoReq.getChannelName());
        dayRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setTimeFlag(createOrderVoReq.getEndTime());
        dayRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        dayRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        dayRegisterReq.setPatientId(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        dayRegisterReq.setRegDate(createOrderVoReq.getAdmDate());
        dayRegisterReq.setMedicalFee(createOrderVoReq.getDiagFee());
        String hospAreaCode = cacheService.getHospAreaCode(createOrderVoReq.getHospitalId());
        dayRegisterReq.setHospAreaCode(hospAreaCode);
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(dayRegisterReq);
        return frontRequest;
    }

    /**
     * 组装挂号缴费请求参数体
     */
    private FrontRequest<PayRegistrationReq> buildPayRegistrationReq(DayAppointmentCreateOrderVoReq createOrderVoReq) {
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
        GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
        getScheduleResItems.setLocName(createOrderVoReq.getDeptName()); // 科室
        getScheduleResItems.setScheduleId(createOrderVoReq.getScheduleHisId()); // 唯一标识
        getScheduleResItems.setAdmDate(createOrderVoReq.getAdmDate() + createOrderVoReq.getStarTime());
        getScheduleResItems.setDocCode(createOrderVoReq.getDocCode());
        getScheduleResItems.setDocName(createOrderVoReq.getDocName());
        getScheduleResItems.setRegFee(createOrderVoReq.getRegFee());// 挂号费
        getScheduleResItems.setDiagFee(createOrderVoReq.getDiagFee());// 诊疗费
        getScheduleResItems.setRegTitleName(createOrderVoReq.getRegTitleName()); // 职称
        getScheduleResItems.setScheduleLevelName(createOrderVoReq.getScheduleLevelName()); // 排班级别
        return getScheduleResItems;
    }

}

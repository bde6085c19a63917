package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.his.pojo.vo.appoint.DayRegisterMsg;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RandomUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

@Slf4j
@Service
public class AppointmentServiceImpl implements AppointmentService {

    @Value("${icbc.dayRegistrationPaymentCallback}")
    private String dayPaymentCallback;

    public static final int HAF_HOURS = 1800;
    public static final int TWO_HOURS = 7200;
    public static final int CURRENT_DAY_APPOINTMENT = 2;
    public static final int NOT_CURRENT_DAY_APPOINTMENT = 1;
    public static final String YES_TOPAY = "1";
    public static final String NOT_TOPAY = "0";
    public static final String SUCCESS = "Y";
    public static final int HAVE_TIME_ARRANGE_FLAG = 1;
    public static final String HIS_MORNING = "0";
    public static final String HIS_AFTERNOON = "1";

    @Autowired
    private PayUtil payUtil;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private IcbcPaySerivce icbcPaySerivce;
    private final String ICBC_PAY_KEY = "icbc_pay_response";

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
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(new Integer[]{11, 15, 16, 17, 18});
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private AppointmentClient appointmentClient;
    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;
    private PayCallBackService payCallBackService;

    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {
        String admDate = confirmAppointmentVo.getAdmDate();
        List<GetScheduleResItems> getScheduleResItemsList = this.getHisDaySchedule(confirmAppointmentVo);
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }

        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);
        confirmAppointmentVo = this.buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        if (String.valueOf(LocalDate.now()).equals(admDate)) {
            confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        } else {
            confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        }
        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        // 直接生成2小时的确认码
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
        return confirmAppointmentId;
    }


    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws Exception {

        log.info("当日挂号创建订单 入参{}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));
        String sysAppointmentIdStr = RandomUtil.kzNumber("M");

        AppointmentRecordEntity appointmentRecordEntity = this.buildLockSourceAppointmentRecordEntity(sysAppointmentIdStr, null, null, createOrderVoReq);
        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        int i = appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("当日挂号创建订单返回结果为->{}", i);

        // 判断费用是否都为0 - 0元挂号
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee())).add(new BigDecimal(createOrderVoReq.getOtherFee()));
        if (totalFee.compareTo(BigDecimal.ZERO) == 0) {
            AppointmentRecordEntity zeroAppointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
            appointmentZeroOrder(zeroAppointmentRecordEntity);
        }
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 0元挂号
     */
    private void appointmentZeroOrder(AppointmentRecordEntity appointmentRecordEntity) {
        log.info("ZERO---0元挂号,处理订单信息-------开始");
        waitHisConfirm(appointmentRecordEntity);// 待his确认
        FrontRequest<DayRegisterReq> param = new FrontRequest<>();
        DayRegisterReq dayRegisterReq = new DayRegisterReq();
        dayRegisterReq.setRbasId(appointmentRecordEntity.getAppointmentId());
        dayRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        dayRegisterReq.setPatientId(appointmentRecordEntity.getPatientCardNo());
        dayRegisterReq.setTimeArrangeId(DateUtil.now());
        dayRegisterReq.setDeptNo(appointmentRecordEntity.getDeptCode());
        dayRegisterReq.setDoctorNo(appointmentRecordEntity.getDocCode());
        dayRegisterReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        dayRegisterReq.setTreatFee(appointmentRecordEntity.getServiceFee().toString());
        dayRegisterReq.setOtherFee(appointmentRecordEntity.getScheduleLevelName());
        DayRegisterMsg dayRegisterMsg = new DayRegisterMsg();
        dayRegisterMsg.setBankTranAmt(appointmentRecordEntity.getPayAmount());
        dayRegisterMsg.setBankTranNo(appointmentRecordEntity.getSysAppointmentId());
        dayRegisterMsg.setBankPNo(appointmentRecordEntity.getSysAppointmentId());
        dayRegisterMsg.setBankTranDate(DateUtil.today());
        dayRegisterMsg.setBankTranTime(DateUtil.formatTime(DateUtil.date()));
        dayRegisterMsg.setAutoTranNo(appointmentRecordEntity.getSysAppointmentId());
        dayRegisterReq.setRespMsg(dayRegisterMsg);
        param.setBody(dayRegisterReq);

        // 插入事务数据
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        businessResultMapper.insertSelective(businessResultEntity);

        log.info("ZERO---当日挂号支付请求his入参================-^.^-：" + JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        FrontResponse<DayRegisterRes> dayRegisterResFrontResponse = appointmentClient.dayRegister(param);
        log.info("ZERO---当日挂号支付请求his出参================-^.^-：" + JSON.toJSONString(dayRegisterResFrontResponse));

        // 更新事务数据
        if (!BeanUtil.isEmpty(dayRegisterResFrontResponse)) {
            businessResultEntity.setErrorCode(dayRegisterResFrontResponse.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterResFrontResponse.getMessage());
            businessResultEntity.setTransationId(dayRegisterResFrontResponse.getTransactionId());
            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterResFrontResponse.getBody()));
        }
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // 缴费成功-his确认成功
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setReceptId(dayRegisterResFrontResponse.getBody().getReceiptId());
        appointmentRecordEntity.setAdmAddress(dayRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setTakeAddress(dayRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("ZERO---当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

    }

    /**
     * 待his确认
     *
     * @param appointmentRecordEntity
     */
    private void waitHisConfirm(AppointmentRecordEntity appointmentRecordEntity) {
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayChannel("ZERO");
        appointmentRecordEntity.setPayChannelCode("ZERO");
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认：" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }


    /**
     * 挂号规则校验
     *
     * @param idNo
     * @param deptCode
     * @throws AppointmentException
     */
    private void registrationRules(String idNo, String deptCode) throws AppointmentException {
        log.info("registrationRules 入参 idNo - >{}, deptCode - > {}", idNo, deptCode);

        String gender = Convert.toStr(IdcardUtil.getGenderByIdCard(idNo));
        int age = IdcardUtil.getAgeByIdCard(idNo);
        String[] pediatricClinic = {"200701", "200706"};
        if (Arrays.asList(pediatricClinic).contains(deptCode) && age > 18) {
            throw new AppointmentException("儿科门诊，只允许18周岁及以下挂号");
        }
        String[] gynecology = {"800501"};
        if (Arrays.asList(gynecology).contains(deptCode) && "1".equals(gender)) {
            throw new AppointmentException("妇科门诊，只允许女性挂号");
        }

    }




    private FrontRequest<DayRegisterReq> bulidDayRegisterReq(DayAppointmentCreateOrderVoReq createOrderVoReq, FrontResponse<PayRegistrationRes> payRegistrationResFrontRespons1) {

        FrontRequest<DayRegisterReq> frontRequest = new FrontRequest<>();
        DayRegisterReq dayRegisterReq = new DayRegisterReq();
        dayRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        dayRegisterReq.setRegFee(createOrderVoReq.getRegFee());
        dayRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        dayRegisterReq.setPatientId(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setTimeArrangeId(createOrderVoReq.getAdmDate());
        dayRegisterReq.setMedicalFee(createOrderVoReq.getDiagFee());
        frontRequest.setTransactionId(MDC.get("trace_id"));
        frontRequest.setBody(dayRegisterReq);

        return frontRequest;

    }

    private FrontRequest<PayRegistrationReq> buildPayRegistrationReq(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        FrontRequest<PayRegistrationReq> frontRequest = new FrontRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setPatientId(createOrderVoReq.getDocCode());
        payRegistrationReq.setCardNo(createOrderVoReq.getPatientCardNo());
        payRegistrationReq.setAppointId(createOrderVoReq.getDeptCode());
        frontRequest.setTransactionId(MDC.get("trace_id"));
        frontRequest.setBody(payRegistrationReq);
        return frontRequest;
    }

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
}

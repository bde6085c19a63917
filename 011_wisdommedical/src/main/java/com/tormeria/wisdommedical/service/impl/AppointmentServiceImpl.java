package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.api.BillClient;
import com.tormeria.api.NucleicAcidBillingClient;
import com.tormeria.api.ScheduleClient;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.NucleicAcidBillingVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import his.pojo.vo.dto.NucleicAcidResDTO;
import his.pojo.vo.nucleicAcid.NucleicAcidReq;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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

    public final static int HAF_HOURS = 1800;
    public final static int TWO_HOURS = 7200;
    public final static int HS_DAY_APPOINTMENT = 3;// 核酸当日挂号

    public final static int CURRENT_DAY_APPOINTMENT = 2;//当日挂号

    public final static int NOT_CURRENT_DAY_APPOINTMENT = 1;//不是当日挂号

    public final static String YES_TOPAY = "1";

    public final static String NO_DAY_APPOINTMENT = "1";

    public final static String NOT_TOPAY = "0";

    public final static String SUCCESS = "Y";

    public final static int HAVE_TIME_ARRANGE_FLAG = 1;

    public final static String HIS_MORNING = "0";
    public final static String HIS_AFTERNOON = "1";

    @Autowired
    private ScheduleClient scheduleApi;

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    public final static int HALF_HOURS = 2400;

    @Autowired
    private PayUtil payUtil;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private BillClient billApi;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    public final static String SUCCESS_FLAG = "1";

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private NucleicAcidBillingClient nucleicAcidBillingApi;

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
     * 等待确认支付的状态
     */
    public final static List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);



    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private AppointmentClient appointmentClient;


    /**
     * 确认挂号
     *
     * @param confirmAppointmentVo 前端入参
     * @throws ScheduleException
     */
    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {
        String admDate = confirmAppointmentVo.getAdmDate();
        //查询排班信息
        List<GetScheduleResItems> getScheduleResItemsList = getHisDaySchedule(confirmAppointmentVo);
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }
        getScheduleResItemsList.get(0).getTimeArrangeItems();
        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);
        //参数整合
        confirmAppointmentVo = buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        //标识当日挂号 1 不是 2 同天

        if (String.valueOf(LocalDate.now()).equals(admDate)) {

            confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        }
        else {
            confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        }

        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        //设置key失效时间
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
        return confirmAppointmentId;
    }

    @Override
    public String nucleicAcidBilling(NucleicAcidBillingVoReq nucleicAcidBillingVoReq) throws AppointmentException {
        //步骤1:参数校验
        log.info("当日挂核酸号创建订单 入参{}",
                JSON.toJSONString(nucleicAcidBillingVoReq, SerializerFeature.WriteMapNullValue));

        CardDetailsInfoRespVO cardDetail = getCardDetail(nucleicAcidBillingVoReq.getCardId());


        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }
        FrontRequest<NucleicAcidReq> nucleicAcidReqFrontRequest = new FrontRequest<>();
        NucleicAcidReq nucleicAcidReq = new NucleicAcidReq();
        //就诊卡号
        nucleicAcidReq.setPatientId(nucleicAcidBillingVoReq.getPatientCardNo());
        nucleicAcidReq.setClinicDate(nucleicAcidBillingVoReq.getAdmDate());
        // 项目id
        nucleicAcidReq.setItemCode(nucleicAcidBillingVoReq.getItemCode());
        nucleicAcidReqFrontRequest.setBody(nucleicAcidReq);
        //步骤4:请求HIS进行创建订单接口
        FrontResponse<NucleicAcidResDTO> nucleicAcidResFrontResponse = nucleicAcidBillingApi.nucleicAcidBillingNew(nucleicAcidReqFrontRequest);
        if (nucleicAcidResFrontResponse == null) {
            log.error("当日挂核酸号创建订单失败 -> his请求无响应");
            throw new AppointmentException("当日挂核酸号创建订单异常");
        }

        if (!"1".equals(nucleicAcidResFrontResponse.getCode())) {
            log.error("当日挂核酸号创建订单失败-> his查询失败 err_code:{},mag:{}", nucleicAcidResFrontResponse.getErrCode(), nucleicAcidResFrontResponse.getMessage());
            throw new AppointmentException(nucleicAcidResFrontResponse.getMessage());
        }
        if (nucleicAcidResFrontResponse.getBody() == null) {
            log.error("当日挂核酸号创建订单失败 -> his响应实体异常");
            throw new AppointmentException(nucleicAcidResFrontResponse.getMessage());
        }
        // 返回正常
        NucleicAcidResDTO acidResFrontResponseBody = nucleicAcidResFrontResponse.getBody();
        //步骤5:构建订单信息
        long sysAppointmentId = snowflakeIdWorker.nextId();
        AppointmentRecordEntity appointmentRecordEntity = buildNucleicAcidBillingEntity(sysAppointmentId, nucleicAcidBillingVoReq, acidResFrontResponseBody);
        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        //步骤6:发送延时队列判断是否已经进行支付
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        return appointmentRecordEntity.getSysAppointmentId();

    }

    private AppointmentRecordEntity buildNucleicAcidBillingEntity(long sysAppointmentId, NucleicAcidBillingVoReq createOrderVoReq, NucleicAcidResDTO acidResFrontResponseBody) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentId(acidResFrontResponseBody.getData().getLabOrderNo());
        appointmentRecordEntity.setAppointmentNo(acidResFrontResponseBody.getData().getPrescNo());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setAdmAddress("核酸门诊");
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmRange(Byte.valueOf("4"));
        appointmentRecordEntity.setAppointmentTime(DateUtil.parse(createOrderVoReq.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(HS_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode("核酸门诊");
        appointmentRecordEntity.setDeptName("采样点");
        appointmentRecordEntity.setDocCode("HSDOCZNK");
        appointmentRecordEntity.setDocName("核酸门诊");
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName("肿瘤医院");
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setAdmTimeRange("6:00-18.30");
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            //获取就诊卡号
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            //获取HisPmi
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
        }
        appointmentRecordEntity.setPayAmount(acidResFrontResponseBody.getData().getOrderAmount());
        appointmentRecordEntity.setRegFee(new BigDecimal(acidResFrontResponseBody.getData().getOrderAmount()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0.00"));
        appointmentRecordEntity.setScheduleHisId("1");
        appointmentRecordEntity.setRegTitleName("核酸检测");
        appointmentRecordEntity.setScheduleLevelName("核酸检测");
        appointmentRecordEntity.setScheduleType("4");
        appointmentRecordEntity.setSysAppointmentId(String.valueOf( sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf( snowflakeIdWorker.nextId()) );
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()) );
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId("1");
        appointmentRecordEntity.setRemark("当日挂核酸成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        appointmentRecordEntity.setTakeTime("");
        return appointmentRecordEntity;
    }

    @Override
    public BaseResponse<String> nucleicAcidBillingPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        log.info("当日挂核酸支付入参：" + JSON.toJSONString(dayAppointmentPayVoReq));
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("appointmentRecordEntity：" + JSON.toJSONString(appointmentRecordEntity));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if(null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        BaseResponse<String> baseResponseTwo = new BaseResponse<>();
        String getDateValue = jedisCluster.get("repay_hs" + dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("当日挂核酸支付二次拉起预备订单号：" + JSON.toJSONString("repay_hs" + dayAppointmentPayVoReq.getSysAppointmentId()));
        log.info("redis中是否存在该支付信息：" + getDateValue);
        if (getDateValue != null) {
            baseResponseTwo.setMsg("操作成功");
            baseResponseTwo.setCode("1");
            baseResponseTwo.setData(getDateValue);
            log.info("当日挂核酸支付二次支付出参：" + JSON.toJSONString(baseResponseTwo));
            return baseResponseTwo;
        }
        // 调用支付中心
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getUncleicPayNotifyUrl());
        // 参数签名
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("当日挂核酸支付出参：" + JSON.toJSONString(baseResponse));
        String payBody = baseResponse.getData();
        log.info("首次拉起回调信息存redis：" + payBody);
        String keyValue = "repay_hs" + dayAppointmentPayVoReq.getSysAppointmentId();
        // 存值
        String set = jedisCluster.set(keyValue, payBody);
        // 有效期
        jedisCluster.expire(keyValue, HALF_HOURS);
        log.info("redis中存一次支付参数是否成功：" + JSON.toJSONString(set));
        return baseResponse;
    }



}

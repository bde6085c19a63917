package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.ExamineMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.IdCardUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * Registration service. Confirmation caches the adjusted request in Redis under a fresh id.
 * Same-day ordering checks the patient, earlier orders and the live HIS schedule before handing
 * the slot to dayLock.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    /**
     * redis存储his挂号信息存活时间（单位：s）
     */
    public static final int TWO_HOURS = 120 * 60;
    public final static int CURRENT_DAY_APPOINTMENT = 2;
    public final static int NOT_CURRENT_DAY_APPOINTMENT = 1;
    public final static String YES_TOPAY = "1";
    public final static String NOT_TOPAY = "0";
    public final static String SUCCESS = "Y";
    public final static int HAVE_TIME_ARRANGE_FLAG = 1;

    public final static String HIS_MORNING = "0";
    public final static String HIS_AFTERNOON = "1";

    @Autowired
    ServicePayBillMapper servicePayBillMapper;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private ScheduleApi scheduleApi;
    @Autowired
    private AppointApi appointApi;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    private static final String REFUND_FAIL = "退款失败，退款请求body为空！";
    private static final String REFUND_ORDER_ERROR = "退款失败，查询订单信息为空！";
    private static final String NO_REFUND = "当前状态不能退款！";
    private static final String BASERESPONSE_NULL = "refundforHis->发起退款失败，返回参数baseResponse为空";
    private static final String NETWORK_EXCEPTION = "订单异常，发起退款失败！";
    private static final String ERROR_INFO = "refundforHis->发起退款失败，错误信息为：{}";
    private static final String REQ_ERROR_FAIL = "发起退款失败";
    private static final int HIS = 1;
    private static final String HIS_ERROR_FAIL = "his方发起退款申请";
    private static final String REFUND_AMOUNT_NULL = "RefundServiceImpl.checkParams->退费金额为空";
    private static final String REFUND_AMOUNTS = "退款失败，退费金额为空！";
    private static final String REFUND_AMOUNTS_FAIL = "退款失败，退费金额大于缴费金额！";
    private static final String PAY_CHANNL_NULL = "RefundServiceImpl.checkParams->支付渠道为空";
    private static final String PAY_CHANNL = "退款失败，支付渠道为空！";
    private static final String PAY_CHANNL_MISMATCH = "退款失败，支付渠道不匹配！";
    private static final String NOT_CONFIG = "业务配置信息为空，退款失败";

    @Autowired
    PayUtil payUtil;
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
    @Autowired
    private RedisTemplate redisTemplate;

    public final static List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    @Autowired
    private ExamineMapper examineMapper;
    @Autowired
    EncryptUtils encryptUtils;
    @Autowired
    private ICardService iCardService;
    @Autowired
    private PayCallBackService payCallBackService;
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    private final String REDIS_PAY_LOCK = "HBBD-YYGH-SH-";
    private final String REDIS_PAYMENT_PARAMETERS = "HBBD-ZFCS-";

    @Value("${hisFontUrl}")
    private String hisFontUrl;

    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {
        //1. 实时查询医生排班
        String admDate = confirmAppointmentVo.getAdmDate();
        // Live HIS schedule query. An empty result throws. Otherwise only the first item is used.
        List<GetScheduleResItems> getScheduleResItemsList = getHisDaySchedule(confirmAppointmentVo);
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }
        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);

        confirmAppointmentVo = buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);

        // admDate was read before buildConfirmAppointmentVo replaced the object, so this compares
        // the caller's date. String.valueOf(LocalDate.now()) gives ISO yyyy-MM-dd, so admDate must
        // use that form to count as today. The block runs only for today and when isTimeArrange
        // equals 1.
        if (Objects.equals(String.valueOf(LocalDate.now()), admDate) && Objects.equals(confirmAppointmentVo.getIsTimeArrange(), HAVE_TIME_ARRANGE_FLAG)) {
            List<TimeArrangeItems> timeArrangeItems = confirmAppointmentVo.getTimeArrangeItems();
            if (!CollectionUtils.isEmpty(timeArrangeItems)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
                timeArrangeItems.stream().filter(timeArrangeItem -> {
                    LocalDateTime localDateTime = LocalDateTime.now();
                    String admDteTimeStr = admDate + " " + timeArrangeItem.getStartTime();
                    String nowDateTimeStr = localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm"));
                    try {
                        Long admDteTime = sdf.parse(admDteTimeStr).getTime();
                        Long nowDateTime = sdf.parse(nowDateTimeStr).getTime();
                        return admDteTime <= nowDateTime;
                    } catch (Exception e) {
                        log.error("转换日期异常:" + e);
                        return false;
                    }
                }).collect(Collectors.toList());
            }

        }
        //2.存入redis
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        // This is set before serialization so the cached copy carries the pay flag.
        confirmAppointmentVo.setWhetherToPay(YES_TOPAY);
        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        // TWO_HOURS is 120 * 60 = 7200 seconds. The returned snowflake id is the only key to this
        // cached JSON.
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);

        return confirmAppointmentId;
    }

    /*
     *  当日挂号创建订单
     */
    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException, NoSuchMethodException {
        //获取就诊人性别，年龄
        String idNo = createOrderVoReq.getIdNo();
        String gender = IdCardUtils.judgeGender(idNo);
        int age = IdCardUtils.countAge(idNo);
        // These checks return a message string instead of throwing, so the caller gets them
        // through the same return value as the appointment id. Dept 1014 rejects ages above 18, so
        // a patient of exactly 18 passes.
        if ("1014".equals(createOrderVoReq.getDeptCode())) {
            if (age > 18) {
                return "儿科门诊，只允许18周岁及以下挂号";
            }
        }
        if ("9023".equals(createOrderVoReq.getDeptCode())) {
            // A judgeGender result of "2" is turned away for dept 9023, and "1" for dept 1013. Any
            // other result passes both checks.
            if ("2".equals(gender)) {
                return "男科门诊（不孕不育专科），只允许男性挂号";
            }
        }
        if ("1013".equals(createOrderVoReq.getDeptCode())) {
            if ("1".equals(gender)) {
                return "妇（产）科门诊，只允许女性挂号 ";
            }
        }

        //查询挂号数据库，查看是否存在挂号数据，存在返回存在也提示
        List<AppointmentRecordEntity> recordEntity = appointmentRecordMapper.selectByTime(createOrderVoReq.getAdmDate(),createOrderVoReq.getCardId(), createOrderVoReq.getDeptCode(),String.valueOf(CURRENT_DAY_APPOINTMENT));
        // Only records with the same admission date, card and department, and with appointment
        // type CURRENT_DAY_APPOINTMENT ("2"), are counted. Any one of them blocks a second order.
        if (recordEntity.size() > 0) {
            return "挂号失败，该就诊人已有本科室挂号单,请选择其他日期或其他科室";
        }


        // 校验号源是否存在
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(createOrderVoReq);
        log.info("当日挂号创建订单 查询号源是否存在 请求his入参：" + gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("当日挂号创建订单 查询号源是否存在 请求his出参：{}",JSON.toJSONString(gatewayResponse));
        // A null response, a code other than "1" and null data all give the same slot-taken
        // message. Only an empty item list gets the separate schedule-missing message.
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
        log.info("当日挂号创建订单 查询号源是否存在过滤前医生排班：" + scheduleResItemsList);
        // This narrows to the requested doctor first, then to the requested half-day. The first
        // item left is taken as the slot.
        scheduleResItemsList = scheduleResItemsList.stream().filter(obj -> obj.getDocCode().equals(createOrderVoReq.getDocCode())).collect(Collectors.toList());
        log.info("当日挂号创建订单 查询号源是否存在根据医生code过滤出该医生排班：" + scheduleResItemsList);
        scheduleResItemsList = scheduleResItemsList.stream().filter(obj -> obj.getAdmTimeRange().equals(createOrderVoReq.getAdmTimeRange())).collect(Collectors.toList());
        log.info("当日挂号创建订单 查询号源是否存在根据午别过滤出该医生排班：" + scheduleResItemsList);

        // When nothing matches, the method returns null instead of throwing, which is neither an
        // id nor one of the messages above.
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return null;
        }
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        AppointmentRecordEntity appointmentRecordEntity = null;

        // The id is made before dayLock so that the same value is passed to the lock and used for
        // the Redis keys.
        long sysAppointmentId = snowflakeIdWorker.nextId();

            // The Redis keys below are built from sysAppointmentId, but the string returned to the
            // caller is whatever dayLock returns, so the caller's id comes from dayLock and not
            // straight from the generator.
            String returnSysAppointmentId = dayLock(sysAppointmentId, createOrderVoReq, gatewayResponse, getScheduleResItem);

        log.info("AuthCode == ->{}",createOrderVoReq.getAuthCode());
        // The authCode key is written only when an auth code is present, with NX and a life of
        // 3600 * 12 = 43200 seconds. The "_time" key below is always written. Its value is the pay
        // deadline, 30 minutes after now in "yyyy-MM-dd HH:mm:ss" form, while the key itself also
        // lives 43200 seconds. NX leaves an existing key for the same id unchanged.
        if (!StrUtil.isBlank(createOrderVoReq.getAuthCode())) {
            // 当日挂号免密支付，key为挂号订单ID_authCode，value是authCode
            jedisCluster.set(sysAppointmentId + "_authCode", createOrderVoReq.getAuthCode(), "NX", "EX", 3600 * 12);
        }
        //存储挂号支付超时时间（当前时间后30分钟）
        jedisCluster.set(sysAppointmentId + "_time", DateUtil.format(DateUtil.offsetMinute(DateUtil.date(), 30), "yyyy-MM-dd HH:mm:ss"), "NX", "EX", 3600 * 12);

        return String.valueOf(returnSysAppointmentId);
    }

}

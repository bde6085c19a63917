package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.IdCardUtils;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * Builds the hospital gateway requests for appointment and same-day registration, and creates
 * appointment orders from a schedule lookup, a slot lock and a local record.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {
    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private ScheduleApi scheduleApi;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;
    //预约挂号创建订单
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        //1.判断患者是否可以挂号

        String idNo = createOrderVoReq.getIdNo();

        String gender = IdCardUtils.judgeGender(idNo);
        int age = IdCardUtils.countAge(idNo);
        // These eligibility checks return a message through the same String return that otherwise
        // carries the order id, so they neither throw nor roll back. For department 1014, age 18
        // passes and 19 is rejected. Gender "2" is rejected for 9023 and "1" for 1013.
        if ("1014".equals(createOrderVoReq.getDeptCode()) && age > 18){
            return "儿科门诊，只允许18周岁及以下挂号";
        }else if ("9023".equals(createOrderVoReq.getDeptCode()) && "2".equals(gender)){
            return "男科门诊（不孕不育专科），只允许男性挂号";
        }else if ("1013".equals(createOrderVoReq.getDeptCode()) && "1".equals(gender)){
            return "妇（产）科门诊，只允许女性挂号 ";
        }

        // Any existing record with status "1" for the same visit date, card and department blocks
        // a second order for that department on that day.
        List<AppointmentRecordEntity> recordEntity = appointmentRecordMapper.selectByTime(createOrderVoReq.getAdmDate(),createOrderVoReq.getCardId(),createOrderVoReq.getDeptCode(), String.valueOf(1));
        if (recordEntity.size() > 0){
            return "挂号失败，该就诊人已有本科室挂号单,请选择其他日期或其他科室";
        }

        //2.生成订单号
        long sysAppointmnetId = snowflakeIdWorker.nextId();
        //3.查询此时间段 号源是否存在
        GetScheduleResItems getScheduleResItems = isHasAppointmentInfo(createOrderVoReq);
        // Null means the schedule has no item for the requested time range. Throwing here rolls
        // back the transaction, because rollbackFor covers every Exception.
        if (null == getScheduleResItems){
            throw new AppointmentException("此号段已被占用，请重新选用可用号段！");
        }
        AppointmentRecordEntity appointmentRecordEntity = null;
        //4.组装锁号所需的预约信息
        AppointmentRecordEntity appointmentRecordEntitysh = new AppointmentRecordEntity();
        appointmentRecordEntitysh.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        appointmentRecordEntitysh.setDeptCode(createOrderVoReq.getDeptCode());//科室
        appointmentRecordEntitysh.setDocCode(createOrderVoReq.getDocCode());//医生工号
        // admRange takes the time range as an integer, while admTimeRange below takes the start
        // time string.
        appointmentRecordEntitysh.setAdmRange(Convert.toInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntitysh.setAdmDate(createOrderVoReq.getAdmDate());//就诊时间
        appointmentRecordEntitysh.setAdmTimeRange(createOrderVoReq.getStartTime());//开始时间
        appointmentRecordEntitysh.setScheduleHisId(createOrderVoReq.getScheduleHisId());
            String seeNo;
               //5.锁号 获取就诊序号
                seeNo = reservationRegistrationLock(appointmentRecordEntitysh);
                // Without a visit sequence number no record is saved, and the exception rolls back
                // the transaction.
                if (null == seeNo) {
                    throw new AppointmentException("锁号失败 无法获取就诊序号");
                }
            //生成预约记录 成功
            appointmentRecordEntity = newBuildSuccessAppointmentRecordEntity(sysAppointmnetId,null,createOrderVoReq,getScheduleResItems,seeNo);
        //6.保存预约记录
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        //发送延迟订单消息
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // The message carries only the hospital code and order id, and is sent after the record is
        // inserted within the same transactional method.
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));

        //7.缓存该笔交易授权码
        if (!StrUtil.isBlank(createOrderVoReq.getAuthCode())) {
            // NX keeps an existing code for this order rather than overwriting it. EX 43200
            // expires it after 12 hours. For order 123456 the key is "123456_authCode".
            jedisCluster.set(appointmentRecordEntity.getSysAppointmentId()+"_authCode", createOrderVoReq.getAuthCode(), "NX", "EX", 43200L);//带过期时间
        }
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * Stores the serialized HIS request in the business result table under the appointment
     * business type. It always returns null.
     */
    public ConfirmRegisterRes appointmentCreateOrderLock(AppointmentCreateOrderVoReq createOrderVoReq,GatewayRequest<ConfirmRegisterReq> gatewayRequest)throws AppointmentException{
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(createOrderVoReq.getChannelName());
        businessResultEntity.setBusinessType(BusinessTypeEnums.APPOINTMENT.getValue().byteValue());
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号锁号 请求his入参：gatewayRequest:{}",gatewayRequest);
        return null;
    }

    /**
     * Returns the first schedule item whose time range equals the request's, or null when none
     * match. It throws when the response is missing, its code is not "1", its data is null or it
     * has no items.
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        GatewayRequest<GetScheduleReqVO> gatewayRequest =buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("挂号排班查询 his请求无响应");
        }else if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        } else if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }else{
            GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
            if(getScheduleResVO.getItems()==null || getScheduleResVO.getItems().isEmpty()){
                log.error("挂号排班查询 getSchedule -> his无排班信息");
                throw new AppointmentException("暂无排班信息");
            }

            List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
            log.info("预约挂号创建订单 查询号源是否存在过滤前医生排班："+scheduleResItemsList);
            scheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(appointmentCreateOrderVoReq.getAdmTimeRange())).collect(Collectors.toList());
            log.info("预约挂号创建订单 查询号源是否存在根据午别过滤出该医生排班："+scheduleResItemsList);
            if(CollectionUtils.isEmpty(scheduleResItemsList)){
                return null;
            }else{
                return scheduleResItemsList.get(0);
            }
        }
    }

    /**
     * Begin and end dates are both the visit date, so the query covers that single day for one
     * department and doctor.
     */
    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<GetScheduleReqVO>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());

        gatewayReq.setBody(getScheduleReqVO);
        gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        // Channel and channel name carry the same request value here and in the other builders.
        gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("appointmentCreateOrder");
        // Each gateway call gets its own snowflake transaction id, separate from the order id.
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayReq;
    }

    private GatewayRequest<ConfirmRegisterReq> buildConfirmRegisterReq(long sysAppointmentId,AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();
        confirmRegisterReq.setCardNo(appointmentCreateOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setSchemaId(appointmentCreateOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setIdNo(appointmentCreateOrderVoReq.getIdNo());
        confirmRegisterReq.setPatientName(appointmentCreateOrderVoReq.getPatientName());
        confirmRegisterReq.setOrderNumber(appointmentCreateOrderVoReq.getOrderNumber());
        confirmRegisterReq.setBeginTime(appointmentCreateOrderVoReq.getStartTime());
        confirmRegisterReq.setEndTime(appointmentCreateOrderVoReq.getEndTime());
        confirmRegisterReq.setIsFirst(appointmentCreateOrderVoReq.getIsFirst());
        //预约金额
        confirmRegisterReq.setRealCost(appointmentCreateOrderVoReq.getRealCost());

        // The same schedule id is sent as both schemaId and rbasId.
        confirmRegisterReq.setRbasId(appointmentCreateOrderVoReq.getScheduleHisId());//这里直接给排班id  直接赋值给【RBAS_ID】

        confirmRegisterReq.setClinicDate(appointmentCreateOrderVoReq.getAdmDate());//出诊日期
        confirmRegisterReq.setClinicTime(appointmentCreateOrderVoReq.getTimeArrange());//出诊时间
        confirmRegisterReq.setTimeArrangeId(appointmentCreateOrderVoReq.getTimeArrangeId());//排班时间段Id
        // Time flag "0" is morning and "1" is afternoon. Any other time range leaves the flag
        // unset.
        if (appointmentCreateOrderVoReq.getAdmTimeRange().equals(AdmTimeRangeEnum.MORNING.getValue())){
            confirmRegisterReq.setTimeFlag("0");//0-上午
        }else if (appointmentCreateOrderVoReq.getAdmTimeRange().equals(AdmTimeRangeEnum.AFTERNOON.getValue())){
            confirmRegisterReq.setTimeFlag("1");//1-下午
        }
        // The local order id, as a string, is the flow number that links the HIS registration to
        // this order.
        confirmRegisterReq.setFlowNo(String.valueOf(sysAppointmentId));
        gatewayRequest.setBody(confirmRegisterReq);
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("appointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * Same-day confirmation reuses ConfirmRegisterReq with only card, schedule, date and time-slot
     * fields, under the dayConfirmRegister keyword.
     */
    private GatewayRequest<ConfirmRegisterReq> buildDayConfirmRegisterReq(long sysAppointmentId,DayAppointmentCreateOrderVoReq createOrderVoReq){
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        ConfirmRegisterReq dayRegisterReq = new ConfirmRegisterReq();

        dayRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        dayRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());//出诊日期

        dayRegisterReq.setClinicTime(createOrderVoReq.getTimeArrange());//出诊时间
        dayRegisterReq.setTimeArrangeId(createOrderVoReq.getTimeArrangeId());//排班时间段Id

        gatewayRequest.setBody(dayRegisterReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayConfirmRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Builds a DayRegisterReq with patient, department, doctor, level and half-day fields under
     * the same dayConfirmRegister keyword. The pact code is fixed at "01".
     */
    private GatewayRequest<DayRegisterReq> buildNewDayConfirmRegisterReq(long sysAppointmentId, DayAppointmentCreateOrderVoReq createOrderVoReq){
        GatewayRequest<DayRegisterReq> gatewayRequest = new GatewayRequest<>();

        DayRegisterReq dayRegisterReq = new DayRegisterReq();
        dayRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setName(createOrderVoReq.getPatientName());
        dayRegisterReq.setSex(createOrderVoReq.getSex());
        dayRegisterReq.setPactCode("01");
        dayRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        dayRegisterReq.setDeptName(createOrderVoReq.getLocName());
        dayRegisterReq.setDoctName(createOrderVoReq.getDocName());
        dayRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        dayRegisterReq.setRegLeveName(createOrderVoReq.getRegLeveName());
        dayRegisterReq.setRegLeve(createOrderVoReq.getRegLeve());
        dayRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        dayRegisterReq.setNoonID(createOrderVoReq.getNoonID());
        dayRegisterReq.setTimeArrangeId(createOrderVoReq.getTimeArrangeId());//排班时间段Id


        gatewayRequest.setBody(dayRegisterReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayConfirmRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


}

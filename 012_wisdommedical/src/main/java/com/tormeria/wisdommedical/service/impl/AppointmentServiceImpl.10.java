package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.icbc.IcbcRequestRefundOrderVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private PayUtil payUtil;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private IcbcPaySerivce icbcPaySerivce;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private TaskExecutor taskExecutor;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;

    /**
     * Issues a refund through the ICBC pay service for one appointment. It returns an error when
     * no pay configuration exists or when the refund call reports false.
     */
    @Override
    public BaseResponse<String> dayRefundOnly(String sysAppointmentId, String refundAmount) throws Exception {
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        if(CollUtil.isEmpty(icbcPayConfigEntities)){
            return BaseResponse.error("工行支付配置为空 无法退号 退款");
        }
        // Only the first configuration row is used, even if several are stored.
        IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.get(0);
        if(BeanUtil.isEmpty(icbcPayConfigEntity)){
            return BaseResponse.error("工行支付配置为空 无法退号 退款");
        }
        IcbcRequestRefundOrderVo icbcRequestRefundOrderVo = new IcbcRequestRefundOrderVo();
        icbcRequestRefundOrderVo.setRefundAmount(refundAmount);
        // The refund serial is derived only from the appointment id, so repeated refund attempts
        // for one appointment send the same serial number.
        icbcRequestRefundOrderVo.setOutTrxSerialNo("tuikuan" +sysAppointmentId);
        icbcRequestRefundOrderVo.setOutTradeNo(sysAppointmentId);

        boolean b = icbcPaySerivce.icbcSendRefund(icbcRequestRefundOrderVo, icbcPayConfigEntity);
        if (b){
            return BaseResponse.success();
        }
        return BaseResponse.error("退款失败");
    }

    public static String convertToFen(String yuanAmountStr) {
        BigDecimal yuanAmount = new BigDecimal(yuanAmountStr);
        // Scales yuan to whole fen, rounding half up. For example, "12.345" becomes 1234.5 and
        // then "1235", and "12.3" becomes "1230". A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException.
        BigDecimal fenAmount = yuanAmount.multiply(new BigDecimal("100")).setScale(0, RoundingMode.HALF_UP);
        return fenAmount.toString();
    }

    private GetAdmissionReqVO BuildGetAdmissionReqVO(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
        getAdmissionReqVO.setCardId(createOrderVoReq.getCardId());
        getAdmissionReqVO.setCardNo(createOrderVoReq.getPatientCardNo());
        getAdmissionReqVO.setPatientID(createOrderVoReq.getPatientId());
        getAdmissionReqVO.setOrganCode("130268");
        getAdmissionReqVO.setChannelCode("PATIENT_ALIPAY");
        // Begin and end are both today's date, so only today's admissions are requested.
        getAdmissionReqVO.setBgDate(DateUtil.today());
        getAdmissionReqVO.setEdDate(DateUtil.today());
        return getAdmissionReqVO;
    }

    /**
     * Builds the "nucleicRegister" gateway request. It marks the payment as successful and uses
     * the admission date as the accounting date.
     */
    private GatewayRequest<PayRegistrationReq> buildNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity) {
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
        payRegistrationMsg.setAccdate(appointmentRecordEntity.getAdmDate());
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getSysAppointmentId());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess("Y");
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("nucleicRegister");
        // MDC.get returns null when no trace_id is bound on the current thread, so the transaction
        // id can be null.
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }


    /**
     * Builds a signed pay request for a day appointment. It uses the DAY_APPOINTMENT service code
     * and the day notify URL, while appointmentPay uses APPOINTMENT and the general notify URL.
     */
    public AppointmentPayVoReq byPayData(DayAppointmentPayVoReq dayAppointmentPayVoReq, AppointmentRecordEntity appointmentRecordEntity,ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
        appointmentPayVoReq.setMchCode(propertiesConstant.getMchCode());
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        appointmentPayVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        appointmentPayVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        appointmentPayVoReq.setProductInfo("预约挂号");
        appointmentPayVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        // The stored pay amount must be a numeric string, or BigDecimal throws. The actual and
        // total amounts are always equal here.
        appointmentPayVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        appointmentPayVoReq.setNonceStr(SignUtil.getNonceStr());
        appointmentPayVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        appointmentPayVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        // Every field must be set before the key/value map is built, because the signature is
        // computed from that map and attached afterwards.
        Map<String, String> map = SignUtil.getKeyAndValue(appointmentPayVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        appointmentPayVoReq.setSign(sign);
        return appointmentPayVoReq;
    }

    @Override
    public BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if(null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.APPOINTMENT.getValue());
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());
        log.info("预约支付未加密:{}", JSON.toJSONString(payRequestVoReq));
        // The signature is created after logging the map, and it is set last so it covers every
        // field set above.
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        log.info("预约支付加密后:{}", JSON.toJSONString(map));
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        return baseResponse;
    }

    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);

            // cache the prepay id for the order asynchronously
            taskExecutor.execute(() -> {
                String data = baseResponse.getData();
                // The response data must contain "prepay_id=" followed later by "\",\"paySign";
                // the +10 skips the 10 characters of "prepay_id=" so only the id itself is kept.
                String prepayId = data.substring(data.indexOf("prepay_id=") + 10,
                        data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                // The cache key is the bare system appointment id, so a second payment call for
                // the same order overwrites the earlier prepay id.
                jedisCluster.set(sysAppointmentId,prepayId);
                // 518400 seconds is 6 days (6 × 86400), after which the cached prepay id for this
                // order expires.
                jedisCluster.expire(sysAppointmentId, 518400);
            });
            return baseResponse;
        }catch (Exception e){
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }
    }

    /**
     * Builds the "PayRegistrationReq" gateway request that reports a completed payment to HIS,
     * using data from the stored record and from the pay notification.
     */
    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();

        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setPayChannel("HLWYYWXZF");
        // The flow number is the trade number from the pay notification, while the order id below
        // is the notification's own out trade number.
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess("Y");
        // The pay time is sent in "yyyy-MM-dd HH:mm:ss" form, for example 2000-01-01 08:30:00.
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        // The channel name is looked up from the record's channel code, and the raw code is sent
        // alongside it.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }

    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    /**
     * 构建获取排班信息请求
     */
    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();

        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        // Begin and end dates are both the admission date, so the query covers a single day.
        getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
        getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());
        gatewayReq.setBody(getScheduleReqVO);
        // Channel name and channel both take the USER_APPLETS value.
        gatewayReq.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("confirmAppointmentVo");
        gatewayReq.setTransactionId(MDC.get("trace_id"));
        return gatewayReq;
    }

    /**
     * 从HIS 获取日级挂号排班信息
     */
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);

        // Each call uses a new snowflake id as its request id.
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest,
                        GetScheduleResVO.class);
        //his请求无响应
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        //his 请求  查询失败
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        //his响应实体异常
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        //his响应实体中list异常
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }

        //过滤医生和时段
        getScheduleResItemsList = getScheduleResItemsList.stream()
                .filter(getScheduleResItems -> getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())).collect(Collectors.toList());
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }
}

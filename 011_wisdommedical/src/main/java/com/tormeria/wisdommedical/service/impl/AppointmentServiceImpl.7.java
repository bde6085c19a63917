package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.pojo.vo.base.GatewayRequest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * Creates appointment records and builds, signs and sends pay-order requests for scheduled and
 * same-day registration.
 */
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
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    /**
     * 构造预约挂号信息实体
     * @param createOrderVoReq
     * @return
     */
    private AppointmentRecordEntity buildnewSuccessAppointmentRecordEntity(long sysAppointmentId, AppointmentCreateOrderVoReq createOrderVoReq) {
        // 构造记录信息
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        // This must run before the rewrite below: scheduleType keeps the original text of
        // admTimeRange, while the rewrite replaces it on the request object itself.
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getStarTime());

        //上下午
        if (createOrderVoReq.getAdmTimeRange().equals("上午")) {
            createOrderVoReq.setAdmTimeRange("1");
        } else if (createOrderVoReq.getAdmTimeRange().equals("下午")) {
            createOrderVoReq.setAdmTimeRange("2");
        } else {
            createOrderVoReq.setAdmTimeRange("3");
        }
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(1);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name falls back to a fixed default.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())? "示例医疗机构":createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // With no card detail, card number, phone, id card, age, sex and patient name all stay
        // unset.
        if(null != cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            // Only a gender of "M" gives 1; any other result gives 2.
            appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()))?1:2);
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
        }
        // Both fees arrive as strings and must parse as decimals; null throws
        // NullPointerException, text throws NumberFormatException. The total is stored through a
        // double, so "10" plus "5.5" becomes "15.5" and "10.00" plus "0" becomes "10.0".
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        // This id later serves as the outTradeNo and as part of the Redis repay key.
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // Two separate nextId calls, so schedule and time-arrange ids always differ.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        appointmentRecordEntity.setScheduleLevelName("1");
        try {
            // Keeps characters from index 6 up to three before the end of the stored time range;
            // for a 14-character value that is indexes 6 through 10. Values shorter than 9
            // characters throw, the error is only logged, and takeTime stays unset.
            appointmentRecordEntity.setTakeTime(appointmentRecordEntity.getAdmTimeRange().substring(6,appointmentRecordEntity.getAdmTimeRange().length()-3));
        } catch (Exception e) {
          log.error("时间截取出现错位{}",e);
        }
        return appointmentRecordEntity;

    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        return appointmentRecordEntity;
    }

    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }

    /**
     * 更新预约挂号信息
     */
    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq){
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    /**
     * 更新当日挂号信息
     */
    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO){
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }
    /***
     * 当日挂号反馈编号后支付
     * @param dayAppointmentPayVoReq
     * @return
     */
    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        log.info("当日挂号支付入参："+JSON.toJSONString(dayAppointmentPayVoReq));
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("appointmentRecordEntity："+JSON.toJSONString(appointmentRecordEntity));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        // Without merchant config no pay order is attempted and an error response is returned.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        BaseResponse<String> baseResponseTwo = new BaseResponse<>();

        //先去redis判断用户是否二次唤起支付,根据用户唯一请求编号
        String getDateValue = jedisCluster.get("repay"+ dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("当日挂号二次拉起预备订单号："+JSON.toJSONString("repay"+ dayAppointmentPayVoReq.getSysAppointmentId()));
        log.info("redis中是否存在该支付信息："+getDateValue);
        if (getDateValue != null) {
            baseResponseTwo.setMsg("操作成功");
            baseResponseTwo.setCode("1");
            baseResponseTwo.setData(getDateValue);
            log.info("当日挂号二次支付出参："+JSON.toJSONString(baseResponseTwo));
            return baseResponseTwo;
        }
        //封装支付发起需要的参数到网关层
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        // The trade number is the record's system appointment id, the same value the record was
        // looked up by.
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        // Actual and total amounts are both parsed from the stored payAmount string, so they are
        // always equal.
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        // A new nonce on each call means two signatures for the same order differ.
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        // Every field must be set before the map is built; a field set afterwards is not covered
        // by the signature.
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        // The signature uses the merchant config's apply key, so the config must be loaded first.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("当日挂号支付出参："+JSON.toJSONString(baseResponse));
        String payBody = baseResponse.getData();
        log.info("首次拉起回调信息存redis："+payBody);
        //缓存支付参数，供二次拉起支付使用
        String  keyValue = "repay"+dayAppointmentPayVoReq.getSysAppointmentId();
        String set = jedisCluster.set(keyValue, payBody);
        // 2400 seconds is 40 minutes; after that a repeat request creates a new pay order.
        jedisCluster.expire(keyValue, 2400);
        log.info("redis中存一次支付参数是否成功："+JSON.toJSONString(set));
        return baseResponse;
    }

    /**
     * 构造查询挂号参数实体
     * @param createOrderVoReq
     * @return
     */
    private GetAdmissionReqVO  BuildGetAdmissionReqVO(DayAppointmentCreateOrderVoReq createOrderVoReq){
        GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
        getAdmissionReqVO.setCardId(createOrderVoReq.getCardId());
        getAdmissionReqVO.setCardNo(createOrderVoReq.getPatientCardNo());
        // The admission query covers only today: begin and end dates are both set to the current
        // date.
        getAdmissionReqVO.setOrganCode("130211");
        getAdmissionReqVO.setChannelCode("PATIENT_ALIPAY");
        getAdmissionReqVO.setBgDate(DateUtil.today());
        getAdmissionReqVO.setEdDate(DateUtil.today());
        return getAdmissionReqVO;
    }

    /**
     * 快速构造核酸检测的参数
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<PayRegistrationReq> buildNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity ){
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        // 封装支付信息
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setAccdate(appointmentRecordEntity.getAdmDate());
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getSysAppointmentId());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        // The payment message always reports success as "Y".
        payRegistrationMsg.setSuccess("Y");
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        // 组装网关请求
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("nucleicRegister");
        // Each gateway request gets a fresh transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }
    /**
     * Builds and signs the same request fields as the same-day pay flow, with the DAY_APPOINTMENT
     * code and day notify URL, but sends nothing.
     */
    public AppointmentPayVoReq byPayData( DayAppointmentPayVoReq dayAppointmentPayVoReq ,AppointmentRecordEntity appointmentRecordEntity,ServiceMerchantConfigEntity serviceMerchantConfigEntity){
        AppointmentPayVoReq  payRequestVoReq = new AppointmentPayVoReq();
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
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        return payRequestVoReq;
    }

    /**
     *  挂号支付
     * @param dayAppointmentPayVoReq
     * @return
     */
    @Override
    public BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        //封装支付发起需要的参数到网关层
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        // Unlike the same-day flow, this uses the APPOINTMENT service code and the general notify
        // URL, and caches nothing in Redis, so every call sends a new order request.
        payRequestVoReq.setServiceCode(ServiceCodeEnum.APPOINTMENT.getValue());
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());
        log.info("预约支付未加密:{}", JSON.toJSONString(payRequestVoReq));
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        log.info("预约支付加密后:{}", JSON.toJSONString(map));
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        return baseResponse;
    }

}

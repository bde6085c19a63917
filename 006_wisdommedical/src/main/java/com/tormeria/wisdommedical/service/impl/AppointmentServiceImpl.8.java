package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentReq;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentRes;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class AppointmentServiceImpl implements AppointmentService {
    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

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
    private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private AppointmentClient appointmentClient;

    @Override
    public List<GetAdmissionItems> nucleicAcidAppointmentRes(DayAppointmentCreateOrderVoReq createOrderVoReq) throws Exception {


        //参数转化bean
        nucleicAcidAppointmentReq nucleicAcidReq = buildNucleicAcidAppointmentReq(createOrderVoReq);

        log.info("请求his核酸预约入参->{}",JSON.toJSONString(nucleicAcidReq, SerializerFeature.WriteMapNullValue));


        //  创建预约订单  获取订单id
        FrontResponse<nucleicAcidAppointmentRes> nucleicAcidResFront = appointmentClient.nucleicAcidAppointmentRes(nucleicAcidReq);

        log.info("请求his核酸预约出参->{}",JSON.toJSONString(nucleicAcidResFront, SerializerFeature.WriteMapNullValue));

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
        appointmentRecordEntity.setSysAppointmentId(Convert.toStr(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setAppointmentId(nucleicAcidResFront.getBody().getOrderId());
        appointmentRecordEntity.setSysScheduleId(nucleicAcidReq.getSchedId());
        appointmentRecordEntity.setAdmAddress(nucleicAcidResFront.getBody().getAttention());
        appointmentRecordEntity.setRegFee(new BigDecimal(nucleicAcidResFront.getBody().getFee()));
        appointmentRecordEntity.setPayAmount("0");
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setHospitalName(createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());

        appointmentRecordEntity.setScheduleHisId(nucleicAcidReq.getSchedId());
        appointmentRecordEntity.setSysScheduleId(nucleicAcidReq.getTradeId());
        appointmentRecordEntity.setSysTimeArrangeId(nucleicAcidReq.getTradeId());
        appointmentRecordEntity.setAppointmentTime(DateUtil.date());
        appointmentRecordEntity.setAppointmentType(2);
        appointmentRecordEntity.setCancleType(0);
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        appointmentRecordEntity.setPatientSex(IdcardUtil.getGenderByIdCard(createOrderVoReq.getIdNo())==0?2:1);
        appointmentRecordEntity.setPatientAge(IdcardUtil.getAgeByIdCard(createOrderVoReq.getIdNo()));

        appointmentRecordEntity.setPatientId(nucleicAcidReq.getPatientId());
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getIdNo());
        appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPhoneNo());
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAdmDate(DateUtil.today());
        appointmentRecordEntity.setAdmRange(4);
        appointmentRecordEntity.setDeptName(createOrderVoReq.getDeptName());
        appointmentRecordEntity.setRemark("核酸预约成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getCardId());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getCardId());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getCardId());
        appointmentRecordEntity.setAdmTimeRange("00:00-23:59");
        appointmentRecordEntity.setDocName("核酸检测");
        appointmentRecordEntity.setReceptId(nucleicAcidResFront.getBody().getClinicNo());

        appointmentRecordMapper.insertSelective(appointmentRecordEntity);


        GetAdmissionReqVO  getAdmissionReqVO=BuildGetAdmissionReqVO( createOrderVoReq);


        //获取缴费列表

        List<GetAdmissionItems> admission =  outpatientPaymentService.getAdmission(getAdmissionReqVO);


        if (admission.size()==0){

            throw new AppointmentException("核酸预约成功,缴费列表查询失败,请手动前往缴费列表进行缴费");
        }

        List<GetAdmissionItems>  collect=admission.stream().filter(item->item.getReceptId().equals(appointmentRecordEntity.getReceptId())).collect(Collectors.toList());

        if (collect.size()==0){
            throw new AppointmentException("核酸预约成功,缴费列表查询失败,请手动前往缴费列表进行缴费");

        }


        return collect;

    }

    private GetAdmissionReqVO BuildGetAdmissionReqVO(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        GetAdmissionReqVO getAdmissionReqVO=new GetAdmissionReqVO();
        getAdmissionReqVO.setCardId(createOrderVoReq.getCardId());
        getAdmissionReqVO.setCardNo(createOrderVoReq.getPatientCardNo());
        getAdmissionReqVO.setPatientID(createOrderVoReq.getPatientId());
        getAdmissionReqVO.setOrganCode("130211");
        getAdmissionReqVO.setChannelCode("PATIENT_ALIPAY");
        getAdmissionReqVO.setBgDate(DateUtil.today());
        getAdmissionReqVO.setEdDate(DateUtil.today());
        return getAdmissionReqVO;
    }

    private nucleicAcidAppointmentReq buildNucleicAcidAppointmentReq(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        nucleicAcidAppointmentReq nucleicAcidReq=new nucleicAcidAppointmentReq();
        nucleicAcidReq.setPatientId(createOrderVoReq.getPatientId());
        nucleicAcidReq.setTradeId(Convert.toStr(snowflakeIdWorker.nextId()));
        nucleicAcidReq.setTelphone(createOrderVoReq.getPhoneNo());
        nucleicAcidReq.setCardNO(createOrderVoReq.getPatientCardNo());
        nucleicAcidReq.setSchedId(createOrderVoReq.getScheduleHisId());
        return nucleicAcidReq;
    }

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
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }


    public AppointmentPayVoReq byPayData(DayAppointmentPayVoReq dayAppointmentPayVoReq, AppointmentRecordEntity appointmentRecordEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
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
        // 发起支付
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);

        return baseResponse;
    }


    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try{
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            JSONObject jsonObject = JSONObject.parseObject(body);
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            // 异步
            taskExecutor.execute(()->{
                String data = baseResponse.getData();
                // 再提取prepay_id
                int start = data.indexOf("prepay_id=") + 10;
                int end = data.indexOf("\",\"paySign");
                String prepayId = data.substring(start,end);
                log.info("prepayId: " + prepayId);
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                // 存入缓存
                jedisCluster.set(sysAppointmentId,prepayId);
                jedisCluster.expire(sysAppointmentId,518400);// 有效期为6天 60s*60*24*6 = 518400s
            });
            return baseResponse;
        }catch (Exception e){
            log.error("发起支付失败"+e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }

    }

    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId()); //医院的预约订单id
        payRegistrationReq.setPayChannel("HLWYYWXZF");
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());//支付金额
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());//平台订单号
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());//支付金额
        payRegistrationMsg.setSuccess("Y");
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(),"yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }

    /**
     * 更新排班状态
     */
    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }



}

package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.icbc.IcbcPaymentConversion;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WxPayParam;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.IcbcApiException;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Value("${icbc.dayRegistrationPaymentCallback}")
    private String dayPaymentCallback;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private IcbcPaySerivce icbcPaySerivce;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;

    /**
     * Builds the local record after the HIS confirm call has succeeded. It reads appointId, no and
     * admitAddress from the response body.
     */
    private AppointmentRecordEntity buildnewSuccessAppointmentRecordEntity(String sysAppointmentId, FrontResponse<ConfirmRegisterRes> confirmRegisterResFrontResponse, AppointmentCreateOrderVoReq createOrderVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // The admit address from the HIS confirm response fills both the admission address and the
        // take address.
        appointmentRecordEntity.setAdmAddress(confirmRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setTakeAddress(confirmRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setAppointmentNo(confirmRegisterResFrontResponse.getBody().getNo());
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAppointmentTime(new Date());
        // appointmentType 1 is later passed into the bank attach field by icbcPayBeanConvert.
        appointmentRecordEntity.setAppointmentType(1);
        // A newly built record starts in the PAY status.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name falls back to the fixed name.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName()) ? "示例医疗中心" : createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPhone());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientId(createOrderVoReq.getPatientId());
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getIdNo());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        // The total is regFee plus diagFee in BigDecimal, stored as the text of its double. For
        // example, "10.00" and "2.50" give 12.50, stored as "12.5". Both fees must be numeric
        // strings, or the BigDecimal constructor throws.
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        // diagFee is stored as the service fee.
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        // The schedule and time-arrange ids are new snowflake ids for each record. The HIS
        // time-arrange id is kept separately in hisTimeArrangeId.
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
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
        return appointmentRecordEntity;
    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        return appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
    }

    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }

    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq) {
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO) {
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }

    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {

        log.info("当日挂号支付入参：" + JSON.toJSONString(dayAppointmentPayVoReq));
        //已有缓存的支付结果时直接返回
        String s = jedisCluster.get("icbc_pay_response" + dayAppointmentPayVoReq.getSysAppointmentId());
        if (StrUtil.isNotBlank(s)) {
            BaseResponse baseResponse = JSON.parseObject(s, BaseResponse.class);
            return baseResponse;
        }

        // The record supplies payAmount and patientIndex for the bank request, so a record with
        // this sysAppointmentId must exist.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        if (CollUtil.isEmpty(icbcPayConfigEntities)) {
            return BaseResponse.error("工行支付配置为空");
        }
        // Only the first configuration row is used. With several rows, the order returned by
        // selectAll decides which one.
        IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.get(0);
        // BeanUtil.isEmpty is true for null or when every field is null. Such a row is rejected
        // the same way as an empty table.
        if (BeanUtil.isEmpty(icbcPayConfigEntity)) {
            return BaseResponse.error("工行支付配置为空");
        }
        IcbcPaymentConversion icbcPaymentConversion = new IcbcPaymentConversion();
        // sysAppointmentId serves as the bank trade number. The same id keys the cached response
        // and the delayed message, so all three stay linked.
        icbcPaymentConversion.setOutTradeNo(dayAppointmentPayVoReq.getSysAppointmentId());
        icbcPaymentConversion.setPayAmount(appointmentRecordEntity.getPayAmount());
        icbcPaymentConversion.setOpenId(appointmentRecordEntity.getPatientIndex());
        icbcPaymentConversion.setBody("示例医疗中心-当日挂号");
        icbcPaymentConversion.setIcbcPaymentCallback(dayPaymentCallback);
        icbcPaymentConversion.setServiceCode("1");
        // The delayed message is sent after the payment call whatever that call returned. It
        // carries only sysAppointmentId as JSON.
        BaseResponse<String> stringBaseResponse = icbcPaySerivce.icbcGeneralPayment(icbcPaymentConversion, icbcPayConfigEntity);
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setSysAppointmentId(dayAppointmentPayVoReq.getSysAppointmentId());
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        if ("0".equals(stringBaseResponse)) {
            return stringBaseResponse;
        }
        return stringBaseResponse;
    }

    /**
     * Creates a new RSA2-signing client for each call, using the app id and key pair of the given
     * configuration row. The result is either the reshaped wallet parameters or the bank's
     * returnMsg as an error.
     */
    private BaseResponse<String> sendPayment(CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz req,
                                             AppointmentRecordEntity appointmentRecordEntity,
                                             String orderViewId,
                                             IcbcPayConfigEntity icbcPayConfigEntity) {
        //1.初始化client, 参数为appid,签名算法类型,商户私钥,ICBC公钥
        DefaultIcbcClient client = new DefaultIcbcClient(icbcPayConfigEntity.getIcbcAppid(), "RSA2",
                icbcPayConfigEntity.getIcbcPrivateKey(), icbcPayConfigEntity.getIcbcPublicKey());
        //2.初始化request
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 request = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1();
        //3.业务参数放入request请求
        request.setServiceUrl(icbcPayConfigEntity.getIcbcPayUrl());
        request.setBizContent(req);

        //4.执行http请求并获取response
        CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 response = null;
        try {
            log.info("icbc payment request:{}", JSONObject.toJSONString(request));
            // The current epoch milliseconds, as a string, are passed as the message id of this
            // request.
            response = client.execute(request, System.currentTimeMillis() + "");
            String result = JSON.toJSONString(response);
            log.info("icbc payment response:{}", result);
            if (response.isSuccess()) {
                // On success, wx_data_package must be a JSON object string. Its lower-case keys
                // package, sign, timestamp and noncestr are copied to packageValue, paySign,
                // timeStamp and nonceStr. The originals are then removed, so each value appears
                // once under its new name.
                String wx_data_package = response.getWx_data_package();
                JSONObject jsonObject = JSONObject.parseObject(wx_data_package);
                jsonObject.put("packageValue", jsonObject.getString("package"));
                jsonObject.put("paySign", jsonObject.getString("sign"));
                // outTradeNo carries sysAppointmentId, the same value sent to the bank as
                // out_trade_no. dealTradeNo is the caller's orderViewId.
                jsonObject.put("outTradeNo", appointmentRecordEntity.getSysAppointmentId());
                jsonObject.put("dealTradeNo", orderViewId);
                jsonObject.put("timeStamp", jsonObject.getString("timestamp"));
                jsonObject.put("nonceStr", jsonObject.getString("noncestr"));
                jsonObject.remove("package");
                jsonObject.remove("sign");
                jsonObject.remove("timestamp");
                jsonObject.remove("noncestr");

                return BaseResponse.success(jsonObject.toJSONString());
            } else {
                String returnMsg = response.getReturnMsg();
                log.error("icbc payment error ReturnMsg:{}", returnMsg);
                return BaseResponse.error(returnMsg);
            }
        } catch (IcbcApiException e) {
            log.error("调用工行下单接口失败:{}", e.getMessage());
            return BaseResponse.error("下单失败");
        }
    }

    /**
     * Returns epoch milliseconds followed by three random digits. For example, 1700000000000 and
     * 042 give "1700000000000042". Two ids made in the same millisecond differ only through those
     * 1000 possible suffixes.
     */
    public static String generateViewId() {
        Long timestamp = System.currentTimeMillis();
        StringBuilder result = new StringBuilder();
        Random _random = new Random();
        for (int i = 0; i < 3; i++) {
            result.append(_random.nextInt(10));
        }
        return String.valueOf(timestamp) + result.toString();
    }


    private CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz icbcPayBeanConvert(AppointmentRecordEntity appointmentRecordEntity, IcbcPayConfigEntity icbcPayConfigEntity) {
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz param = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz();
        param.setMer_id(icbcPayConfigEntity.getIcbcMerId());
        param.setOut_trade_no(appointmentRecordEntity.getSysAppointmentId());
        param.setPay_mode(icbcPayConfigEntity.getPayMode());
        param.setAccess_type(icbcPayConfigEntity.getAccessType());
        param.setMer_prtcl_no(icbcPayConfigEntity.getMerPrtclNo());
        // The time is formatted without a zone or offset, so it reflects the JVM default time
        // zone.
        param.setOrig_date_time(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        param.setDecive_info("013467007045764");
        param.setBody("示例医疗中心");
        param.setFee_type("001");
        param.setSpbill_create_ip("127.0.0.1");
        // payAmount is the decimal string written when the record was built, for example "12.5".
        // It must parse as a BigDecimal.
        param.setTotal_fee(yuan2penny(new BigDecimal(appointmentRecordEntity.getPayAmount())));
        // The notify URL is the same icbc.dayRegistrationPaymentCallback property that
        // dayAppointmentPay passes to the payment service.
        param.setMer_url(dayPaymentCallback);
        log.info("本次支付回调地址为->{}", JSON.toJSONString(dayPaymentCallback));
        param.setPay_limit("no_credit");
        log.info("icbc payment notify url:{}", param.getMer_url());
        param.setShop_appid(icbcPayConfigEntity.getShopAppid());
        param.setIcbc_appid(icbcPayConfigEntity.getIcbcAppid());
        // open_id uses patientIndex, the same field dayAppointmentPay sends as openId.
        param.setOpen_id(appointmentRecordEntity.getPatientIndex());
        param.setAttach(mapInitAndToJsonString("130268", String.valueOf(appointmentRecordEntity.getAppointmentType())));
        param.setNotify_type("HS");
        param.setResult_type("0");

        return param;
    }

    /**
     * Builds the refund business content. refundNo becomes the bank's refund serial and outTradeNo
     * names the original order. The merchant id, app id and protocol number are read from
     * mchAccount, subAppId and secret of WxPayParam.
     */
    private static CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz icbcRefundBeanConvert(RequestRefundOrderVo req, String refundNo, WxPayParam wxPayParam, String outTradeNo) {
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz param = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz();
        param.setMer_id(wxPayParam.getMchAccount());
        param.setOuttrx_serial_no(refundNo);
        param.setOut_trade_no(outTradeNo);
        param.setRet_total_amt(yuan2penny(req.getRefundAmount()));
        param.setTrnsc_ccy("001");
        param.setIcbc_appid(wxPayParam.getSubAppId());
        param.setMer_prtcl_no(wxPayParam.getSecret());
        return param;
    }
}

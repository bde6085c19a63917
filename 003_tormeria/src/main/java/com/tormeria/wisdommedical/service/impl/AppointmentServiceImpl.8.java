package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.NumberTimeEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.PayOrder;
import com.tormeria.wisdommedical.model.PolymerizationReq;
import com.tormeria.wisdommedical.model.PolymerizationRes;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ReservationLockNumberRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ReservationLockNumberReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.OrderMqUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;


    @Autowired
    PayUtil payUtil;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    EncryptUtils encryptUtils;

    @Value("${hisFontUrl}")
    private String hisFontUrl;

    @Override
    public BaseResponse appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq, HttpServletRequest request) throws InHospitalException, AppointmentException {
        log.info("*******************getAdmDate:{}----getUserId:{}--------getDeptCode:{}",
                dayAppointmentPayVoReq.getAdmDate(), dayAppointmentPayVoReq.getCardId(), dayAppointmentPayVoReq.getDeptCode());
        // 当人当天、当科室只能有1单有效订单 所以需要查询同科室是否有有效订单
        List<AppointmentRecordEntity> recordEntity = appointmentRecordMapper.selectByTime(dayAppointmentPayVoReq.getAdmDate(), dayAppointmentPayVoReq.getCardId(), dayAppointmentPayVoReq.getDeptCode(), String.valueOf(1));
        if (recordEntity.size() > 0) {
           return BaseResponse.error("挂号失败，该就诊人已有本科室挂号单,请选择其他日期或其他科室");
        }
        // 支付url
        Object payStr = redisTemplate.opsForValue().get("HBBD-ZFCS-" + dayAppointmentPayVoReq.getSysAppointmentId());
        if (null != payStr) {
            return BaseResponse.success(payStr.toString());
        }
        // 查询出预约挂号单信息
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());

        // 通过业务编码 查看回调地址和申请人key
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if(null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        String openId = dayAppointmentPayVoReq.getOpenId();

        log.info("当前支付方式为->{}", dayAppointmentPayVoReq.getPayChannel());
        if (null != dayAppointmentPayVoReq.getPayChannel() && dayAppointmentPayVoReq.getPayChannel().equals("ALIPAY")) {
            // 支付宝调用支付接口
            PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
            payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
            payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
            payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
            payRequestVoReq.setProductInfo(appointmentRecordEntity.getPatientName() + "HLWYY_预约挂号缴费");
            payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
            payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
            payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
            payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());//业务编码 当日挂号
            payRequestVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());

            Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
            //签名回传
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            payRequestVoReq.setSign(sign);
            BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
            if (baseResponse.getCode().equals("0")) {
                return BaseResponse.error("拉起支付失败");
            }
            redisTemplate.opsForValue().set("HBBD-ZFCS-" + appointmentRecordEntity.getSysAppointmentId(), baseResponse.getData(), 310, TimeUnit.SECONDS);
            log.info("当日挂号支付出参：" + JSON.toJSONString(baseResponse));
            return baseResponse;
        } else {
            // 聚合支付
            HashMap<String, Object> map = new HashMap<>();
            PolymerizationReq polymerizationReq = new PolymerizationReq();
            polymerizationReq.setBody(appointmentRecordEntity.getPatientName() + "HLWYY_预约挂号缴费");
            polymerizationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
            polymerizationReq.setMachineNo("wechat");
            polymerizationReq.setMethod("8");
            polymerizationReq.setType("2");
            polymerizationReq.setShowUrl("showUrl");
            polymerizationReq.setSubAppid(propertiesConstant.getSubAppid());
            BigDecimal bigDecimal = new BigDecimal("100");
            String totalfee = String.valueOf(appointmentRecordEntity.getRegFee().multiply(bigDecimal).intValue());
            polymerizationReq.setTotalFee(totalfee);
            polymerizationReq.setSubject(appointmentRecordEntity.getPatientName() + "HLWYY_预约挂号缴费");
            polymerizationReq.setReturnUrl("ReturnUrl");
            polymerizationReq.setOpenid(dayAppointmentPayVoReq.getOpenId());
            polymerizationReq.setPatientName(appointmentRecordEntity.getPatientName());
            map.put("polymerizationReq", polymerizationReq);
            PolymerizationRes encrypt = encryptUtils.encrypt("001", map, propertiesConstant.getPolymerization(), PolymerizationRes.class);
            String resultCode = encrypt.getResultCode();
            BaseResponse baseResponse = new BaseResponse();
            if (Objects.equals(encrypt.getResultCode(), "0")) {
                // 获取到支付链接
                String payUrl = encrypt.getPayUrl();
                String outTradeNo = encrypt.getOutTradeNo();
                // 更新订单渠道订单号
                appointmentRecordMapper.updatePayTransationIdBysysId(appointmentRecordEntity.getSysAppointmentId(), outTradeNo);
                // 发送延迟消息
                // 发布消息 订单超时 ---- 预约挂号待支付
                PayOrder payOrder = new PayOrder();
                payOrder.setNumber(1);
                payOrder.setType(2);
                payOrder.setId(appointmentRecordEntity.getSysAppointmentId());
                OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
                redisTemplate.opsForValue().set("HBBD-ZFCS-" + appointmentRecordEntity.getSysAppointmentId(), payUrl, 310, TimeUnit.SECONDS);
                return BaseResponse.success(payUrl);
            } else {
                return BaseResponse.error("支付失败，请稍后重试！");
            }

        }


    }

    @Override
    public BaseResponse<String> appointmentRegistrationToBePaid(String sysAppointmentId) {
        //查询redis中是否有效
        log.info("预约挂号待支付入参 - >{}", sysAppointmentId);
        Object objectPayUrl = redisTemplate.opsForValue().get("HBBD-ZFCS-" + sysAppointmentId);
        String payUrl = Convert.toStr(objectPayUrl);
        log.info("redis出参 - >{}", payUrl);
        if ((null != objectPayUrl) && (null != payUrl)) {
            return BaseResponse.success(payUrl);
        }
        return BaseResponse.error("该订单已过期 请重新预约");
    }


    public String reservationRegistrationLock(AppointmentRecordEntity appointmentRecordEntitysh) throws AppointmentException {

        log.info("redis锁号key为{}", "HBBD-YYGH-SH-" + appointmentRecordEntitysh.getPatientCardNo() + "-" + appointmentRecordEntitysh.getDeptCode() + "-" + appointmentRecordEntitysh.getDocCode() + appointmentRecordEntitysh.getAdmDate());
        Boolean locked = redisTemplate.opsForValue().setIfAbsent("HBBD-YYGH-SH-" + appointmentRecordEntitysh.getPatientCardNo() + "-" + appointmentRecordEntitysh.getDeptCode() + "-" + appointmentRecordEntitysh.getDocCode() + appointmentRecordEntitysh.getAdmDate(), Convert.toStr(snowflakeIdWorker.nextId()), 300, TimeUnit.SECONDS);
        if (!locked) {
            throw new AppointmentException("请检查是否有待支付订单");
        }
        ReservationLockNumberRes reservationLockNumberRes = appointmentLockNumber(appointmentRecordEntitysh);
        return reservationLockNumberRes.getMark();
    }


    private ReservationLockNumberRes appointmentLockNumber(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {

        try {
            log.info("his锁号方法入参 AppointmentLockNumber - > {}", JSON.toJSONString(appointmentRecordEntity));
            // 第二步 向HIS发送锁号接口
            ReservationLockNumberReq reservationLockNumberReq = new ReservationLockNumberReq();
            reservationLockNumberReq.setDeptCode(appointmentRecordEntity.getDeptCode());
            reservationLockNumberReq.setDoctCode(appointmentRecordEntity.getDocCode());
            reservationLockNumberReq.setNoonId(Convert.toStr(appointmentRecordEntity.getAdmRange()));
            reservationLockNumberReq.setDate(appointmentRecordEntity.getAdmDate());
            reservationLockNumberReq.setTimePoint(appointmentRecordEntity.getAdmTimeRange());
            reservationLockNumberReq.setScheamID(appointmentRecordEntity.getScheduleHisId());
            reservationLockNumberReq.setType("1");
            // 创建前置参数
            FrontRequest<ReservationLockNumberReq> frontRequest = new FrontRequest();
            frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
            frontRequest.setBody(reservationLockNumberReq);
            frontRequest.setChannelName("appointmentRegistrationLock");
            log.info("请求his锁号接口入参 - > {} 请求地址 - >{}", JSON.toJSON(frontRequest), hisFontUrl + "/appoint/appointmentRegistrationLock");
            String post = HttpUtil.post(hisFontUrl + "/appoint/appointmentRegistrationLock", JSON.toJSONString(frontRequest));
            log.info("请求his锁号出参 - > {}", JSON.toJSONString(post));
            ReservationLockNumberRes reservationLockNumberRes = JSON.parseObject(post, ReservationLockNumberRes.class);
            log.info("请求his锁号出参转对象后 - > {}", JSON.toJSONString(reservationLockNumberRes));
            if (null == reservationLockNumberRes) {
                redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
                throw new AppointmentException("锁号失败 请返回重试");
            } else if (reservationLockNumberRes.getResult().equals("-1")) {
                redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
                throw new AppointmentException(reservationLockNumberRes.getErr());
            } else if (null == reservationLockNumberRes.getMark()) {
                redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
                throw new AppointmentException("锁号失败 请返回重试 信息信息:" + reservationLockNumberRes.getErr());
            }
            return reservationLockNumberRes;
        } catch (Exception e) {
            log.info("锁号出现异常{}", e.getMessage());
            redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
            throw new AppointmentException("锁号异常" + e.getMessage());
        }
    }

    /**
     * 取消锁号方法
     */
    @Override
    public ReservationLockNumberRes makeAppointmentCancelLockNumber(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {

        // 向HIS发送取消锁号接口
        ReservationLockNumberReq reservationLockNumberReq = new ReservationLockNumberReq();
        reservationLockNumberReq.setDeptCode(appointmentRecordEntity.getDeptCode());
        reservationLockNumberReq.setDoctCode(appointmentRecordEntity.getDocCode());
        reservationLockNumberReq.setNoonId(Convert.toStr(appointmentRecordEntity.getAdmRange()));
        reservationLockNumberReq.setDate(appointmentRecordEntity.getAdmDate());
        reservationLockNumberReq.setTimePoint(dealWithadmTimeRange(appointmentRecordEntity.getAdmTimeRange()));
        reservationLockNumberReq.setScheamID(appointmentRecordEntity.getScheduleHisId());
        reservationLockNumberReq.setType("2");
        reservationLockNumberReq.setSeeNo(appointmentRecordEntity.getSeeNo());
        // 创建前置参数
        FrontRequest<ReservationLockNumberReq> frontRequest = new FrontRequest();
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(reservationLockNumberReq);
        frontRequest.setChannelName("appointmentRegistrationLock");
        log.info("请求his取消锁号接口入参 - > {}", JSON.toJSON(frontRequest));
        String post = null;
        try {
            post = HttpUtil.post(hisFontUrl + "/appoint/appointmentRegistrationLock", JSON.toJSONString(frontRequest));
        } catch (Exception e) {
            log.info("取消锁号出现异常{}", e.getMessage());
            throw new AppointmentException("取消锁号异常 请返回重试 详细信息:" + e.getMessage());
        }
        log.info("请求his取消锁号出参 - > {}", JSON.toJSONString(post));
        ReservationLockNumberRes reservationLockNumberRes = JSON.parseObject(post, ReservationLockNumberRes.class);
        Boolean delete = redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
        log.info("号源解锁后 需要同步删除redis key 当前删除redis key结果 - > {}", delete);


        if (null == reservationLockNumberRes) {
            appointmentRecordMapper.updateCancelPayStatus(appointmentRecordEntity.getSysAppointmentId(), Convert.toStr(AppointmentStatusEnum.CANCEL.getValue()), null);
            throw new AppointmentException("取消锁号失败 请返回重试");
        } else if (reservationLockNumberRes.getResult().equals("-1")) {
            appointmentRecordMapper.updateCancelPayStatus(appointmentRecordEntity.getSysAppointmentId(), Convert.toStr(AppointmentStatusEnum.CANCEL.getValue()), reservationLockNumberRes.getErr());
            throw new AppointmentException("取消锁号失败 请返回重试 详细信息:" + reservationLockNumberRes.getErr());
        }
        return reservationLockNumberRes;
    }


}

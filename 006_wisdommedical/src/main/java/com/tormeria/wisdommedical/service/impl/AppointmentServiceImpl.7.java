package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.TimeArrangeIdTypeEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private PayUtil payUtil;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;


//-----------------------创建预约挂号订单--------------------------------
    /**
     * 构建预约挂号订单（待支付）
     */
    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                        ConfirmRegisterRes confirmRegisterRes,
                                                                        AppointmentCreateOrderVoReq createOrderVoReq,
                                                                        GetScheduleResItems getScheduleResItems,
                                                                        String patientId) throws ParseException {
        // Builds the record for a registration that is confirmed but not yet paid, with fees taken
        // from the schedule item rather than from the request.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
        appointmentRecordEntity.setAdmAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime());
        appointmentRecordEntity.setAdmTimeRange(TimeArrangeIdTypeEnum.getDisplay(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getNo());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // admTimeRange must be a numeric string, or Integer.parseInt throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(1);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName((createOrderVoReq.getHospitalName()));
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientId(patientId);
        // This replaces the display text from the time-range enum, so the stored time range is the
        // one returned by the register response.
        appointmentRecordEntity.setAdmTimeRange(confirmRegisterRes.getAdmitTimeRange());
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());

        // When no card detail is found, card number, phone, card id, age and sex are left unset.
        if (null != cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            // For credential type "01", age and sex come from the credential number; any other
            // type uses the card's birth date and gender fields.
            if ("01".equals(cardDetail.getCredTypeCode())) {
                // 如果是居民身份证 根据身份 证设置
                appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
                appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()) == "M" ? 1 : 2);
            } else {
                // 如果不是居民身份证 根据 生日
                Date birth = DateUtil.parse(cardDetail.getBirth());
                appointmentRecordEntity.setPatientAge(DateUtils.getAgeByBirth(birth));
                appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            }
        }

        // The patient id-card field holds the request's card id here, while the paid-order builder
        // stores the credential number instead.
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        // Total is registration fee plus diagnosis fee, both numeric strings; "10" and "5" give
        // 15, stored as "15.0" through doubleValue.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        // On this pending-payment path the service fee is always zero, while the paid path stores
        // the diagnosis fee as the service fee.
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // Each nextId call yields a new id, so the schedule id and time-arrange id below always
        // differ.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // This later call replaces the schedule id taken from the request, so the id from the
        // schedule item is the one kept.
        appointmentRecordEntity.setScheduleHisId(getScheduleResItems.getScheduleId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");
        return appointmentRecordEntity;
    }

    /**
     * 构建预约挂号订单（已支付）
     */
    private AppointmentRecordEntity buildnewSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                           FrontResponse<ConfirmRegisterRes> confirmRegisterRes,
                                                                           AppointmentCreateOrderVoReq createOrderVoReq) throws ParseException {
        // Builds the record for a registration that is already paid; fees and title names come
        // from the request, and the response body must be present.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getBody().getAppointId());
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getBody().getNo());
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(1);
        // Paid orders start directly in PAY status, while the other builder starts in WAIT_PAY.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name is stored as the fixed default name instead.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())?"示例诊疗中心":createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // With no card detail, patient id, id-card number and name stay unset as well as the
        // contact fields.
        if (null != cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            if ("01".equals(cardDetail.getCredTypeCode())) {
                // 如果是居民身份证 根据身份 证设置
                appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
                appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()) == "M" ? 1 : 2);
            } else {
                // 如果不是居民身份证 根据 生日
                Date birth = DateUtil.parse(cardDetail.getBirth());
                appointmentRecordEntity.setPatientAge(DateUtils.getAgeByBirth(birth));
                appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            }
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
        }

        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // This replaces the schedule id from the request with the appointment number from the
        // register response body.
        appointmentRecordEntity.setScheduleHisId(confirmRegisterRes.getBody().getNo());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功");
        // Only the paid path sets create and update times here.
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        // This overwrites the level name set from the request just above, so the stored level is
        // always "1".
        appointmentRecordEntity.setScheduleLevelName("1");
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


    //-----------------------------------支付接口------------------------------------
    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq) {
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    /**
     * 更新当日挂号
     */
    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO) {
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }

    /**
     * 当日挂号 支付
     */
    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // Logs the whole request as JSON, including the openId used as the user sign.
        log.info("当日挂号支付入参："+ JSON.toJSONString(dayAppointmentPayVoReq));
        // The id must match an existing record, because the trade number and amounts below are
        // read from it.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        // 获取商户业务配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        // Without a merchant config there is no apply code or signing key, so the method returns
        // an error before building any payment request.
        if (null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        // 封装支付请求参数
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        // The outbound trade number is the system appointment id, which ties the payment back to
        // this appointment record.
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        // Both amounts are parsed back from the stored payAmount string, so that field must hold a
        // plain decimal or BigDecimal throws NumberFormatException.
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        // A fresh nonce for each call makes two otherwise identical payment requests carry
        // different signatures.
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());

        // The signature covers only the fields already set on the request, so any new field must
        // be set above this line; setting it after the sign is made leaves it outside the
        // signature.
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        // The signing key comes from the merchant business config looked up above, so the config
        // check must run before this point.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        // 调用支付接口
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("当日挂号支付出参："+ JSON.toJSONString(baseResponse));
        return baseResponse;
    }

}

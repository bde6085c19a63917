package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SignUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /*******等待HIS确认**************************************************************************************/
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * 挂号详情
     *
     * @Param: sysAppointmentId
     * @Return:AppointmentRecordDetailVo
     */
    @Override
    public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {
        log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}", sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if (null == appointmentRecordEntity) {
            log.error("AppointmentServiceImpl.getMyRegistrationDetail->查询结果为空，查询请求参数sysAppointmentId为:{}", sysAppointmentId);
            throw new AppointmentException();
        }

        String hospitalCode = appointmentRecordEntity.getHospitalCode();
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
        cardDetailsInfoReqVO.setChannelCode("app");
        AppointmentRecordDetailVo appointmentRecordDetailVo = new AppointmentRecordDetailVo();

        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
            appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            //年龄
            int age = 0;
            try {
                age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
            } catch (ParseException e) {
                throw new AppointmentException("年龄转化异常！");
            }
            appointmentRecordDetailVo.setPatientAge(age);
            appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender());
            appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        }
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);
        return appointmentRecordDetailVo;

    }

    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo, AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
        //备注
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        //挂号id
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        //就诊人
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        //中心预约单号
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        //就诊日期
        Date admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));

        //就诊时段
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        //就诊星期
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        //患者id
        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        //医生姓名
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        //挂号科室名称
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        //就诊地点
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        //就诊卡号
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        //创建时间 ---挂号时间
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        //订单的支付渠道
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());

        //超时支付的时间戳
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        if (hospitalConfigEntity != null && hospitalConfigEntity.getAppointAutoCancelMin() != null) {
            int getOvertime = hospitalConfigEntity.getAppointAutoCancelMin();
            appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60);
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000);
        } else {
            //默认8分钟
            appointmentRecordDetailVo.setExpiredtime(480L);
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordEntity.getCreatetime().getTime() + (long) (480L * 1000));
        }
        //预约类型
        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());

        //患者挂号时间段---上午
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());

        //号别名称---专家门诊号;
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());

        //取号时间
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());

        //取号地址
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());

        //排班级别名称
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());

        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));

        //HIS挂号订单号
        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());

        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
        //预约状态
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        if (WAIT_CONFIRMED.contains(appointmentRecordEntity.getAppointStatus())) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        String ade = appointmentRecordEntity.getAdmDate();
        boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
        if (ade.equals(String.valueOf(LocalDate.now()))) {
            appointmentRecordDetailVo.setIsTheDay(0L);
        } else if (flag) {
            appointmentRecordDetailVo.setIsTheDay(1L);
        } else if (!flag) {
            appointmentRecordDetailVo.setIsTheDay(-1L);
        }
        //计算距诊断日还剩下多少天数
        try {
            long daysRemaining;
            daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }

        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        //退款金额
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());
        //退款时间
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        //取消类型
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
    }

    /**
     * 根据sysAppointId取消预约
     *
     * @param cancelAppointmentVoReq sysAppointId
     * @throws AppointmentException
     */
    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if (null != appointmentRecordEntity && cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            // 预约成功 进行线下取消
            if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
                //取消挂号
                GatewayRequest<CancelRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(cancelAppointmentVoReq, appointmentRecordEntity);
                BusinessResultEntity businessResultEntity = new BusinessResultEntity();
                businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
                businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
                businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
                businessResultMapper.insertSelective(businessResultEntity);
                GatewayResponse<CancelRegisterRes> gatewayResponse = invokeHisCancelRegister(gatewayRequest, "");
                businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
                businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
                businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
                businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
                businessResultEntity.setStatus(new Byte("0"));
                businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            }
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("您已取消本次预约挂号");
            appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            return;
        }
        throw new AppointmentException("此订单不可取消！");
    }

    /**
     * 预约退号
     *
     * @param withdrawNumberVoReq
     * @return
     */
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        // 1.查询当前订单是否存在
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        } else {
            // 判断订单是否为已支付
            if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
                throw new AppointmentException("当前状态不能退款！");
            }
            // 2.就诊当日不能退号---判断是否过期退号
            boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            if (!overdueRefundDate) {
                throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
            }
            //准备参数
            //根据商户号和业务系统编号查询业务配置信息
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，退款失败");
            }
            GatewayRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            String message = "取消预约 退号 withdrawNumber";
            GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, message);
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
            businessResultEntity.setStatus(new Byte("0"));
            String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
            AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
            appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue()); //退款渠道：中心系统退款
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);


            AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
            if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
                throw new AppointmentException("DealSeq为空！");
            }
            // 3.退款
            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();

            requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));

            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            //签名

            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

            requestRefundOrderVoReq.setSign(sign);


            log.info("refund method--------> begain");
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
            //更新退款单状态
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundTime(new Date());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            return baseResponse;
        }
    }

}

package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.api.AppointmentClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.GetAppointRecords;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.SyncAppointRecordDTO;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    // 允许发起退款的挂号状态
    public final static List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private AppointmentClient appointmentClient;

    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        // Each HIS call gets a fresh snowflake id as its request id.
        GatewayResponse<GetScheduleResVO> gatewayResponse =
                new GateWayCommonUtil().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.GET_SCHEDULE.getValue(), gatewayRequest, GetScheduleResVO.class);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        // The HIS gateway signals success with code "1". Every failure path returns an empty list
        // rather than null, so callers can iterate without a null check.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        // Keeps only schedule items whose time range equals the requested one; the result may be
        // empty.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }

    /**
     * Builds a new VO in which regFee and diagFee come from the HIS schedule item, while
     * everything else, totalFee included, is copied from the request.
     */
    private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems, ConfirmAppointmentVo confirmAppointVo) {
        ConfirmAppointmentVo confirmAppointmentVo = new ConfirmAppointmentVo();
        confirmAppointmentVo.setDoctorHeadPortrait(confirmAppointVo.getDoctorHeadPortrait());
        confirmAppointmentVo.setAdmDate(confirmAppointVo.getAdmDate());
        confirmAppointmentVo.setAdmTimeRange(confirmAppointVo.getAdmTimeRange());
        confirmAppointmentVo.setDocCode(confirmAppointVo.getDocCode());
        confirmAppointmentVo.setDocName(confirmAppointVo.getDocName());
        confirmAppointmentVo.setHospitalName(confirmAppointVo.getHospitalName());
        confirmAppointmentVo.setIsAppend(confirmAppointVo.getIsAppend());
        confirmAppointmentVo.setIsTimeArrange(confirmAppointVo.getIsTimeArrange());
        confirmAppointmentVo.setLocCode(confirmAppointVo.getLocCode());
        confirmAppointmentVo.setLocName(confirmAppointVo.getLocName());
        confirmAppointmentVo.setRegFee(getScheduleResItems.getRegFee());
        confirmAppointmentVo.setDiagFee(getScheduleResItems.getDiagFee());
        confirmAppointmentVo.setTotalFee(confirmAppointVo.getTotalFee());
        confirmAppointmentVo.setRegTitleCode(confirmAppointVo.getRegTitleCode());
        confirmAppointmentVo.setRegTitleName(confirmAppointVo.getRegTitleName());
        confirmAppointmentVo.setScheduleHisId(confirmAppointVo.getScheduleHisId());
        confirmAppointmentVo.setScheduleLevelName(confirmAppointVo.getScheduleLevelName());
        List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            confirmAppointmentVo.setTimeArrangeItems(new ArrayList<>());
        }
        confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        return confirmAppointmentVo;
    }

    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity
                = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity appointmentPayorderEntity
                = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        // Both the record and its pay order must exist; a missing one gives the same error as a
        // disallowed status.
        if (null == appointmentPayorderEntity || null == appointmentRecordEntity) {
            return BaseResponse.error("当前状态不能退款！");
        }
        // WAIT_CONFIRMED lists the appointment statuses that may start a refund.
        if (!WAIT_CONFIRMED.contains(appointmentRecordEntity.getAppointStatus().intValue())) {
            //状态异常
            return BaseResponse.error("当前状态不能退款！");
        }
        //获取业务配置信息

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());

        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        appointmentRecordEntity.getAppointmentType();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());
        // Total and refund amount are both the full paid amount, so this always asks for a full
        // refund.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The sign is built from the fields set above, so every field must be set before this line
        // and only the sign after it. Changing a field later would no longer match the signature.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        // Only code "1" counts as success. The local status changes only then, and any other code
        // leaves the record untouched.
        if ("1".equals(baseResponse.getCode())) {
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
            appointmentRecordEntity.setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
            appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
        } else {
            return BaseResponse.error("发起退款失败");
        }
        return BaseResponse.success("发起退款成功");
    }

    /**
     * 取消挂号解锁号源
     *
     * @param cancelAppointmentVoReq
     */
    @Override
    public void unLock(CancelRegisterReq cancelAppointmentVoReq) {
        log.info("执行取消锁号------>{}", cancelAppointmentVoReq);
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(cancelAppointmentVoReq);
        gatewayRequest.setKeyWord("unLockRegister");
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // The transaction id comes from the logging MDC "trace_id", so it is null when the current
        // thread has none set.
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(gatewayRequest));
        GatewayResponse<CancelRegisterRes> gatewayResponse =
                new GateWayCommonUtil().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                        RouteEnum.CANCEL_REGISTERHT.getValue(), gatewayRequest, CancelRegisterRes.class);
        log.info("【取消锁号】返回参数 gatewayResponse:" + JSON.toJSONString(gatewayResponse));
        if (gatewayResponse == null) {
            log.error("取消锁号 unLockRegister -> his请求无响应");
            return;
        }
        // A failure is only logged. The method returns normally either way, so callers cannot tell
        // whether the unlock succeeded.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
        }
    }

    /**
     * 构建挂号记录查询请求，当前未请求HIS，固定返回null
     *
     * @param getAppointRecordReq
     */
    @Override
    public GetAppointRecords appointmentRecord(GetAppointRecordReq getAppointRecordReq) {
        FrontRequest gatewayRequest = new FrontRequest();
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAppointRecordReq);
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return null;
    }

    @Override
    public BaseResponse<String> cancelAppointment(String sysAppointmentId) throws Exception {
        AppointmentRecordEntity appointmentRecord = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if (null == appointmentRecord) {
            return BaseResponse.error("没有当前挂号订单取消失败");
        }
        log.info("取消订单appointmentRecordEntity->{}", JSON.toJSONString(appointmentRecord));
        //待支付订单直接取消，不请求医院
        if (appointmentRecord.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())) {
            SyncAppointRecordDTO syncAppointRecordDTO = new SyncAppointRecordDTO();
            syncAppointRecordDTO.setAppointmentId(sysAppointmentId);
            syncAppointRecordDTO.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue().byteValue());
            syncAppointRecordDTO.setUpdatetime(new DateTime());
            syncAppointRecordDTO.setRemark("患者主动取消");
            //修改当前为 已取消
            appointmentRecordMapper.updateBySysAppointId(syncAppointRecordDTO);
            return BaseResponse.success();
        } else if (appointmentRecord.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            FrontRequest<CancelRegisterReq> param = new FrontRequest<>();
            CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
            cancelRegisterReq.setCardNo(appointmentRecord.getPatientCardNo());
            cancelRegisterReq.setPatientId(appointmentRecord.getPatientCardNo());
            cancelRegisterReq.setAppointId(appointmentRecord.getAppointmentId());
            cancelRegisterReq.setLockQueueNo(appointmentRecord.getScheduleHisId());
            param.setBody(cancelRegisterReq);
            log.info("请求his取消预约入参->{}", JSON.toJSONString(param));
            FrontResponse<CancelRegisterRes> cancelRegisterResFrontResponse = appointmentClient.reservationRefund(param);
            log.info("请求his取消预约出参->{}", JSON.toJSONString(cancelRegisterResFrontResponse));
            if (BeanUtil.isEmpty(cancelRegisterResFrontResponse)) {
                return BaseResponse.error("HIS退号失败");
            }
            // Here "0" means failure, unlike the gateway calls, where "1" means success.
            if (cancelRegisterResFrontResponse.getCode().equals("0")) {
                return BaseResponse.error("HIS退号失败:" + cancelRegisterResFrontResponse.getMessage());
            }

            //更新数据
            appointmentRecord.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            appointmentRecord.setScheduleLevelName("8");
            appointmentRecord.setUpdatetime(DateUtil.date());
            // A selective update writes only the non-null fields of the loaded record.
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecord);
            return BaseResponse.success();
        } else {
            return BaseResponse.error("当前订单状态不可取消 请联系窗口进行取消");
        }
    }

    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        // The channel code is fixed to "app" for card lookups.
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * 挂号基本信息校验
     */
    private void checkRegistBase(String idNo, String deptCode) throws AppointmentException {
        // Age is the calendar Period from the birth date in the ID number to today. For example,
        // born 20240115 and checked on 20240820 gives 0 years, 7 months, 5 days. A birth string
        // not in yyyyMMdd form makes LocalDate.parse throw.
        Period period = Period.between(LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo), DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDate.now());
        // Department codes are compared as strings; a department in none of these lists skips
        // every check.
        if ("10248".equals(deptCode)) { //新生儿(小于7个月)
            // Only years and months are compared, so 0 years 7 months 29 days still passes and 1
            // year 0 months fails.
            if (!(period.getYears() == 0 && period.getMonths() <= 7)) {
                throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
            }
        } else {//非新生儿科室 校验
            List<String> pediatricList = Arrays.asList("1015");
            if (pediatricList.contains(deptCode)) {
                // Only whole years count: 14 years 11 months passes, 15 years fails.
                if (period.getYears() > 14) {
                    throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
                }
            } else {
                List<String> gynaecologyList = Arrays.asList("1044");
                if (gynaecologyList.contains(deptCode)) {
                    String gender = IdCardUtil.getGenderByIdCard(idNo);
                    // Only an explicit "M" from the ID number is rejected; any other gender value
                    // passes.
                    if ("M".equals(gender)) {
                        throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
                    }
                }
            }
        }
    }

}

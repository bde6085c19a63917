package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.AppointmentClient;
import com.tormeria.api.ScheduleClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

@Service
public class AppointmentServiceImpl implements AppointmentService {
    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private ScheduleClient scheduleApi;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Appointment status codes that appointmentRefund accepts. Any other status is rejected.
     */
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;


    @Autowired
    private AppointmentClient appointmentClient;

    /**
     * Posts the pay request as JSON to the configured pay URL. On success it returns the remote
     * response as is and stores the prepay id in the background.
     */
    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            // This runs asynchronously and is outside the surrounding try, so a failure here is
            // never turned into the error response below. The prepay id may also not be stored yet
            // when the caller gets the response.
            taskExecutor.execute(() -> {
                String data = baseResponse.getData();
                // The prepay id is the text between "prepay_id=" and the following "\",\"paySign".
                // If the end marker is missing, indexOf gives -1 and substring throws on the
                // executor thread, after the caller already has its response.
                String prepayId = data.substring(data.indexOf("prepay_id=") + "prepay_id=".length(), data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                // The key is the outTradeNo of the pay request. A second payment request with the
                // same value overwrites the stored prepay id.
                jedisCluster.set(sysAppointmentId, prepayId);
                // 6 * 24 * 60 * 60 = 518400 seconds, which is six days. set and expire are two
                // separate calls, so between them the key has no expiry.
                jedisCluster.expire(sysAppointmentId, 6 * 24 * 60 * 60);
            });
            return baseResponse;
        } catch (Exception e) {
            log.error("发起支付失败" + e.getMessage());
        }
        // Reached only when the post or the response parsing throws. Every such failure gives this
        // same generic message.
        return BaseResponse.error("支付失败，请稍后重试！");
    }


    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();

        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();

        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());

        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());

        payRegistrationReq.setPayChannel("3");
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());

        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess("Y");
        // The pay time is sent as text in the "yyyy-MM-dd HH:mm:ss" pattern.
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));

        payRegistrationReq.setRespMsg(payRegistrationMsg);

        gatewayRequest.setBody(payRegistrationReq);
        // Channel name and channel are both taken from the record's channel code.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        // Each gateway request gets a fresh snowflake id as its transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    //修改号源信息
    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    /**
     * 构建获取排班请求参数
     */
    private FrontRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        FrontRequest<GetScheduleReqVO> gatewayRequest = new FrontRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
        // Begin and end dates are both the admission date, so the query covers a single day.
        getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setBody(getScheduleReqVO);
        // Schedule queries always go out on the user applets channel with the configured organ
        // code, whatever channel the appointment came from.
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("confirmAppointmentVo");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 获取hisitems
     */
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        FrontRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        log.info("实时获取当日排班入参" + JSON.toJSONString(gatewayRequest));
        //进行his的排班查询
        FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getDocSchedule(gatewayRequest);
        log.info("实时获取排班出参" + JSON.toJSONString(gatewayResponse));
        // Every failure path returns an empty list, so callers cannot tell a failed query from a
        // day with no schedule.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            return new ArrayList<>();
        }
        if (gatewayResponse.getBody() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getBody().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        //排班匹配(医生，排班)
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(
                getScheduleResItems -> getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())).collect(Collectors.toList());
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(
                getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }


    /**
     * 获取hisitems
     */
    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        FrontRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        //进行his的排班查询
        FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getDocSchedule(gatewayRequest);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            return new ArrayList<>();
        }
        if (gatewayResponse.getBody() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getBody().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        //排班匹配(  排班)
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(
                getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }


    /**
     * Builds a new object from the request fields. Only regFee and diagFee come from the HIS item,
     * while totalFee is still taken from the request.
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
        // Time arrange items are never null on the result; an absent list becomes an empty one.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            confirmAppointmentVo.setTimeArrangeItems(new ArrayList<>());
        } else {
            confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        }
        return confirmAppointmentVo;
    }


    /**
     * 预约申请退款，同步执行
     * 1，前置校验数据,查询退款订单
     *
     * @param sysAppointmentId 预约系统流水
     */
    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
        //查询订单
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        if (null != appointmentPayorderEntity && null != appointmentRecordEntity) {
            // Only statuses listed in WAIT_CONFIRMED can be refunded. A null status throws here
            // when intValue is unboxed.
            if (!WAIT_CONFIRMED.contains(appointmentRecordEntity.getAppointStatus().intValue())) {
                return BaseResponse.error("当前状态不能退款！");
            }
            //查询商户信息
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(
                    propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，退款失败");
            }
            appointmentRecordEntity.getAppointmentType();

            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
            requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            //商户订单号
            requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            //退款交易流水
            requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());
            // Full refund: both the total and the refund amount are the recorded pay amount.
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());

            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            // The sign is computed from the fields set so far, so every field must be assigned
            // before this line; a field set after it would not be covered by the signature.
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);

            // The local status changes only when the refund call returns code "1". Otherwise the
            // record is left as it was.
            if ("1".equals(baseResponse.getCode())) {
                //更新订单状态
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
                appointmentRecordEntity.setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
                appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
            } else {
                return BaseResponse.error("发起退款失败");
            }
            return BaseResponse.success("发起退款成功");
        }
        // A missing appointment record or a missing pay order gives the same message as a status
        // that cannot be refunded.
        return BaseResponse.error("当前状态不能退款！");
    }


    /**
     * 取消锁号
     */
    @Override
    public void unLock(CancelRegisterReq cancelAppointmentVoReq) {
        log.info("执行取消锁号------>{}", cancelAppointmentVoReq);
        FrontRequest<CancelRegisterReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(cancelAppointmentVoReq);
        gatewayRequest.setKeyWord("unLockRegister");
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(gatewayRequest));
        //请求取消锁号
        FrontResponse<CancelRegisterRes> gatewayResponse = appointmentClient.cancelRegister(gatewayRequest);
        log.info("【取消锁号】返回参数 gatewayResponse:" + JSON.toJSONString(gatewayResponse));
        // Failures are only logged; the caller gets no exception and no result, so it cannot tell
        // whether the unlock succeeded.
        if (gatewayResponse == null) {
            log.error("取消锁号 unLockRegister -> his请求无响应");
            return;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
        }
    }

}

package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.UpdateScheduleDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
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
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private ScheduleApi scheduleApi;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Autowired private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Returns the start time of a range written as "start-end", for example "08:00-12:00" gives
     * "08:00".
     */
    private String dealWithadmTimeRange(String admTimeRange) throws AppointmentException {
        // Any failure, including a null range, is rethrown as an AppointmentException with the
        // same message.
        try {
            String[] split = admTimeRange.split("-");
            if (split.length == 0) {
                throw new AppointmentException("请选择就诊时段");
            }
            return split[0];
        } catch (Exception e) {
            throw new AppointmentException("请选择就诊时段");
        }
    }

    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            // Runs on the task executor, so the response below goes back before Redis is written,
            // and any failure in here never reaches the catch block or the caller.
            taskExecutor.execute(() -> {
                String data = baseResponse.getData();
                // Cuts the prepay id out of the raw data text: it starts 10 characters after
                // "prepay_id=", the length of that marker, and ends just before the "\",\"paySign"
                // that follows it.
                String prepayId = data.substring(data.indexOf("prepay_id=") + 10, data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                // Use out_trade_no as redis's key
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                // The key is the out trade number, so a later call with the same out trade number
                // overwrites the earlier prepay id.
                jedisCluster.set(sysAppointmentId, prepayId);
                // 6 * 24 * 60 * 60 = 518400 seconds, so the stored prepay id lives for six days.
                jedisCluster.expire(sysAppointmentId, 6 * 24  * 60 * 60);
            });
            return baseResponse;
        } catch (Exception e) {
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }
    }

    /**
     * 构建预约挂号确认订单
     *
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     */
    private GatewayRequest<ConfirmRegisterReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity,ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        ConfirmRegisterReq payRegistrationReq = new ConfirmRegisterReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();

        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        log.info("当前支付方式为->{}",responseNotifyRestVo.getPayChannel());
        //支付宝流水号
        if (null!=responseNotifyRestVo.getPayChannel() && responseNotifyRestVo.getPayChannel().equals("ALIPAY")){
            payRegistrationReq.setPayChannel(responseNotifyRestVo.getPayChannel());
            payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
            payRegistrationReq.setOrderNumber(responseNotifyRestVo.getOutTradeNo());
            payRegistrationReq.setTransNo(responseNotifyRestVo.getTradeNo());
            payRegistrationMsg.setOrderid(responseNotifyRestVo.getTradeNo());
        }else {
            payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayTransationId());
            payRegistrationReq.setFlowNo(appointmentRecordEntity.getPayTransationId());
            payRegistrationReq.setOrderNumber(responseNotifyRestVo.getOrderNo());
            payRegistrationReq.setTransNo(responseNotifyRestVo.getOrderNo());
            payRegistrationMsg.setOrderid(responseNotifyRestVo.getOrderNo());

        }
        payRegistrationReq.setPatientName(appointmentRecordEntity.getPatientName());
        // The registration fee must not be null here.
        payRegistrationReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        payRegistrationReq.setRelaPhone(appointmentRecordEntity.getPatientPhone());
        payRegistrationReq.setIdNo(appointmentRecordEntity.getPatientIdCard());
        payRegistrationReq.setSchemaId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setSortId(appointmentRecordEntity.getTakeTime());
        payRegistrationReq.setIsFirst("1");
        String admTimeRange = appointmentRecordEntity.getAdmTimeRange();
        // The range must contain a "-", otherwise split[1] throws; "08:00-12:00" gives a begin
        // time of "08:00" and an end time of "12:00".
        String[] split = admTimeRange.split("-");
        payRegistrationReq.setBeginTime(split[0]);
        payRegistrationReq.setEndTime(split[1]);
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess("Y");

        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        // The transaction id is the current time in milliseconds.
        gatewayRequest.setTransactionId(String.valueOf(System.currentTimeMillis()));
        return gatewayRequest;
    }

    private void updateScheduleSourceNo(GetScheduleResItems getScheduleResItems, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
        UpdateScheduleDetailDTO updateScheduleDetailDTO = new UpdateScheduleDetailDTO();
        List<String> timeArrangeIdList = new ArrayList<>();
        updateScheduleDetailDTO.setHospitalCode(appointmentCreateOrderVoReq.getHospitalCode());
        updateScheduleDetailDTO.setScheduleId(getScheduleResItems.getScheduleId());
        // The schedule item must have a non-null list of time slots.
        for (TimeArrangeItems timeArrangeItems : getScheduleResItems.getTimeArrangeItems()) {
            timeArrangeIdList.add(timeArrangeItems.getTimeArrangeId());
        }
        // The mapper receives the ids as one string with each id quoted and comma-separated, for
        // example ids a and b give "'a','b'"; an empty list gives "''".
        String timeArrangeId = "'" + StringUtils.join(timeArrangeIdList, "','") + "'";
        updateScheduleDetailDTO.setTimeArrangeId(timeArrangeId);
        scheduleDetailRecordMapper.updateByGetScheduleResItems(updateScheduleDetailDTO);
    }

    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    /**
     * 预约确认时构建获取his排班网关请求
     *
     * @param confirmAppointmentVo
     */
    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();

        // Begin and end date are both the appointment date, so the query covers that single day.
        getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
        getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());

        gatewayReq.setBody(getScheduleReqVO);
        // Channel and channel name are both fixed to the user applets value, whatever channel the
        // caller used.
        gatewayReq.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("confirmAppointmentVo");
        // Each request gets a new snowflake id as its transaction id.
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayReq;
    }

    /**
     * 根据预约确认的请求，调用his接口，获取该医生在该时段的排班信息
     */
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        // 如果返回空
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }

        // Only a code of "1" counts as success.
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

        // Keeps only items for the requested doctor, then only those with the same time range; an
        // item with a null doctor code or time range throws here.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())).collect(Collectors.toList());
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }

    /**
     * 根据预约确认的请求，调用his接口，获取该时段的排班信息
     */
    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        // 如果返回空
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }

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
        // An item with a null time range throws here.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }

    /**
     * 预约确认订单封装返回实体
     *
     * @param getScheduleResItems his排班信息
     * @param confirmAppointVo    预约确认请求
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
        confirmAppointmentVo.setRegFee(confirmAppointVo.getRegFee());
        confirmAppointmentVo.setDiagFee(confirmAppointVo.getDiagFee());
        confirmAppointmentVo.setTotalFee(confirmAppointVo.getTotalFee());
        confirmAppointmentVo.setRegTitleCode(confirmAppointVo.getRegTitleCode());
        confirmAppointmentVo.setRegTitleName(confirmAppointVo.getRegTitleName());
        confirmAppointmentVo.setScheduleHisId(confirmAppointVo.getScheduleHisId());
        confirmAppointmentVo.setScheduleLevelName(confirmAppointVo.getScheduleLevelName());
        confirmAppointmentVo.setAppointmentType(confirmAppointVo.getAppointmentType());

        List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
        // A null or empty slot list becomes an empty list, so the result never holds null time
        // slots.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            confirmAppointmentVo.setTimeArrangeItems(new ArrayList<>());
        } else {
            confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        }
        return confirmAppointmentVo;
    }
}

package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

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
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.PushService;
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
import org.springframework.beans.factory.annotation.Autowired;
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
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private PushService pushService;
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11,15,16,17,18);
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private AppointmentClient appointmentClient;
    @Autowired
    private CacheService cacheService;


    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo){
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();

        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();

        // Begin and end are the same date, so the query covers that single day only.
        getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
        getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());

        gatewayReq.setBody(getScheduleReqVO);
        gatewayReq.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("confirmAppointmentVo");
        // This id goes into the request body. requestHis is given a second, separate id.
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayReq;

    }

    /**
     * 获取自己的医生排班信息
     * @return
     */
    private List<GetScheduleResItems> getHisDaySchedule( ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);

        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(),
                RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(),
                gatewayRequest,
                GetScheduleResVO.class);

        // Every failure path returns an empty list, so callers cannot tell a HIS error from a day
        // with no schedule.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();

        }
        // In these responses, code "1" is the only success value.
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
        //指定医生 指定时间
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())
        ).collect(Collectors.toList());
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())
        ).collect(Collectors.toList());

        return getScheduleResItemsList;
    }
    /**
     * 获取科室排班信息
     * @return
     */
    private List<GetScheduleResItems> getHisSchedule( ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);

        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(),
                        RouteEnum.GET_SCHEDULE.getValue(),
                        gatewayRequest,
                        GetScheduleResVO.class);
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

        //上午下午 上下午
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())
        ).collect(Collectors.toList());

        return getScheduleResItemsList;
    }

    /**
     * Builds the reply from the request fields but takes regFee and diagFee from the HIS schedule
     * item; totalFee is copied from the request and not recomputed.
     */
    private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems,ConfirmAppointmentVo confirmAppointVo){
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
        if(CollectionUtils.isEmpty(timeArrangeItemsList)){
            confirmAppointmentVo.setTimeArrangeItems(new ArrayList<>());
        }
        confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);


        return confirmAppointmentVo;
    }


    /**
     * Starts a full refund through the cashier and marks the record as an admin-launched refund
     * once the cashier accepts.
     */
    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {

        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        // Both the appointment record and its pay order must exist before a refund is built.
        if(null == appointmentPayorderEntity || null == appointmentRecordEntity){
            return BaseResponse.error("当前状态不能退款！");
        }
        // Refund is only offered while the stored status is one of WAIT_CONFIRMED.
        if(!(WAIT_CONFIRMED).contains(appointmentRecordEntity.getAppointStatus().intValue())){
            return BaseResponse.error("当前状态不能退款！");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());

        if(null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        appointmentRecordEntity.getAppointmentType();

        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        //预约
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());

        // Total and refund are both the full paid amount, so this is always a whole-order refund.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(this.propertiesConstant.getRefundNotifyUrl());


        // The map is built while sign is still unset, so the signature covers every other field;
        // setSign must stay after createSign.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);

        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

        requestRefundOrderVoReq.setSign(sign);
        //调用收银台退款
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);



        // Only code "1" moves the record to ADMIN_LAUNCH_REFUND_SUCCESS; on any other code the
        // record is left unchanged.
        if("1".equals(baseResponse.getCode())){
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
            appointmentRecordEntity.setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
            appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
        }else {
            return BaseResponse.error("发起退款失败");
        }

        return BaseResponse.success("发起退款成功");
    }

    /**
     * Returns normally only when HIS answers with code "1". A null response or any other code
     * throws AppointmentException.
     */
    @Override
    public void unLock(CancelRegisterReq cancelAppointmentVoReq) throws AppointmentException {

        log.info("执行取消锁号------>{}",cancelAppointmentVoReq);

        FrontRequest<CancelRegisterReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(cancelAppointmentVoReq);
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【取消锁号】请求参数 gatewayRequest: "+JSON.toJSONString(gatewayRequest));

        FrontResponse<CancelRegisterRes> confirmRegisterResFrontResponse = appointmentClient.cancelOrder(gatewayRequest);

        log.info("【取消锁号】返回参数 gatewayResponse:"+JSON.toJSONString(confirmRegisterResFrontResponse));


        if (confirmRegisterResFrontResponse == null) {
            throw new AppointmentException("his请求失败");
        }
        if (!"1".equals(confirmRegisterResFrontResponse.getCode())) {
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}",
                    confirmRegisterResFrontResponse.getErrCode(),confirmRegisterResFrontResponse.getMessage());
            throw new AppointmentException("his请求失败");

        }

        return;
    }


    @Override
    public GetAppointRecords appointmentRecord(GetAppointRecordReq getAppointRecordReq) {

        FrontRequest gatewayRequest = new FrontRequest();
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAppointRecordReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return null;
    }

    @Override
    public BaseResponse<String> cancelAppointment(String sysAppointmentId, String authCode,String organId) throws AppointmentException {

        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

         if(null==appointmentRecordEntity){
             return BaseResponse.error("没有当前挂号订单取消失败");
         }
         // Only orders in PAY can be cancelled here. Any other status is refused before HIS is
         // called.
         if(!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())){
             return BaseResponse.error("当前订单状态不可取消 请联系窗口进行取消");
         }
         //取消锁号
        CancelRegisterReq cancelAppointmentVoReq = new CancelRegisterReq();

        // 查询院区编码
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        cancelAppointmentVoReq.setHospAreaCode(hospAreaCode);
        // The card number and the patient id are both filled from the record's patientId.
        cancelAppointmentVoReq.setCardNo(appointmentRecordEntity.getPatientId());
        cancelAppointmentVoReq.setPatientId(appointmentRecordEntity.getPatientId());
        cancelAppointmentVoReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        cancelAppointmentVoReq.setClinicDate(appointmentRecordEntity.getAdmDate());

        // unLock throws on any HIS failure before the status is changed, so the record stays in
        // PAY and can be cancelled again later.
        unLock(cancelAppointmentVoReq);

        //修改预约订单状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        // The level name is set to the same "8" that is passed to the push call below.
        appointmentRecordEntity.setScheduleLevelName("8");
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        //缓存授权码12小时，再推送取消消息
        if(StrUtil.isNotBlank(authCode)) {
            // SET with NX and EX stores the code only when the key is absent, so an existing code
            // is never overwritten; 60 * 60 * 12 = 43200 seconds, i.e. twelve hours.
            jedisCluster.set(sysAppointmentId + "_authCode", authCode, "NX", "EX", 60 * 60 * 12);
        }
        // The push runs after the record is already saved as cancelled, and any checked exception
        // it throws is rethrown as a RuntimeException.
        try {
            pushService.alipayAppointmentSuccessMsgPush(sysAppointmentId,"8",null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return BaseResponse.success();


    }
    private CardDetailsInfoRespVO getCardDetail(String cardId){

        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        // The card lookup always uses the channel code "app".
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    //挂号基础校验
    private void checkRegistBase(String idNo, String deptCode) throws AppointmentException {
        // The birth date comes from the ID number as yyyyMMdd, and Period splits the age into
        // whole years and months. A child aged 7 months 20 days gives years 0 and months 7.
        Period period = Period.between(LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo), DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDate.now());
        //新生儿
        if("10248".equals(deptCode)){
            // The visit is allowed only when years is 0 and months is at most 7, so 7 months 20
            // days passes and 8 months is rejected.
            if(period.getYears()!=0 || period.getMonths() > 7){
                throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        //儿科判断
        List<String> pediatricList = Arrays.asList("1015");
        if(pediatricList.contains(deptCode)){
            // Only years above 14 are rejected, so an age of 14 years 11 months still passes.
            if(period.getYears() > 14){
                throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        //妇产科
        List<String> gynaecologyList = Arrays.asList("1044");
        if(gynaecologyList.contains(deptCode)){
            String gender = IdCardUtil.getGenderByIdCard(idNo);
            // Only gender "M" is rejected; any other value passes.
            if("M".equals(gender)){
                throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
            }
            return;
        }
    }
}

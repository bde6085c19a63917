package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import com.tormeria.api.AppointmentClient;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.appoint.LockOrderRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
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
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private AppointmentClient appointmentClient;

    /**
     * 构建挂号预约订单实体
     * @param sysAppointmentId 本地存档预约挂号id
     * @param getScheduleResItem 医院端查询分配项信息
     * @param createOrderVoReq 创建挂号请求信息
     * @return 挂号预约实体
     */
    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation())?"null":getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(2);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(getScheduleResItem.getLocName());
        appointmentRecordEntity.setDocCode(getScheduleResItem.getDocCode());
        appointmentRecordEntity.setDocName(getScheduleResItem.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(getScheduleResItem.getHospitalArea());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());

        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getPatientId());
        }
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        return appointmentRecordEntity;
    }

    /**
     * 封装当日挂号appointmentRecordEntity
     * @param getScheduleResItem 医院端查询分配信息
     * @param createOrderVoReq 创建挂号订单请求参数
     * @return 挂号实体信息
     */
    private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(String sysAppointmentId,LockOrderRes dayRegisterRes,GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
       appointmentRecordEntity.setAppointmentId(createOrderVoReq.getAppointmentNo());
       appointmentRecordEntity.setPatientIndex(createOrderVoReq.getOpenId());
       appointmentRecordEntity.setAppointmentNo(createOrderVoReq.getScheduleHisId());
       appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
       appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
       createOrderVoReq.setAdmTimeRange(createOrderVoReq.getAdmTimeRange());
       appointmentRecordEntity.setAdmRange(StrUtil.isBlank(createOrderVoReq.getAdmTimeRange())? 9 :Integer.valueOf(createOrderVoReq.getAdmTimeRange()));
       appointmentRecordEntity.setAppointmentTime(DateUtil.parse(createOrderVoReq.getAdmDate()));
       appointmentRecordEntity.setAppointmentType(2);
       appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
       appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
       appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
       appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
       appointmentRecordEntity.setDeptName(createOrderVoReq.getDeptName());
       appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
       appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
       appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
       appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())?"样例诊疗中心":createOrderVoReq.getHospitalName());
       appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
       appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getPatientIdCard());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPatientPhone());
        appointmentRecordEntity.setPatientId(createOrderVoReq.getPatientId());
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
      BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee())).add(new BigDecimal(createOrderVoReq.getOtherFee()));
      appointmentRecordEntity.setPayAmount(totalFee.toString());
      appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
      appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
      appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
      appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
      appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
      appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
      appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
      appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
      appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
       appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
       appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
       appointmentRecordEntity.setRemark("当日挂号订单待支付中");
       appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
       appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getOtherFee());
         return appointmentRecordEntity;
    }

    @Override
    public BaseResponse<String> getConfirmAppointment(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = this.appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();
        confirmRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        confirmRegisterReq.setRbasId(appointmentRecordEntity.getScheduleHisId());
        confirmRegisterReq.setDoctorNo(appointmentRecordEntity.getDocCode());
        confirmRegisterReq.setTimeFlag(String.valueOf(appointmentRecordEntity.getAdmRange()));
        confirmRegisterReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        confirmRegisterReq.setMedicalFee(appointmentRecordEntity.getServiceFee().toString());
        FrontRequest<ConfirmRegisterReq> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(MDC.get("trace_id"));
        frontRequest.setBody(confirmRegisterReq);
        FrontResponse<ConfirmRegisterRes> confirmRegisterResFrontResponse = appointmentClient.confirmRegister(frontRequest);
        if(BeanUtil.isEmpty(confirmRegisterResFrontResponse)){
            return BaseResponse.error("预约挂号失败");
        }
        if("0".equals(confirmRegisterResFrontResponse.getCode())){
            log.error("预约挂号失败->{}",confirmRegisterResFrontResponse.getMessage());
            return BaseResponse.error("预约挂号失败"+confirmRegisterResFrontResponse.getMessage());
        }
        if(BeanUtil.isEmpty(confirmRegisterResFrontResponse.getBody())){
            return BaseResponse.error("预约挂号失败"+confirmRegisterResFrontResponse.getMessage());
        }
        appointmentRecordEntity.setAppointmentNo(confirmRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setAdmId(confirmRegisterResFrontResponse.getBody().getNo());
        appointmentRecordEntity.setTakeTime(confirmRegisterResFrontResponse.getBody().getAdmitTimeRange());
        appointmentRecordEntity.setTakeAddress(confirmRegisterResFrontResponse.getBody().getTakeAddress());
        appointmentRecordEntity.setAppointStatus(7);
        appointmentRecordEntity.setRemark("his挂号成功");
        int i = this.appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        log.info("预约挂号成功 数据库保存结果为->{}",i);
        return BaseResponse.success("预约挂号成功");
    }

    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = this.appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
        getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
        getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
        getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
        return getConfirmPayInfoVoRes;
    }

    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap,String appCode,String channelCode) throws Exception {
        //根据用户查询就诊卡信息
        UcCardListReqVO reqVo = new UcCardListReqVO();
        reqVo.setUserId((String) queryMap.get("userId"));
        reqVo.setOrganCode((String) queryMap.get("hospitalCode"));
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList= getCardIdList(reqVo);
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        if(cardIdList.size() < 1){
            return new ArrayList<>();
        }
        queryMap.put("cardIdList",cardIdList);
        appointmentRecordEntityList  = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    /**
     * 构建查询分配项请求信息
     * @param dayAppointmentCreateOrderVoReq 挂号请求信息
     * @return 分配项请求信息
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq){
        GatewayRequest<GetScheduleReqVO> getScheduleReqVOGatewayRequest = new GatewayRequest<GetScheduleReqVO>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(dayAppointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(dayAppointmentCreateOrderVoReq.getDocCode());
        getScheduleReqVOGatewayRequest.setBody(getScheduleReqVO);
        getScheduleReqVOGatewayRequest.setChannelName(dayAppointmentCreateOrderVoReq.getChannelName());
        getScheduleReqVOGatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
        getScheduleReqVOGatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        getScheduleReqVOGatewayRequest.setKeyWord("dayAppointmentCreateOrder");
        getScheduleReqVOGatewayRequest.setTransactionId(MDC.get("trace_id"));
        return getScheduleReqVOGatewayRequest;
    }

    @Override
    public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode, String appCode,String channelCode) throws AppointmentException {
        //根据用户查询就诊卡信息
        UcCardListReqVO reqVo = new UcCardListReqVO();
        reqVo.setUserId(userId);
        reqVo.setOrganCode(hospitalCode);
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList= getCardIdList(reqVo);
        if(CollectionUtils.isEmpty(cardIdList)){
            return  new ArrayList<>();
        }
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        //查询可见的预约挂号信息
        Date startDate = DateUtils.getCurrentDate();
        Map<String,Object> queryMap = new HashMap<>();
        queryMap.put("admDateStart",DateUtils.dateToSimpleString(startDate));//查询开始时间
        queryMap.put("admDateEnd",DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate,7)));//查询结束时间
        queryMap.put("userId",userId);
        List<Integer> appointStatusList = new ArrayList<>();
        appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
        appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
        queryMap.put("appointStatus",appointStatusList);
        queryMap.put("now",DateUtils.dateToSimpleString(startDate));
        queryMap.put("hospitalCode",hospitalCode);
        queryMap.put("cardIdList",cardIdList);
        appointmentRecordEntityList  = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        //过滤掉待支付的当日挂号
        appointmentRecordEntityList = appointmentRecordEntityList.stream().filter(appointmentRecordEntity -> {
            if(appointmentRecordEntity.getAppointmentType() == AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue()){
                if(appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())){
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

}

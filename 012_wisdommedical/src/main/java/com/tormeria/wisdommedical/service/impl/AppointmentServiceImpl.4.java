package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    /**
     * 以下状态统一返回为等待HIS确认状态
     */
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    private List<String> getCardIdList(UcCardListReqVO reqVo) throws AppointmentException {
        List<String> cardIdList = new ArrayList<>();
        log.error("getCardIdList start-------reqVo:{}", reqVo);
        BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
        List<UserPatientListRespVO> UserPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()), UserPatientListRespVO.class);

        for (UserPatientListRespVO userPatientListRespVO : UserPatientListRespVOList) {
            List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
            if (userCardListRespVOList == null || userCardListRespVOList.size() <= 0) {
                continue;
            }
            for (UserCardListRespVO userCardListRespVO : userCardListRespVOList) {
                if (userCardListRespVO != null && userCardListRespVO.getCardId() != null && !"".equals(userCardListRespVO.getCardId())) {
                    cardIdList.add(userCardListRespVO.getCardId());
                }
            }
        }

        return cardIdList;
    }
    //我的挂号的记录
    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
        log.info("我的挂号记录  入参：" + JSON.toJSONString(registerationQueryParamsDTO));

        String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
        // 查询 hos_appointment_record 预约记录表 中的预约记录
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);
        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        for (int i = 0; i < appointmentRecordVoList.size(); i++) {
            //是否是当天就诊 //0是当天，1不是当天 -1历史
            AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);
            String admDate = appointmentRecordVo.getAdmDate();
            boolean flag = DateUtils.judgeDate(appointmentRecordVo.getAdmDate(), String.valueOf(LocalDate.now()));
            if (admDate.equals(String.valueOf(LocalDate.now()))) {
                appointmentRecordVo.setIsTheDay(0L);
            } else if (flag) {
                appointmentRecordVo.setIsTheDay(1L);
            } else if (!flag) {
                appointmentRecordVo.setIsTheDay(-1L);
            }
            //未配置自动取消挂号时间
            if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
                appointmentRecordVo.setExpiredtime(480L);
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime());

            } else {
                Integer appointAutoCancelMin = hospitalConfigEntity.getAppointAutoCancelMin();
                appointmentRecordVo.setExpiredtime(Long.valueOf(appointAutoCancelMin * 60));
                appointmentRecordVo.setExpiredendtime( appointmentRecordVo.getCreatetime()+ Long.valueOf(appointAutoCancelMin * 60*1000));
            }
        }
        return appointmentRecordVoList;
    }





    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            return new ArrayList<>();
        }
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            if (StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
            } else {
                AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
                appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
                appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
                Integer appointStatus = appointmentRecordEntity.getAppointStatus();
                if (WAIT_CONFIRMED.contains(appointStatus)) {
                    appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
                }
                appointmentRecordVo.setAppointStatus(appointStatus);
                appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
                appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
                appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
                appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
                appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
                appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
                appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
                appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
                appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
                //创建时间加30分钟
                if (appointmentRecordEntity.getCreatetime() != null) {
                    DateTime dateTime = DateUtil.offsetMinute(appointmentRecordEntity.getCreatetime(), 30);
                    appointmentRecordVo.setCreatetime(dateTime.getTime());
                }
                long daysRemaining = 0L;
                try {
                    daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
                } catch (Exception e) {
                    log.error("-------计算距离就诊日失败-------");
                }
                appointmentRecordVo.setDaysRemaining(daysRemaining);
                //是否是历史就诊 //1不是历史 -1历史
                boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
                appointmentRecordVo.setIsTheDay(flag ? 1L : -1L);
                CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
                cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
                cardDetailsInfoReqVO.setChannelCode("app");
                appointmentRecordVoList.add(appointmentRecordVo);

            }
        }

        return appointmentRecordVoList;

    }

    /**
     * 挂号记录详情
     *
     * @param sysAppointmentId
     * @return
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
        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientCardNo());
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);

        //过期截止时间为创建时间加30分钟
        DateTime dateTime = DateUtil.offsetMinute(appointmentRecordEntity.getCreatetime(), 30);
        appointmentRecordDetailVo.setExpiredendtime(dateTime.getTime());
        return appointmentRecordDetailVo;
    }

    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo,
                                                AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        Date admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        appointmentRecordDetailVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());

        //未配置自动取消挂号时间
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
            appointmentRecordDetailVo.setExpiredtime(480L);
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordEntity.getCreatetime().getTime() + 480000);
        } else {
            Integer appointAutoCancelMin = hospitalConfigEntity.getAppointAutoCancelMin();
            appointmentRecordDetailVo.setExpiredtime(Long.valueOf(appointAutoCancelMin * 60));
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime()  + Long.valueOf(appointAutoCancelMin * 60*1000));
        }
        //挂号类型
        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        //挂号范围
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
        //挂号编码名称
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
        //挂号取号时间
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
        //挂号取号地点
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());
        //排班级别名称
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
        //挂号账单日期
        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
        //挂号状态
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        if (WAIT_CONFIRMED.contains(appointStatus)) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }

        //是否是当天就诊 //0是当天，1不是当天 -1历史
        String ade = appointmentRecordEntity.getAdmDate();
        boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
        if (ade.equals(String.valueOf(LocalDate.now()))) {
            appointmentRecordDetailVo.setIsTheDay(0L);
        } else if (flag) {
            appointmentRecordDetailVo.setIsTheDay(1L);
        } else if (!flag) {
            appointmentRecordDetailVo.setIsTheDay(-1L);
        }
        //距离诊断日还剩下天数
        long daysRemaining;
        try {
            daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }
        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
    }

    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if (null == appointmentRecordEntity || !cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            //抛出异常
            throw new AppointmentException("此订单不可取消！");
        }
        if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
            //组装请求数据
            GatewayRequest<CancelRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(cancelAppointmentVoReq, appointmentRecordEntity);
            //记录入库BUSINESS_RESULT
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            //调用HIS取消挂号
            GatewayResponse<CancelRegisterRes> gatewayResponse = invokeHisCancelRegister(gatewayRequest, "");
            //更新报文状态码
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        }
        //更新状态为已取消,记录取消类型，取消时间
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
        appointmentRecordEntity.setCancleReason("用户取消");
        appointmentRecordEntity.setRemark("您已取消本次预约挂号");
        appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }



}

package com.tormeria.wisdommedical.service.impl;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.card.QueryAccountInfoResVo;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredResVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardToHosReqVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker; //分布式唯一id生成

    @Autowired
    private JedisCluster jedisCluster;

    /**
     * 根据his预约入参参数{@link AppointmentCreateOrderVoReq} 、
     * his预约服务返回数据{@link PayRegistrationRes}
     * 获取预约挂号订单实体
     *
     * @param sysAppointmentId   系统预约id
     * @param payRegistrationRes his预约服务返回数据{@link PayRegistrationRes}
     * @param createOrderVo      his预约入参参数{@link AppointmentCreateOrderVoReq}
     * @return {@link AppointmentRecordEntity}
     * @throws AppointmentException 自定义异常
     */
    public AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                       PayRegistrationRes payRegistrationRes,
                                                                       AppointmentCreateOrderVoReq createOrderVo,
                                                                       GetScheduleResItems getScheduleResItems)
            throws AppointmentException {

        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();

        appointmentRecordEntity.setScheduleType(createOrderVo.getAdmTimeRange());
        //预约his记录id
        appointmentRecordEntity.setAppointmentId(payRegistrationRes.getNo());
        //出诊地点
        appointmentRecordEntity.setAdmAddress(getScheduleResItems.getAdmLocation());
        //取号地点
        appointmentRecordEntity.setTakeAddress("");
        //取号时间
        appointmentRecordEntity.setTakeTime("");
        //出诊时间安排段
        appointmentRecordEntity.setAdmTimeRange(createOrderVo.getTimeArrange());
        //医院挂号票据号
        appointmentRecordEntity.setReceptId(payRegistrationRes.getReceiptId());
        //医院挂号流水号
        appointmentRecordEntity.setAppointmentNo(payRegistrationRes.getNo());
        //排班时间范围
        appointmentRecordEntity.setAdmRange(Integer.valueOf(createOrderVo.getAdmTimeRange()));
        //预约就诊日期
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate()));
        //预约类型
        appointmentRecordEntity.setAppointmentType(1);
        //挂号日期
        if (Objects.nonNull(createOrderVo.getAdmDate())) {
            appointmentRecordEntity.setAdmDate(createOrderVo.getAdmDate());
        } else {
            appointmentRecordEntity.setAdmDate(createOrderVo.getStartTime() + "-" + createOrderVo.getEndTime());
        }
        //预约状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        //诊疗卡Card号码
        appointmentRecordEntity.setCardId(createOrderVo.getCardId());
        //渠道编码
        appointmentRecordEntity.setChannelCode(createOrderVo.getChannelName());
        //科室code
        appointmentRecordEntity.setDeptCode(createOrderVo.getDeptCode());
        //科室名字
        appointmentRecordEntity.setDeptName(createOrderVo.getLocName());
        //医生code
        appointmentRecordEntity.setDocCode(createOrderVo.getDocCode());
        //医生姓名
        appointmentRecordEntity.setDocName(createOrderVo.getDocName());
        //医院编码
        appointmentRecordEntity.setHospitalCode(createOrderVo.getHospitalCode());
        //医院名字
        appointmentRecordEntity.setHospitalName(createOrderVo.getHospitalName());
        //院内渠道编码
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        //患者patientCard号码
        appointmentRecordEntity.setPatientCardNo(createOrderVo.getPatientCardNo());
        //备注
        appointmentRecordEntity.setRemark("预约成功,待支付");
        //挂号总金额
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        //查询卡信息
        CardDetailsInfoRespVO cardDetailsInfoRespVO = this.getCardDetail(createOrderVo.getCardId());
        if (null != cardDetailsInfoRespVO) {
            //患者证件号码
            appointmentRecordEntity.setPatientIdCard(cardDetailsInfoRespVO.getCredNo());
            //患者姓名
            appointmentRecordEntity.setPatientName(cardDetailsInfoRespVO.getPatientName());
            //患者电话
            appointmentRecordEntity.setPatientPhone(cardDetailsInfoRespVO.getTel());
            //患者年龄
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()));
            //患者性别
            appointmentRecordEntity.setPatientSex(cardDetailsInfoRespVO.getGender().shortValue());
            //his患者id
            appointmentRecordEntity.setPatientId(cardDetailsInfoRespVO.getOrganPmi());
        }
        //服务费
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        //his排班Id
        appointmentRecordEntity.setScheduleHisId(createOrderVo.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        //出诊表主键
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        //时间安排表主键
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        //userId
        appointmentRecordEntity.setUserId(createOrderVo.getUserId());
        //医生级别及职称
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        //号别
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVo.getTimeArrangeId());
        return appointmentRecordEntity;
    }

    /**
     * 根据his预约入参参数{@link AppointmentCreateOrderVoReq} 及排班信息获取预约挂号订单实体，并记录就诊序号
     *
     * @param sysAppointmentId      系统预约id
     * @param confirmRegisterResult his确认挂号返回数据{@link ConfirmRegisterRes}
     * @param createOrderVo         his预约入参参数{@link AppointmentCreateOrderVoReq}
     * @param seeNo                 就诊序号
     * @return {@link AppointmentRecordEntity}
     * @throws AppointmentException 自定义异常
     */
    public AppointmentRecordEntity newBuildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                          ConfirmRegisterRes confirmRegisterResult,
                                                                          AppointmentCreateOrderVoReq createOrderVo,
                                                                          GetScheduleResItems getScheduleResItems,
                                                                          String seeNo)
            throws AppointmentException {

        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();

        appointmentRecordEntity.setScheduleType(createOrderVo.getAdmTimeRange());
        //院区编码
        appointmentRecordEntity.setHospitalAreaCode(createOrderVo.getHospitalAreaCode());
        //出诊地点
        appointmentRecordEntity.setAdmAddress(getScheduleResItems.getAdmLocation());
        //取号地点
        appointmentRecordEntity.setTakeAddress("");
        //出诊时间安排段
        appointmentRecordEntity.setAdmTimeRange(createOrderVo.getStartTime() + "-" + createOrderVo.getEndTime());
        //排班时间范围
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVo.getAdmTimeRange()));
        //预约就诊日期
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate()));
        //预约类型
        appointmentRecordEntity.setAppointmentType(1);
        //挂号日期
        if (Objects.nonNull(createOrderVo.getAdmDate())) {
            appointmentRecordEntity.setAdmDate(createOrderVo.getAdmDate());
        } else {
            appointmentRecordEntity.setAdmDate(createOrderVo.getStartTime() + "-" + createOrderVo.getEndTime());
        }
        //预约状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        //诊疗卡Card号码
        appointmentRecordEntity.setCardId(createOrderVo.getCardId());
        //渠道编码
        appointmentRecordEntity.setChannelCode(createOrderVo.getChannelName());
        //科室code
        appointmentRecordEntity.setDeptCode(createOrderVo.getDeptCode());
        //科室名字
        appointmentRecordEntity.setDeptName(createOrderVo.getLocName());
        //医生code
        appointmentRecordEntity.setDocCode(createOrderVo.getDocCode());
        //医生姓名
        appointmentRecordEntity.setDocName(createOrderVo.getDocName());
        //医院编码
        appointmentRecordEntity.setHospitalCode(createOrderVo.getHospitalCode());
        //医院名字
        appointmentRecordEntity.setHospitalName(createOrderVo.getHospitalName());
        //院内渠道编码
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        //患者patientCard号码
        appointmentRecordEntity.setPatientCardNo(createOrderVo.getPatientCardNo());
        //备注
        appointmentRecordEntity.setRemark("预约成功,待支付");
        //挂号总金额
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        //查询卡信息
        CardDetailsInfoRespVO cardDetailsInfoRespVO = this.getCardDetail(createOrderVo.getCardId());
        if (null != cardDetailsInfoRespVO) {
            //患者证件号码
            appointmentRecordEntity.setPatientIdCard(cardDetailsInfoRespVO.getCredNo());
            //患者姓名
            appointmentRecordEntity.setPatientName(cardDetailsInfoRespVO.getPatientName());
            //患者电话
            appointmentRecordEntity.setPatientPhone(cardDetailsInfoRespVO.getTel());
            //患者年龄
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()));
            //患者性别
            appointmentRecordEntity.setPatientSex(cardDetailsInfoRespVO.getGender().shortValue());
            //his患者id
            appointmentRecordEntity.setPatientId(cardDetailsInfoRespVO.getOrganPmi());
        }
        //服务费
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        //his排班Id
        appointmentRecordEntity.setScheduleHisId(createOrderVo.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        //出诊表主键
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        //时间安排表主键
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        //userId
        appointmentRecordEntity.setUserId(createOrderVo.getUserId());
        //医生级别及职称
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        //号别
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVo.getTimeArrangeId());
        //就诊序号
        appointmentRecordEntity.setSeeNo(seeNo);
        return appointmentRecordEntity;
    }

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        return appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
    }

    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo){
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }

    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVo) {
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVo);
    }

    private void updateDoDayRegisterRes(DoDayAppointmentDTO dodayAppointmentDto) {
        appointmentRecordMapper.updateDoDayAppointmentRecord(dodayAppointmentDto);
    }


    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private PushService pushService;

    @Autowired
    private ICardService iCardService;

    @Autowired
    private PayCallBackService payCallBackService;

    @Override
    public BaseResponse dayAppointmentPay(DayAppointmentPayVoReq payDto, HttpServletRequest request)
            throws InHospitalException {
        List<AppointmentRecordEntity> recordRes = appointmentRecordMapper
                .selectByTime(payDto.getAdmDate(), payDto.getCardId(), payDto.getDeptCode(), String.valueOf(2));
        if (recordRes.size() > 0) {
            return BaseResponse.error("挂号失败，该就诊人已有本科室挂号单,请选择其他日期或其他科室");
        }

        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(payDto.getSysAppointmentId());
        AppointmentPayVoReq his = new AppointmentPayVoReq();
        his.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        String openId = payDto.getOpenId();
        BigDecimal centfee = new BigDecimal("100");
        String totalfee = String.valueOf(appointmentRecordEntity.getRegFee().multiply(centfee).intValue());

        RechargeCardToHosReqVo rechargeCardToHosReqVo = new RechargeCardToHosReqVo();
        rechargeCardToHosReqVo.setCardNo(appointmentRecordEntity.getPatientCardNo());
        rechargeCardToHosReqVo.setChannelCode(payDto.getChannelCode());
        rechargeCardToHosReqVo.setHosCode(appointmentRecordEntity.getHospitalCode());
        BaseResponse<QueryAccountInfoResVo> accountResponse = iCardService.queryCardAccount(rechargeCardToHosReqVo);
        if (!"1".equals(accountResponse.getCode())) {
            return BaseResponse.error(accountResponse.getMsg());
        } else {
            QueryAccountInfoResVo queryAccountInfoResVo = accountResponse.getData();
            BigDecimal vacancy = new BigDecimal(queryAccountInfoResVo.getVacancy()).multiply(centfee);
            int yue= vacancy.compareTo(new BigDecimal(totalfee));
            if (yue < 0) {
                BigDecimal subtract = new BigDecimal(totalfee).subtract(vacancy);
                String hasPayedRegisterId = subtract.divide(centfee).toString();
                HealthRegisteredResVo healthRegisteredResVo = new HealthRegisteredResVo();
                healthRegisteredResVo.setMessage("余额不足,请充值!卡余额:"+queryAccountInfoResVo.getVacancy().toString()+",应补缴:"+hasPayedRegisterId);
                healthRegisteredResVo.setSumMoney(hasPayedRegisterId);
                return BaseResponse.success(healthRegisteredResVo);
            }
        }


        //卡余额充足，更新预约状态
        UpdateStatusVoReq updateStatusVoReq = new UpdateStatusVoReq();
        updateStatusVoReq.setSysAppointmentId(payDto.getSysAppointmentId());
        try {
            payCallBackService.updateStatus(updateStatusVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }


        String authCode = jedisCluster.get(payDto.getSysAppointmentId() + "_authCode");

        //异步推送支付宝
        taskExecutor.execute(() -> {
            try {
                //模板推送
                pushService.alipayAppointmentSuccessMsgPush(String.valueOf(payDto.getSysAppointmentId()), "1", authCode);
            } catch (Exception e) {
                log.error("推送失败", e);
            }
        });
        return BaseResponse.success();
    }


    public static String handle(String string) {
        String substring = string.substring(string.lastIndexOf("[") + 1, string.indexOf("]"));
        return substring;
    }

}

package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ExamineEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ExamineMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.Examine;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.Refund;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.Objects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class AppointmentServiceImpl implements AppointmentService {
    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private TaskExecutor taskExecutor;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private PushService pushService;
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    @Autowired
    private ExamineMapper examineMapper;
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    @Override
    public BaseResponse<String> appointmentRefund(Refund refund){
        log.info("管理端退费请求入参refund:{}", JSON.toJSONString(refund));
        // Type "1" is registration, "2" is outpatient payment and "3" is inpatient deposit. Any
        // other value falls through to the parameter error at the end.
        String type = refund.getType();
        String id = refund.getId();
        //1挂号 2门诊缴费 3住院预交金
        if(Objects.equals("1",type)){
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(id);
            log.info("管理员退款挂号订单appointmentRecordEntity:{}",JSON.toJSONString(appointmentRecordEntity));
            if (Objects.isNull(appointmentRecordEntity)) {
                return BaseResponse.error("订单不存在");
            }
            // A status of "7" is rejected before any refund call is made.
            if (Objects.equals(appointmentRecordEntity.getAppointStatus(), "7")) {
                return BaseResponse.error("订单正常，无法退费");
            }
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity);
            // Only code "1" from the refund call counts as success. Any other code returns its
            // message and leaves the local record untouched.
            if("1".equals(baseResponse.getCode())){
                // A fresh entity is used so the selective update carries only the id, the status
                // and the remark.
                AppointmentRecordEntity newAppointmentRecordEntity = new AppointmentRecordEntity();
                newAppointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                newAppointmentRecordEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                newAppointmentRecordEntity.setId(appointmentRecordEntity.getId());
                appointmentRecordMapper.updateByPrimaryKeySelective(newAppointmentRecordEntity);
                return BaseResponse.success();
            }
            return BaseResponse.error(baseResponse.getMsg());
        }
        if(Objects.equals("2",type)){
            OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(id);
            log.info("管理员退款门诊订单orderEntityy:{}",JSON.toJSONString(orderEntity));
            if (Objects.isNull(orderEntity)) {
                return BaseResponse.error("订单不存在");
            }
            // An order status of "2" is rejected before any refund call is made.
            if (Objects.equals(orderEntity.getStatus(), "2")) {
                return BaseResponse.error("订单正常，无法退费");
            }
            BaseResponse<String> baseResponse = newAppointRefund(orderEntity.getOutPatientId(),orderEntity.getCardNo(),orderEntity.getMoney(),orderEntity.getReceiptId());
            if("1".equals(baseResponse.getCode())){
                OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
                opBusinessOrderEntity.setStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                opBusinessOrderEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                opBusinessOrderEntity.setId(orderEntity.getId());
                opBusinessOrderEntityMapper.updateByPrimaryKeySelective(opBusinessOrderEntity);
                return BaseResponse.success();
            }
            return BaseResponse.error(baseResponse.getMsg());
        }
        if(Objects.equals("3",type)){
            InpatientDepositDetailEntity inpatientDepositDetailEntity =inpatientDepositDetailEntityMapper.selectByOrderSeq(id);
            // The pay order is looked up only when a deposit detail was found for this order
            // sequence.
            InpatientPayorderEntity inpatientPayorderEntity = Objects.isNull(inpatientDepositDetailEntity) ? null
                    : inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
            log.info("管理员退款住院订单orderEntityy:{}",JSON.toJSONString(inpatientDepositDetailEntity));
            log.info("管理员退款住院订单orderPayEntityy:{}",JSON.toJSONString(inpatientPayorderEntity));
            if (Objects.isNull(inpatientDepositDetailEntity)) {
                return BaseResponse.error("订单不存在");
            }
            BaseResponse<String> baseResponse = newAppointRefund(inpatientDepositDetailEntity.getOrderSeq(),inpatientDepositDetailEntity.getCardNo(),inpatientDepositDetailEntity.getMoney(),inpatientPayorderEntity.getDealSeq());
            if("1".equals(baseResponse.getCode())){
                InpatientDepositDetailEntity newInpatientDepositDetailEntity = new InpatientDepositDetailEntity();
                newInpatientDepositDetailEntity.setId(inpatientDepositDetailEntity.getId());
                // The enum value is narrowed to a byte, so it must lie within -128..127; a larger
                // value would wrap to a different status.
                newInpatientDepositDetailEntity.setStatus((byte)AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue().intValue());
                newInpatientDepositDetailEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                inpatientDepositDetailEntityMapper.updateByPrimaryKeySelective(newInpatientDepositDetailEntity);
                return BaseResponse.success();
            }
            return BaseResponse.error(baseResponse.getMsg());
        }


        return BaseResponse.error("请求参数有误");
    }

    /**
     * 解锁号
     * @param confirmRegisterReq
     */
    @Override
    public void unLock(ConfirmRegisterReq confirmRegisterReq){
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(confirmRegisterReq);
        gatewayRequest.setKeyWord("unLockRegister");
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // Each call gets a new snowflake id as its transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(gatewayRequest));
    }

    @Override
    public BaseResponse<String> examine(Examine examine){
        // Each character is one check result. Position i maps to ExamineEnum key i+1, and any
        // character other than '1' fails that check. For example, "1011" gives type 0 and reason
        // "-" plus the display text for key "2". An empty string gives type 1 and an empty reason.
        String newExamine = examine.getExamine();
        int length = newExamine.length();
        int type = 1;
        String reason = "";
        for(int i =0; i<length;i++){
            String s = String.valueOf(newExamine.charAt(i));
            if(!s.equals("1")){
                type = 0;
                String newReason =  ExamineEnum.getDisplay(String.valueOf(i+1));
                reason = reason +"-"+newReason;
            }
        }
        examine.setReason(reason);
        examine.setType(type);
        // The record is stored whether or not every check passed. A failure returns an error with
        // an empty message.
        examineMapper.insert(examine);
        if(type ==1){
            return BaseResponse.success();
        }
        return BaseResponse.error("");
    }

    @Override
    public void withdrawPay(String appointmentId) {
        try {
            AppointmentRecordEntity appointmentRecord = appointmentRecordMapper.selectBySysAppointId(appointmentId);
            if (Objects.nonNull(appointmentRecord)) {
                appointmentRecord.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
                appointmentRecord.setRemark(AppointmentStatusEnum.WAIT_PAY.getDisplay());
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecord);
            }
        } catch (Exception e) {
            // Exceptions are swallowed here. A missing record is silently ignored, and the caller
            // never learns whether the reset to WAIT_PAY happened.
            log.error("预约挂号取消支付");
        }
    }




    @Override
    public PayRegistrationRes hisSameDayRegistration(AppointmentRecordEntity appointmentRecordEntity,String type) throws Exception {
        log.info("his当日挂号方法入参 - > {}", JSON.toJSONString(appointmentRecordEntity));
        //封装请求参数
        PayRegistrationReq payRegistrationReq = NewBuildPayRegistrationReq(appointmentRecordEntity,"0");
        FrontResponse<PayRegistrationRes> payRegistrationResFrontResponse = null;
        FrontRequest<PayRegistrationReq> reqFrontResponse = new FrontRequest<>();
        reqFrontResponse.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        reqFrontResponse.setBody(payRegistrationReq);
        try {
            //请求his
            log.info("请求his当日挂号入参 - > {}", JSON.toJSONString(reqFrontResponse, SerializerFeature.WriteMapNullValue));
            // The path is appended directly, so the configured hisFontUrl has to end with a
            // separator.
            String post = HttpUtil.post(hisFontUrl + "appoint/pay/dayRegistration", JSON.toJSONString(reqFrontResponse));
            log.info("请求his当日挂号出参 - > {}", JSON.toJSONString(post, SerializerFeature.WriteMapNullValue));
            // The explicit PayRegistrationRes.class fills the generic parameter, so the body is
            // parsed as that type and not as a plain map.
            payRegistrationResFrontResponse = JSON.parseObject(post, new TypeReference<FrontResponse<PayRegistrationRes>>(PayRegistrationRes.class) {});
            log.info("当日挂号his出参转实体后打印 - >{}", JSON.toJSONString(payRegistrationResFrontResponse));

        }catch (Exception e){
            // Transport and parse failures both become one generic AppointmentException, and only
            // the original message is logged.
            log.error("请求his当日挂号出现异常 异常信息为 - >{}",e.getMessage());
            throw new AppointmentException("请求his挂号失败,请稍后重试");
        }

        // HIS code "0" means the registration failed. Unlike the null-body case below, the local
        // order is left unchanged.
        if(payRegistrationResFrontResponse.getCode().equals("0")){
            log.error("订单号为 - > {} 的患者挂号失败,失败原因 - > {}",appointmentRecordEntity.getSysAppointmentId(),payRegistrationResFrontResponse.getMessage());
            throw new AppointmentException("挂号失败" +payRegistrationResFrontResponse.getMessage());
        }

        // A missing body counts as a failure. The local order is cancelled first, then the
        // exception is thrown, so the record is already marked cancelled when the caller sees the
        // error.
        if(null == payRegistrationResFrontResponse.getBody()){
            //his挂号失败更新本地订单状态 修改本地订单
            log.error("订单号为 - > {} 的患者挂号失败,失败原因 - > {}",appointmentRecordEntity.getSysAppointmentId(),payRegistrationResFrontResponse.getMessage());
            //更新挂号记录为已取消
            cancelRegisteredOrder(appointmentRecordEntity.getSysAppointmentId(),"就诊卡已充值到账户，请您再次挂号");
            throw new AppointmentException("挂号失败" +payRegistrationResFrontResponse.getMessage());
        }

        /**
         * 推送信息
         */
        taskExecutor.execute(() -> {

            AppointmentRecordEntity appointmentRecordEntity11 = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
            pushService.appointmentSuccessMsgPush(appointmentRecordEntity11);
        });
        return payRegistrationResFrontResponse.getBody();
    }
    public void cancelRegisteredOrder(String sysAppointmentId,String remark){
        try {
            AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            appointmentRecordEntity.setRemark(remark);
            appointmentRecordEntity.setSysAppointmentId(sysAppointmentId);
            // Only the status and remark are passed to updateCancelPayStatus. The entity above
            // serves only to turn the enum value into a string.
            appointmentRecordMapper.updateCancelPayStatus(sysAppointmentId,String.valueOf(appointmentRecordEntity.getAppointStatus()),remark);
        }catch (Exception e){
            // Failures are logged and not rethrown, so the caller carries on even if the cancel
            // was not written.
            log.error("取消订单出现异常 当前订单号为 - > {},取消订单原因为 - > {},异常信息为 - > {}",sysAppointmentId,remark,e);
        }
    }
    public PayRegistrationReq NewBuildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity,String type) throws Exception {
        try {
            log.info("当日挂号构建his参数方法入参 appointmentRecordEntity- > {},type - >{}", JSON.toJSONString(appointmentRecordEntity, SerializerFeature.WriteMapNullValue),type);
            PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
            //患者信息
            payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
            payRegistrationReq.setName(appointmentRecordEntity.getPatientName());
            //出生日期
            DateTime birthDate = IdcardUtil.getBirthDate(appointmentRecordEntity.getPatientIdCard());
            payRegistrationReq.setBirthDay(DateUtil.format(birthDate, "yyyy/MM/dd"));
            //性别 F（女性） M（男性）
            payRegistrationReq.setSex(IdcardUtil.getGenderByIdCard(appointmentRecordEntity.getPatientIdCard()) == 1 ? "M" : "F");
            //身份证号
            payRegistrationReq.setIdNo(appointmentRecordEntity.getPatientIdCard());

            //费别编码
            if(type.equals("1")){
                payRegistrationReq.setPactCode("02");
            }else {
                payRegistrationReq.setPactCode("01");
            }

            //挂号级别
            payRegistrationReq.setRegLeve(appointmentRecordEntity.getPatientIndex());
            //科室代码
            payRegistrationReq.setDeptCode(appointmentRecordEntity.getDeptCode());
            //科室名称
            payRegistrationReq.setDeptName(appointmentRecordEntity.getDeptName());
            //医生代码
            payRegistrationReq.setDoctCode(appointmentRecordEntity.getDocCode());
            //医生名称
            payRegistrationReq.setDoctName(appointmentRecordEntity.getDocName());
            //挂号级别名称
            payRegistrationReq.setRegLeveName(appointmentRecordEntity.getScheduleLevelName());
            //排班ID（His排班）
            payRegistrationReq.setSchemaID(appointmentRecordEntity.getScheduleHisId());
            // Both schedule fields carry the same HIS schedule id.
            payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
            //排班时段
            payRegistrationReq.setNoonID(Convert.toStr(appointmentRecordEntity.getAdmRange()));
            //预约类型
            payRegistrationReq.setRegType("0");

            payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());

            log.info("构建his当日预约参数出参  -> {}",JSON.toJSONString(payRegistrationReq,SerializerFeature.WriteMapNullValue));
            return payRegistrationReq;
        }catch (Exception e){
            // Any build failure, such as an unparsable ID number, is rethrown as
            // AppointmentException. Only the order id is logged.
            log.info("构建his当日挂号 自费支付出现异常 当前患者订单号 - > {}",appointmentRecordEntity.getSysAppointmentId());
            throw new AppointmentException("构建his当日挂号(自费支付)出现异常");
        }
    }
    private CardDetailsInfoRespVO getCardDetail(String cardId){
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        // The card lookup is always made with channel code "app".
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }
    @Value("${hisFontUrl}")
    private String hisFontUrl;
}

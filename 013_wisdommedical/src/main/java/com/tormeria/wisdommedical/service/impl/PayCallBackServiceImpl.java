/*
 * Handles payment-platform notifications for same-day registration, advance appointments,
 * outpatient fees and inpatient deposits, and passes each confirmed payment on to the HIS gateway.
 * Each callback loads the local record by the notification's outTradeNo, stops early if the record
 * is already past the stage being handled, marks it as paid but waiting for HIS, calls HIS, and
 * then stores the HIS outcome. When same-day registration fails at HIS, the payment is refunded
 * automatically by an HTTP POST to the configured refund URL. Every gateway request gets a fresh
 * snowflake transaction id, and success pushes are handed to the task executor. The refund-result
 * helpers report a completed refund to HIS under the "refundResult" keyword and only write a
 * remark when HIS does not accept it.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.api.OutpatientPaymentApi;
import com.tormeria.his.pojo.vo.appoint.DayRegisterMsg;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.his.pojo.vo.appoint.DayRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.bill.RefundCallBackReq;
import com.tormeria.his.pojo.vo.bill.RefundCallBackRes;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewReq;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.pojo.vo.outpatient.PrePayReq;
import com.tormeria.his.pojo.vo.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.DayAppointRefundCodeEnum;
import com.tormeria.wisdommedical.common.enums.HISPayChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpGuideEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.IWaitingQueueService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

/**
 * A Spring service whose only instance fields are injected collaborators and constants. Each
 * callback works on entities it loads itself, so the only shared state between concurrent
 * notifications is the database rows they read and write.
 */
@Service
public class PayCallBackServiceImpl implements PayCallBackService {
    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);
    /**
     * 接受请求
     */
    public static final String ACCEPT_REQUEST = "0";
    /**
     * 支付成功
     */
    public static final String PAY_SUCCESS = "3";

    /**
     * Success flag sent inside DayRegisterMsg, telling HIS that the payment platform reported the
     * payment as successful.
     */
    public static final String SUCCESS = "Y";

    /**
     * Gateway code meaning HIS accepted the request. comfirmPayNew and hisCancelPrePay compare
     * against this constant, while the same-day registration and refund branches compare against
     * the literal "1".
     */
    public static final String HIS_SUCCESS = "1";

    public static final byte TO_BE_PAID = 0;

    /**
     * Written to the recharge payment order's payStatus as soon as the platform reports an
     * outpatient payment.
     */
    public static final byte PAID = 1;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private AppointApi appointApi;
    @Autowired
    private HisBillApi hisBillApi;
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    /**
     * Source of unique ids: each gateway transactionId, the pay order bizDealSeq and the guide
     * record id.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private BusinessResultMapper businessResultMapper;
    @Autowired
    private AppointmentService appointmentService;
    @Autowired
    private PushService pushService;
    /**
     * Runs the success pushes, so the callback hands off the push and moves on instead of doing it
     * inline.
     */
    @Autowired
    private TaskExecutor taskExecutor;
    @Autowired
    private IWaitingQueueService iWaitingQueueService;
    /**
     * Supplies the merchant code and refund URL for automatic refunds, and the organ code for the
     * outpatient and refund-result gateway requests.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;
    @Autowired
    private InHospitalService inHospitalService;
    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;
    @Autowired
    private OutpatientPaymentApi outpatientPaymentApi;
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    /**
     * Same-day registration: records the payment, gates on appointment status, marks the
     * appointment as waiting for HIS, asks HIS to register, and then either finishes (status PAY,
     * schedule updates, pay order update, async push) or refunds and throws. On every failure path
     * the record's status is written before AppointmentException is thrown, so the caller sees the
     * failure while the database keeps the outcome.
     */
    @Override
    public void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号支付回调responseNotifyRestVo: " + JSON.toJSONString(responseNotifyRestVo.toString()));
        // The platform echoes back the sysAppointmentId as outTradeNo. The record must exist,
        // because a null record fails with a NullPointerException inside saveAppointmentPayorder.
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

        // The payment is stored before the status gate, so a notification for an appointment that
        // can no longer be registered still leaves a pay order row. A repeat of the same tradeNo
        // returns the existing row instead of inserting a new one.
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        // Only WAIT_PAY or WAIT_HIS_CONFIRM continue. For example, a second notification that
        // arrives after a successful first one finds status PAY and returns here without
        // registering at HIS again. A record left in WAIT_HIS_CONFIRM by an earlier attempt is
        // tried again.
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()
                && AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()) {
            return;
        }
        // Payment details and the WAIT_HIS_CONFIRM status are persisted before the HIS call. If
        // the call hangs or fails, the record therefore shows a paid but unconfirmed appointment
        // rather than WAIT_PAY.
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        //请求his
        GatewayRequest<DayRegisterReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);

        // The audit row is inserted before the call, so the request is on record even if
        // dayRegister throws. The later update by primary key needs the id on this same entity, so
        // the insert mapping must write the generated key back.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        //添加获取到his的返回值记录
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("当日挂号支付请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<DayRegisterRes> dayRegisterGatewayRes = appointApi.dayRegister(gatewayRequest);
        log.info("当日挂号支付请求his出参：" + JSON.toJSONString(dayRegisterGatewayRes));

        // With no response, the error fields stay unset and hisResponse is stored as the JSON text
        // "null".
        if (null != dayRegisterGatewayRes) {
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        // HIS was unreachable, so the whole payment is refunded. A refund response code of "1"
        // means the refund was launched (LAUNCH_AUTO_REFUND). Any other code, including the error
        // response built by refund, gives LAUNCH_AUTO_REFUND_FAIL with the failure text appended
        // to the remark.
        if (null == dayRegisterGatewayRes) {
            log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
            //退款
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo);
            if ("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款"+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            throw new AppointmentException("请求his不通");
        } else if (!"1".equals(dayRegisterGatewayRes.getCode())) {
            // errCode must be numeric. A null or non-numeric code throws NumberFormatException
            // here, before any status change, so the record stays WAIT_HIS_CONFIRM.
            String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
            // Error codes that DayAppointRefundCodeEnum knows (non-blank display text) trigger an
            // automatic refund and use that text as the remark. Any unknown code only marks the
            // appointment APPOINT_FAIL and issues no refund.
            if (StringUtils.isNotBlank(remark)) {
                BaseResponse<String> baseResponse =appointRefund(appointmentRecordEntity, responseNotifyRestVo);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(remark);
                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(remark+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.APPOINT_FAIL.getValue());
                appointmentRecordEntity.setRemark(AppointmentStatusEnum.APPOINT_FAIL.getDisplay());
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            }
            log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}", dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMsg());
            // Thrown after the status is saved, so the caller gets HIS's message while the
            // database keeps the failure state.
            throw new AppointmentException(dayRegisterGatewayRes.getMsg());
        }
        DayRegisterRes dayRegisterRes = dayRegisterGatewayRes.getData();
        // Sets status PAY and copies HIS's ids and addresses onto the record. This includes
        // admTimeRange, which the schedule update reads next.
        updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);
        scheduleRecordMapper.updateByhospitalCodeAndscheduleHisId(appointmentRecordEntity.getHospitalCode(), appointmentRecordEntity.getScheduleHisId());
        // The first five characters of HIS's admit time range are the slot start, e.g.
        // "08:00-08:30" gives "08:00". The range must be at least five characters long or
        // substring throws.
        scheduleDetailRecordMapper.updateByScheduleHisIdAndStartTime(appointmentRecordEntity.getScheduleHisId(), appointmentRecordEntity.getHospitalCode(), appointmentRecordEntity.getAdmTimeRange().substring(0, 5));
        // Runs after updateHisReturnMsg so the pay order stores the same HIS response. It is a
        // full-row update, so every field on payOrderEntity is written.
        updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);


        // The lambda captures the fully updated record, so the push sees the HIS appointment
        // number and addresses.
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    /**
      * 预约退款
      * @param appointmentRecordEntity
      * @param responseNotifyRestVo
     * @return
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds a full refund: total and refund amounts both come from payAmount, so the whole
        // payment is returned. The channel is the code stored by waitHisConfirm, the order number
        // is the sysAppointmentId the platform used as outTradeNo, and the deal number comes from
        // this notification.
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        //渠道
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        //商户编码
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        //订单号
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        //交易流水号
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        //总金额
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        //退款金额
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        log.info("当日挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));
        return refund(requestRefundOrderVoReq);
    }

    /**
     * 退款实现
     *
     * @param requestRefundOrderVoReq
     * @return
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // Any exception, whether network or parsing, becomes BaseResponse.error, so callers never
        // see an exception from here and decide only on the response code.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            // The platform's JSON body is mapped onto the raw BaseResponse class, so code and data
            // are taken as the body provides them.
            BaseResponse<String> response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
      * 保存挂号支付订单
      * @param  responseNotifyRestVo 
      * @param  appointmentRecordEntity
      * @return com.tormeria.wisdommedical.model.AppointmentPayorderEntity
      **/
    private AppointmentPayorderEntity saveAppointmentPayorder(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // 同一笔交易重复回调时不再新增支付记录
        AppointmentPayorderEntity savedPayOrder = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // Matching is on the platform tradeNo. A notification for the same appointment with a
        // different tradeNo inserts another row, and a null stored payBillNo never matches.
        if (null != savedPayOrder && null != savedPayOrder.getPayBillNo() && savedPayOrder.getPayBillNo().equals(responseNotifyRestVo.getTradeNo())) {
            return savedPayOrder;
        }
        AppointmentPayorderEntity payOrderEntity = new AppointmentPayorderEntity();
        payOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        payOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        payOrderEntity.setBizSysSeq(responseNotifyRestVo.getServiceCode());
        payOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
        payOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        // PAY_SUCCESS ("3") is parsed into the byte order status.
        payOrderEntity.setOrderStatus(new Byte(PAY_SUCCESS));
        payOrderEntity.setDealMoney(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payOrderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // Each inserted pay order gets its own snowflake bizDealSeq, independent of the platform's
        // numbers.
        payOrderEntity.setBizDealSeq(String.valueOf(snowflakeIdWorker.nextId()));
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        appointmentPayOrderMapper.insertSelective(payOrderEntity);
        return payOrderEntity;
    }

    /**
      * 更新挂号支付订单
      * @param  appointmentRecordEntity
      * @param  payOrderEntity
      * @param  dayRegisterRes
      * @return void
      **/
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, DayRegisterRes dayRegisterRes) {
        // A full-row update, so it relies on payOrderEntity being either the row just inserted or
        // the one loaded by saveAppointmentPayorder, with all columns populated. The HIS
        // registration response is kept as JSON.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        // paymentSeq receives the pay channel code that waitHisConfirm copied from the
        // notification.
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
      * 保存his返回的挂号信息
      * @param  appointmentRecordEntity
      * @param  dayRegisterRes
      * @return void
      **/
    private void updateHisReturnMsg(AppointmentRecordEntity appointmentRecordEntity, DayRegisterRes dayRegisterRes) {
        dayRegisterRes.getItems();
        // PAY is the status the callback gate rejects, which is what stops later duplicate
        // notifications from reaching HIS.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAdmId(dayRegisterRes.getNo());
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getAppointId());
        // Replaces the locally stored range with HIS's value. The caller then slices this value
        // for the schedule detail update.
        appointmentRecordEntity.setAdmTimeRange(dayRegisterRes.getAdmitTimeRange());
        appointmentRecordEntity.setTakeAddress(dayRegisterRes.getTakeAddress());
        appointmentRecordEntity.setAdmAddress(dayRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeTime(dayRegisterRes.getTakeTime());
        appointmentRecordEntity.setAppointmentNo(dayRegisterRes.getAppointNo());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getReceiptId());
        // The later assignment wins, so admAddress ends up holding HIS's admit address.
        appointmentRecordEntity.setAdmAddress(dayRegisterRes.getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his当日挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        // A selective update, so any field HIS left null keeps its existing column value.
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
      * 更新为待his确认
      * @param  responseNotifyRestVo
      * @param  appointmentRecordEntity
      * @return void
      **/
    private void waitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // Payment time is stored as text in "yyyy-MM-dd HH:mm:ss" form. The same format is sent to
        // HIS in DayRegisterMsg.
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayPostId(responseNotifyRestVo.getMchId());
        appointmentRecordEntity.setPayTransationId(responseNotifyRestVo.getTradeNo());
        // Stores both the readable channel name and the raw channel code. appointRefund later
        // refunds through the code.
        appointmentRecordEntity.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        appointmentRecordEntity.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        // The intermediate status that the callback gate still lets through, so an interrupted
        // confirmation can be tried again.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认：" + JSON.toJSONString(appointmentRecordEntity));
        // A selective update, so only the payment and status fields set here are written.
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
      * build参数
      * @param  appointmentRecordEntity
      * @param  responseNotifyRestVo
      * @return com.tormeria.his.pojo.vo.base.GatewayRequest<com.tormeria.his.pojo.vo.appoint.DayRegisterReq>
      **/
    private GatewayRequest<DayRegisterReq> buildDayRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Copies the appointment's HIS schedule, patient, department and doctor identifiers into
        // the dayRegister body, and the payment notification into respMsg.
        GatewayRequest<DayRegisterReq> gatewayRequest = new GatewayRequest<>();
        DayRegisterReq dayRegisterReq = new DayRegisterReq();
        //his排班
        dayRegisterReq.setTimeArrangeId(appointmentRecordEntity.getHisTimeArrangeId());
        //就诊号
        dayRegisterReq.setAdmNo(appointmentRecordEntity.getAdmId());
        dayRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());

        dayRegisterReq.setPatientId(appointmentRecordEntity.getPatientId());

        dayRegisterReq.setDeptNo(appointmentRecordEntity.getDeptCode());
        dayRegisterReq.setDoctorNo(appointmentRecordEntity.getDocCode());
        // admRange is sent to HIS as its string form in the timeFlag field.
        dayRegisterReq.setTimeFlag(String.valueOf(appointmentRecordEntity.getAdmRange()));
        dayRegisterReq.setPayChannel(responseNotifyRestVo.getPayChannel());
        // flowNo is the sysAppointmentId, the same number the platform knows as outTradeNo and the
        // one a refund uses.
        dayRegisterReq.setFlowNo(appointmentRecordEntity.getSysAppointmentId());
        dayRegisterReq.setRbasId(appointmentRecordEntity.getScheduleHisId());
        dayRegisterReq.setTransactionId(appointmentRecordEntity.getAppointmentId());
        dayRegisterReq.setQueueNo(appointmentRecordEntity.getAppointmentNo());
        dayRegisterReq.setRegFee(appointmentRecordEntity.getPayAmount());
        dayRegisterReq.setTimeArrangeId(appointmentRecordEntity.getHisTimeArrangeId());

        DayRegisterMsg dayRegisterMsg = new DayRegisterMsg();
        // respMsg mirrors the platform notification: payment time, service code, amount, tradeNo
        // as orderid, merchant id as posid, and the "Y" success flag.
        dayRegisterMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        dayRegisterMsg.setBusinessCode(responseNotifyRestVo.getServiceCode());
        dayRegisterMsg.setPayment(appointmentRecordEntity.getPayAmount());
        dayRegisterMsg.setOrderid(responseNotifyRestVo.getTradeNo());
        dayRegisterMsg.setSuccess(SUCCESS);
        dayRegisterMsg.setPosid(responseNotifyRestVo.getMchId());
        dayRegisterReq.setRespMsg(dayRegisterMsg);
        gatewayRequest.setBody(dayRegisterReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("dayRegister");
        // Every gateway request gets a new snowflake id, so a retried registration is a distinct
        // transaction to the gateway.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Advance appointment: the same pay order save, status gate and WAIT_HIS_CONFIRM step as
     * same-day registration. The HIS confirmation and any failure handling are delegated to
     * appointmentService, and the push runs only if that call returns without throwing.
     */
    @Override
    public void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()
                && AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()) {
            return;
        }
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    /**
     * Reconciliation lookup of appointment payments by merchant id and date. The merchant id
     * matches payPostId, which waitHisConfirm fills from the notification's mchId.
     */
    @Override
    public List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate) {
        List<PayPlatformCallBackVoRes> payPlatformCallBackVoRes = appointmentRecordMapper.selectByPayPosIdAndDate(posId, tranDate);
        return payPlatformCallBackVoRes;
    }

    /**
     * Outpatient fee: marks the business order WAIT_CONFIRM and the recharge order PAID, confirms
     * with HIS, and on HIS failure cancels HIS's pre-settlement and throws. On success it pushes a
     * message, stores the HIS guide text and marks the order PAID.
     */
    @Override
    public void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException {
        String outPatientId = responseNotifyRestVo.getOutTradeNo();
        // The business order and its recharge payment order share the outPatientId that was sent
        // as outTradeNo. Both rows must exist, or the code below throws a NullPointerException.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);

        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);

        // Only a PAID order returns early. Any other status, including WAIT_CONFIRM left by an
        // earlier failed attempt, goes through HIS confirmation again.
        if (BusinessOrderStatusEnum.PAID.getValue().equals(opBusinessOrderEntity.getStatus())) {
            return;
        }
        // Saved before the HIS call so the order shows as awaiting HIS confirmation while the call
        // is in progress. It is a full-row update of the loaded entity.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // The recharge order records the platform payment as soon as it arrives, whatever HIS
        // later answers.
        opRechargePaymentOrderEntity.setPayStatus(PAID);
        opRechargePaymentOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        opRechargePaymentOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
        opRechargePaymentOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        opRechargePaymentOrderEntity.setRemark("已支付");
        log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

        GatewayRequest<ComfirmPayNewReq> gatewayRequest = buildComfirmPayNewReq(opBusinessOrderEntity, opRechargePaymentOrderEntity, responseNotifyRestVo);
        GatewayResponse<ComfirmPayNewRes> gatewayResponse = null;
        // comfirmPayNew throws for both a missing response and a non-success code. Either case
        // leads to the pre-settlement cancel below. If that cancel itself throws, its exception
        // replaces the one built here.
        try {
            gatewayResponse = comfirmPayNew(gatewayRequest);
        } catch (OutpatientPaymentException e) {
            log.error("门诊缴费his确认支付失败：" + e.getMessage());
            hisCancelPrePay(opBusinessOrderEntity, opBusinessOrderEntity.getChannelCode());
            throw new OutpatientPaymentException("门诊缴费支付回调，请求his支付确认失败，失败信息：" + e.getMessage());
        }

        // Submitted before the guide insert and the PAID update, so the push is already queued
        // even if either of those later steps fails.
        taskExecutor.execute(() -> pushService.outPatientSuccessMsgPush(opBusinessOrderEntity, DateUtils.dateToSimpleString(opRechargePaymentOrderEntity.getPaymentTime())));

        // The guide text is HIS's remark from the confirmation response, stored as a new row with
        // its own snowflake id.
        OpGuideEntity opGuideEntity = buildOpGuideEntity(opBusinessOrderEntity, gatewayResponse);
        opGuideEntityMapper.insert(opGuideEntity);
        // PAID is written last. Until then the order stays WAIT_CONFIRM and a repeated
        // notification is processed again.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
    }

    /**
     * Inpatient deposit: the same DTO drives two stages. It first marks the deposit detail and pay
     * order WAIT_CONFIRM with the platform data, then, after inHospitalService confirms with HIS,
     * writes PAID with HIS's receipt id.
     */
    @Override
    public void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        // The outTradeNo is the deposit's orderSeq. The detail row must exist or the status check
        // throws a NullPointerException.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());

        // The stored status is compared as a Byte, so it must hold the PAID value boxed as a Byte
        // to be seen as already paid.
        if (Byte.valueOf(BusinessOrderStatusEnum.PAID.getValue().byteValue()).equals(inpatientDepositDetailEntity.getStatus())) {
            return;
        }

        InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();

        inHospDepostPayCallDTO.setPayTime(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        inHospDepostPayCallDTO.setRemark("支付回调成功，支付完成");
        inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        // WAIT_CONFIRM comes first so that a failure inside the HIS deposit call leaves the
        // deposit marked as paid but unconfirmed.
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
        inHospDepostPayCallDTO.setInpatientIepositId(String.valueOf(inpatientDepositDetailEntity.getId()));
        inHospDepostPayCallDTO.setBankTradeNo("");
        inHospDepostPayCallDTO.setMerchantId(responseNotifyRestVo.getMchId());
        inHospDepostPayCallDTO.setPaymentSeq(responseNotifyRestVo.getPayChannel());
        inHospDepostPayCallDTO.setPayBillNo(responseNotifyRestVo.getTradeNo());
        inHospDepostPayCallDTO.setDealSeq(responseNotifyRestVo.getDealTradeNo());

        // The detail row and its pay order are both updated from the same DTO, so they carry
        // identical payment data.
        inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);

        inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);

        // Any exception here propagates and stops the final PAID update. The result must be
        // non-null because its receipt id is read next.
        DepositRes depositRes = inHospitalService.InHospDeposit(inpatientDepositDetailEntity, responseNotifyRestVo);
        inHospDepostPayCallDTO.setReceiptId(depositRes.getReceiptId());
        // The DTO is reused for the second stage. Only the receipt id, status, time and remark
        // change before the HIS-paid update.
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setRemark("已支付，his成功确认");

        inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);
    }

    /**
     * Requires a successful response with data, which comfirmPayNew guarantees. Create and update
     * times share one instant, and the patient, card and organ fields are copied from the business
     * order.
     */
    private OpGuideEntity buildOpGuideEntity(OpBusinessOrderEntity opBusinessOrderEntity, GatewayResponse<ComfirmPayNewRes> gatewayResponse) {
        OpGuideEntity opGuideEntity = new OpGuideEntity();
        Date now = new Date();
        opGuideEntity.setGuideInfoId(String.valueOf(snowflakeIdWorker.nextId()));
        opGuideEntity.setGuideInfo(gatewayResponse.getData().getRemark());
        opGuideEntity.setCreateTime(now);
        opGuideEntity.setUpdateTime(now);
        opGuideEntity.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
        opGuideEntity.setAdmId(opBusinessOrderEntity.getAdmId());
        opGuideEntity.setPatientId(opBusinessOrderEntity.getPatientId());
        opGuideEntity.setPatientOrganId(opBusinessOrderEntity.getPatientOrganId());
        opGuideEntity.setCardNo(opBusinessOrderEntity.getCardNo());
        opGuideEntity.setCardId(opBusinessOrderEntity.getCardId());
        opGuideEntity.setUserId(opBusinessOrderEntity.getUserId());
        opGuideEntity.setOrganCode(opBusinessOrderEntity.getOrganCode());
        opGuideEntity.setOrganName(opBusinessOrderEntity.getOrganName());
        return opGuideEntity;
    }

    /**
      * 门诊收费确认
      * @param  gatewayRequest
      * @return com.tormeria.his.pojo.vo.base.GatewayResponse<com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes>
      **/
    private GatewayResponse<ComfirmPayNewRes> comfirmPayNew(GatewayRequest<ComfirmPayNewReq> gatewayRequest) throws OutpatientPaymentException {
        // Returns only successful responses. A null response or a code other than HIS_SUCCESS
        // becomes an OutpatientPaymentException carrying the reason, which the callback turns into
        // a pre-settlement cancel.
        log.info("门诊收费确认接口,请求his参数 gatewayRequest:{}", gatewayRequest);
        GatewayResponse<ComfirmPayNewRes> gatewayResponse = outpatientPaymentApi.comfirmPayNew(gatewayRequest);
        log.info("门诊收费确认接口 gatewayResponse ->{}", gatewayResponse);
        if (gatewayResponse == null) {
            log.error("门诊收费确认接口 comfirmPayNew -> his请求无响应");
            throw new OutpatientPaymentException("his请求无响应");
        }
        if (!HIS_SUCCESS.equals(gatewayResponse.getCode())) {
            log.error("门诊收费确认接口 comfirmPayNew -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }
        log.info("gatewayResponse:" + gatewayResponse.toString());
        return gatewayResponse;
    }

    /**
      * 构建门诊收费确认参数
      * @param  opBusinessOrderEntity
     * @param  opRechargePaymentOrderEntity
     * @param  responseNotifyRestVo
     * @return com.tormeria.his.pojo.vo.base.GatewayRequest<com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewReq>
     **/
    private GatewayRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // The order is identified to HIS by the receiptId from its pre-settlement, the same id
        // hisCancelPrePay sends. amount is the order's money while respMsg.payment is the recharge
        // order's dealMoney.
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getReceiptId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        // Platform channel codes are mapped to HIS's own codes. Any channel other than WeChat or
        // Alipay leaves paychannel unset.
        if (PayChannelEnum.WECHAT.getValue().equals(responseNotifyRestVo.getPayChannel())) {
            comfirmPayNewReq.setPaychannel(HISPayChannelEnum.WECHAT.getValue());
        } else if (PayChannelEnum.ALIPAY.getValue().equals(responseNotifyRestVo.getPayChannel())) {
            comfirmPayNewReq.setPaychannel(HISPayChannelEnum.ALIPAY.getValue());
        }
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setOrderid(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReqMsg.setPayment(opRechargePaymentOrderEntity.getDealMoney().toString());
        comfirmPayNewReqMsg.setAccdate(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReqMsg.setPosid(responseNotifyRestVo.getMchId());
        comfirmPayNewReqMsg.setSuccess("Y");
        comfirmPayNewReqMsg.setUsrmsg("");
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        // HIS's patientId is the order's patientOrganId, not its local patientId.
        comfirmPayNewReq.setPatientId(opBusinessOrderEntity.getPatientOrganId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());


        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(opBusinessOrderEntity.getChannelCode()));
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        // The organ code comes from configuration rather than from the order.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf((snowflakeIdWorker.nextId())));
        return gatewayRequest;
    }

    /**
     * his撤销预结算
     *
     * @param opBusinessOrderEntity
     * @param channelCode
     * @throws OutpatientPaymentException
     */
    private void hisCancelPrePay(OpBusinessOrderEntity opBusinessOrderEntity, String channelCode) throws OutpatientPaymentException {
        // Cancels the pre-settlement identified by the receiptId that the confirmation used. It
        // throws on a missing or unsuccessful response, so the caller only proceeds silently if
        // HIS confirmed the cancel.
        GatewayRequest<PrePayReq> gatewayRequest = new GatewayRequest<>();
        PrePayReq prePayReq = new PrePayReq();
        prePayReq.setOrderNo(opBusinessOrderEntity.getReceiptId());
        prePayReq.setCardNo(opBusinessOrderEntity.getCardNo());
        gatewayRequest.setBody(prePayReq);
        // The channel name is the raw channel code here, whereas the confirmation request uses its
        // display name.
        gatewayRequest.setChannelName(channelCode);
        gatewayRequest.setChannel(channelCode);
        gatewayRequest.setKeyWord("cancelPrePay");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【门诊缴费his撤销预结算】请求his入参：" + gatewayRequest);
        GatewayResponse gatewayResponse = outpatientPaymentApi.cancelPrePay(gatewayRequest);
        log.info("【门诊缴费his撤销预结算】请求his出参：" + gatewayResponse);
        if (null == gatewayResponse) {
            log.error("【门诊缴费his撤销预结算】cancelPrePay -> his请求无响应");
            throw new OutpatientPaymentException("门诊缴费his撤销预结算失败");
        } else if (!HIS_SUCCESS.equals(gatewayResponse.getCode())) {
            log.error("【门诊缴费his撤销预结算】cancelPrePay -> his查询失败 err_code:{},msg:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new OutpatientPaymentException("门诊缴费his撤销预结算失败, 失败信息：" + gatewayResponse.getMsg());
        }
    }

    /**
      * 退款回调
      * @param  responseRefundNotifyRestVo
      * @param  orderNo
     * @param  trandNo
     * @param  refundSerialNo
     * @return boolean
     **/
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, String orderNo, String trandNo, String refundSerialNo) {
        // Reports a completed refund to HIS. It returns true only when the gateway call succeeds
        // and the returned data's state is "1", and it expects a non-null response with data.
        GatewayRequest<RefundCallBackReq> gatewayRequest = new GatewayRequest<>();
        RefundCallBackReq refundCallBackReq = new RefundCallBackReq();
        // flowNo is the local order number the payment went out under, and trandNo is the
        // platform's payment number, both supplied by the caller.
        refundCallBackReq.setFlowNo(orderNo);
        refundCallBackReq.setRefundTrandNo(responseRefundNotifyRestVo.getRefundNo());
        refundCallBackReq.setMoney(String.valueOf(responseRefundNotifyRestVo.getRefundMoney()));
        // 支付渠道
        refundCallBackReq.setPayType(responseRefundNotifyRestVo.getPayChannel());
        // 支付平台流水
        refundCallBackReq.setTrandNo(trandNo);
        // 退款完成时间
        refundCallBackReq.setRefundTime(DateUtils.dateToFullString(responseRefundNotifyRestVo.getRefundTime()));
        // 退费交易流水
        refundCallBackReq.setRefundSerialNo(refundSerialNo);
        gatewayRequest.setBody(refundCallBackReq);
        // The gateway channel is the pay channel from the refund notification.
        gatewayRequest.setChannel(responseRefundNotifyRestVo.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("refundResult");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("挂号退款回调请求his入参："+JSON.toJSONString(gatewayRequest));
        GatewayResponse<RefundCallBackRes> refundCallBack = hisBillApi.refundCallBack(gatewayRequest);
        log.info("挂号退款回调请求his入参："+JSON.toJSONString(gatewayRequest));
        if (!refundCallBack.isSuccess() || !"1".equals(refundCallBack.getData().getState())) {
            return false;
        }
        return true;
    }

    /**
      * 门诊退款回调his
      * @param  responseNotifyRestVo
      * @param  opBusinessOrderEntity
      * @param  opRechargePaymentOrderEntity
      * @return void
      **/
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, String refundSerialNo) {
        // trandNo is payBillNo, the platform tradeNo saved by the outpatient callback. A rejection
        // only writes a remark through a full-row update, and the refund is not retried from here.
        boolean flag = refundCallBackToHis(responseNotifyRestVo, opBusinessOrderEntity.getOutPatientId(), opRechargePaymentOrderEntity.getPayBillNo(), refundSerialNo);
        if (!flag) {
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }
    }

    /**
      * 住院退款回调
      * @param  responseNotifyRestVo
      * @param  inpatientDepositDetailEntity
     * @return void
     **/
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, InpatientDepositDetailEntity inpatientDepositDetailEntity, String trandNo, String refundSerialNo) {
        // The deposit's orderSeq is sent as flowNo and the caller supplies the platform number. A
        // rejection only records a remark on the detail row.
        boolean flag = refundCallBackToHis(responseNotifyRestVo, inpatientDepositDetailEntity.getOrderSeq(), trandNo, refundSerialNo);
        if (!flag) {
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
    }

    /**
      * 预约退款回调
      * @param  responseNotifyRestVo
      * @param  appointmentRecordEntity
     * @return void
     **/
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity, String refundSerialNo) {
        // payTransationId is the tradeNo stored by waitHisConfirm. A rejection writes only the
        // remark through a selective update, leaving the appointment status as it was.
        boolean flag = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity.getSysAppointmentId(), appointmentRecordEntity.getPayTransationId(), refundSerialNo);
        if (!flag) {
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }
}

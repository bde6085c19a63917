/*
 * Records refund-success notifications for three kinds of order: outpatient payments, inpatient
 * deposits and appointment registrations. Each public method looks up the local rows by the
 * notification's outTradeNo, marks them refunded and writes them back. For his-channel refunds, it
 * reads a refund serial number from Redis under "<outTradeNo>_hisRefund" and reports the refund to
 * his through refundCallBackToHis. A failed report only rewrites the remark. Local updates always
 * happen before the his report. For appointments in the auto-refund state, the lock must first be
 * cancelled in his; an AppointmentException aborts the method before anything is written.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.bill.RefundCallBackReq;
import com.tormeria.his.pojo.vo.bill.RefundCallBackRes;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundReason;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.InpatientDepositDetailStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.service.RefundCallBackService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * 退款回调服务实现
 */
@Service
public class RefundCallBackServiceImpl implements RefundCallBackService {

    private static final Logger log = LoggerFactory.getLogger(RefundCallBackServiceImpl.class);
    /***
     * his请求成功
     */
    public static final String HIS_SUCCESS = "1";

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    /**
     * Supplies a fresh transactionId for every gateway request built here, both the cancelRegister
     * call and the refundResult call.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Carries the refundResult report; its response is reduced to a boolean by
     * refundCallBackToHis.
     */
    @Autowired
    private HisBillApi hisBillApi;

    @Autowired
    private PushService pushService;

    /**
     * Runs the appointment-cancel push off the calling thread, so a slow or failing push does not
     * delay or fail the refund callback.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Only read here, never written: the his refund serial number is looked up under
     * "<outTradeNo>_hisRefund", and an absent or empty value skips the his report.
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * Supplies the organ code set on every gateway request sent to his.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    /**
     * Used only for cancelRegister, which releases the locked slot before an auto-refunded
     * appointment is marked refunded.
     */
    @Autowired
    private AppointApi appointApi;

    /**
     * 门诊退款回调
     * his渠道退款时，用缓存中的his退款流水号回调his
     *
     * @param responseNotifyRestVo 接收到该出参表示支付自动退款成功了
     */
    @Override
    public void outpatientRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) {
        // A single timestamp is shared by both row updates, so the business order and the payment
        // order carry the same update time.
        Date now = new Date();
        // The notification's outTradeNo serves as the outpatient id; the same value is reused
        // below to build the Redis key.
        String outPatientId = responseNotifyRestVo.getOutTradeNo();
        // -----------------------------------------------op_business_order表-----------------------------------------------------------
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        // The loaded row is changed in memory and written back whole with updateByPrimaryKey, so
        // every other column keeps its loaded value.
        opBusinessOrderEntity.setUpdateTime(now);
        opBusinessOrderEntity.setRemark("门诊缴费，退款成功");
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // -----------------------------------------------op_recharge_payment_order表-----------------------------------------------------------
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        opRechargePaymentOrderEntity.setUpdateTime(now);
        opRechargePaymentOrderEntity.setRemark("门诊缴费，退款成功");
        // The enum's Integer value is narrowed to byte because payStatus is stored as a byte on
        // this entity.
        opRechargePaymentOrderEntity.setPayStatus(PayStatusEnum.HAS_PAY_OR_REFUND.getValue().byteValue());
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
        //  ----------------------------------------------------------------------------------------------------------------------
        // 回调his
        if (opRechargePaymentOrderEntity.getRefundType().equals(RefundChannelCodeEnum.HIS_REFUND.getValue())) {
            // For example, outTradeNo "OP100" gives the key "OP100_hisRefund".
            String redisKey = responseNotifyRestVo.getOutTradeNo() + "_" + "hisRefund";
            String refundSerialNo = jedisCluster.get(redisKey);
            // A missing key and an empty value are treated alike: no his report is made and the
            // remark keeps "门诊缴费，退款成功".
            if (StringUtils.isNotEmpty(refundSerialNo)) {
                log.info("查询到his退款流水号：" + refundSerialNo);
                // The already-updated entities are passed on, so a failure write-back keeps the
                // REFUND status set above and changes only the remark.
                outPatientRepeatCallBackHis(responseNotifyRestVo, opBusinessOrderEntity, opRechargePaymentOrderEntity, refundSerialNo);
            }
        }
    }

    /**
     * 住院退款回调
     *
     * @param responseNotifyRestVo 接收到该出参表示支付自动退款成功了
     */
    @Override
    public void inHospitalRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) {
        Date now = new Date();
        // For inpatient deposits, outTradeNo is the deposit's order sequence.
        String orderseq = responseNotifyRestVo.getOutTradeNo();
        // -----------------------------------------------inpatient_deposit_detail表------------------------------------------------------------------
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderseq);
        inpatientDepositDetailEntity.setUpdateTime(now);
        inpatientDepositDetailEntity.setRemark("住院预缴费，退款成功");
        // The status is narrowed to byte through intValue because the column is held as a byte.
        inpatientDepositDetailEntity.setStatus((byte) InpatientDepositDetailStatusEnum.REFUND.getValue().intValue());
        inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        // -----------------------------------------------inpatient_payorder表-----------------------------------------------------------
        InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
        inpatientPayorderEntity.setUpdateTime(now);
        inpatientPayorderEntity.setRemark("住院预缴费，退款成功");
        inpatientPayorderEntity.setPayStatus((byte) PayStatusEnum.HAS_PAY_OR_REFUND.getValue().intValue());
        inpatientPayorderEntityMapper.updateByPrimaryKey(inpatientPayorderEntity);
        //  ----------------------------------------------------------------------------------------------------------------------
        // 回调his
        if (inpatientPayorderEntity.getRefundType().equals(RefundChannelCodeEnum.HIS_REFUND.getValue())) {
            String redisKey = responseNotifyRestVo.getOutTradeNo() + "_" + "hisRefund";
            String refundSerialNo = jedisCluster.get(redisKey);
            if (StringUtils.isNotEmpty(refundSerialNo)) {
                log.info("查询到his退款流水号：" + refundSerialNo);
                // The pay order's bill number is sent to his as the third-party trade number, and
                // the deposit's order sequence as the flow number.
                inHospRepeatCallBackHis(responseNotifyRestVo, inpatientDepositDetailEntity, inpatientPayorderEntity.getPayBillNo(), refundSerialNo);
            }
        }


    }

    /**
     * 挂号退号回调
     *
     * @param responseNotifyRestVo 接收到该出参表示支付自动退款成功了
     * @throws AppointmentException
     */
    @Override
    public void appointRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("退号回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        // ----------------------------------------------appointment_record表------------------------------------------------------------------
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // The status read once here selects the work: auto-refund, admin-refund-success or
        // wait-refund-confirm. A status matching none of them makes the call a no-op.
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        //发起自动退号时进行取消锁号操作
        if (AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue().equals(appointStatus)) {
            GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
            //请求参数实体
            CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
            // The appointment number goes to his as appointId, and the appointment id as the
            // request's transactionId.
            cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentNo());
            cancelRegisterReq.setTransactionId(appointmentRecordEntity.getAppointmentId());
            gatewayRequest.setBody(cancelRegisterReq);
            // The record's channel code fills both channelName and channel.
            gatewayRequest.setChannelName(appointmentRecordEntity.getChannelCode());
            gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
            gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
            gatewayRequest.setKeyWord("cancelRegister");
            gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
            //发起取消锁号指令
            GatewayResponse<CancelRegisterRes> gatewayResponse = appointApi.cancelRegister(gatewayRequest);
            String message = "取消锁号 cancelRegister";
            //业务处理
            if (gatewayResponse == null) {
                log.error(message + "-> his请求无响应");
                throw new AppointmentException(message + "-> his请求无响应");
            }
            // Only code "1" counts as success; any other code throws with his's message, so the
            // refund is not recorded locally.
            if (!"1".equals(gatewayResponse.getCode())) {
                log.error(message + " -> his取消锁号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
                throw new AppointmentException(gatewayResponse.getMsg());
            }
            //取消锁号后完成订单状态的修改
            refundCallBack(responseNotifyRestVo);
        }
        //管理员发起退款成功
        if (AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue().equals(appointStatus)) {
            //退款回调
            refundCallBack(responseNotifyRestVo);
        }
        //退款确认
        if (AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue().equals(appointStatus)) {
            // This branch repeats refundCallBack's updates on the already-loaded record, adds the
            // payorder remark "退号退款成功" and queues a cancel message push.
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());
            appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());
            appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
            appointmentRecordEntity.setRemark("退款成功");
            // The refund time is stored as text in the form yyyy-MM-dd HH:mm:ss on the record.
            appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            // ----------------------------------------------appointment_payorder表-----------------------------------------------------------
            AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
            appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
            // The payorder update uses a fresh entity that carries the key (sysAppointmentId) and
            // the refund fields.
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            // The refund type is always FEFUND_NUMBER on this path, whatever channel the refund
            // used.
            appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
            appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
            appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
            appointmentPayorderEntity.setRefundRemrak("退款成功");
            appointmentPayorderEntity.setRemark("退号退款成功");
            log.info("退号回调更新appointmentPayOrder入参：------------appointmentPayorderEntity:{}", appointmentPayorderEntity);
            // Rows are matched by sysAppointmentId, not by primary key.
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            // ------------------------------------------- ----------发送消息-----------------------------------------------------
            taskExecutor.execute(() -> pushService.appointmentCancelMsgPush(appointmentRecordEntity));
        }
    }

    /**
     * 订单来源是 当日挂号汇总
     *
     * @param responseNotifyRestVo
     * @throws AppointmentException
     */
    @Override
    public void dayRegistRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // 将退号订单更新为退款成功
        refundCallBack(responseNotifyRestVo);
        // 查询退款记录
        // 通过系统预约号查询退款记录，再看是走的hps还是his渠道退款，如果是his渠道退款，再调用his退款回调
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(responseNotifyRestVo.getOutTradeNo());
        // Without a pay order, only the status update above has been done and no his report is
        // attempted.
        if (null != appointmentPayorderEntity) {
            // The refund channel code is compared as a Byte, so the enum value is narrowed with
            // byteValue before equals.
            if (appointmentPayorderEntity.getRefundChannelCode().equals(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue())) {
                String redisKey = responseNotifyRestVo.getOutTradeNo() + "_" + "hisRefund";
                String refundSerialNo = jedisCluster.get(redisKey);
                // The record is reloaded after refundCallBack, so it already holds the refunded
                // status; it supplies the system appointment id and the pay transaction id for the
                // report.
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(responseNotifyRestVo.getOutTradeNo());
                // An absent or empty serial number skips the report, and the record's remark stays
                // "退款成功".
                if (StringUtils.isNotEmpty(refundSerialNo)) {
                    log.info("查询到his退款流水号：" + refundSerialNo);
                    appointRepeatCallBackHis(responseNotifyRestVo, appointmentRecordEntity, refundSerialNo);
                }

            }
        }
    }

    // -----------------------------------------------------------------------以下为私有方法------------------------------------------------------------------------------

    /**
     * 回调his系统
     *
     * @param responseRefundNotifyRestVo 退款返回出参（hps）
     * @param orderNo                    流水号
     * @param trandNo                    第三方支付订单号
     * @param refundSerialNo             退款流水号
     * @return his是否处理成功
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, String orderNo, String trandNo, String refundSerialNo) {
        // Builds a refundResult request from the notification plus the caller's order number,
        // trade number and his serial number, then reduces the his answer to true or false.
        GatewayRequest<RefundCallBackReq> gatewayRequest = new GatewayRequest<>();
        //请求参数实体
        RefundCallBackReq refundCallBackReq = new RefundCallBackReq();
        // The flow number is the caller's local order key: outpatient id, deposit order sequence
        // or system appointment id.
        refundCallBackReq.setFlowNo(orderNo);
        refundCallBackReq.setRefundTrandNo(responseRefundNotifyRestVo.getRefundNo());
        // String.valueOf renders a null refund money as the text "null" rather than throwing.
        refundCallBackReq.setMoney(String.valueOf(responseRefundNotifyRestVo.getRefundMoney()));
        // The notification's pay channel is sent both as the pay type and as the gateway channel.
        refundCallBackReq.setPayType(responseRefundNotifyRestVo.getPayChannel());
        refundCallBackReq.setTrandNo(trandNo);
        // The refund time is formatted with DateUtils.dateToFullString for his.
        refundCallBackReq.setRefundTime(DateUtils.dateToFullString(responseRefundNotifyRestVo.getRefundTime()));
        refundCallBackReq.setRefundSerialNo(refundSerialNo);
        gatewayRequest.setBody(refundCallBackReq);
        gatewayRequest.setChannel(responseRefundNotifyRestVo.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("refundResult");
        // Each report gets a new snowflake id, so repeated reports for one refund carry different
        // transaction ids.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("挂号退款回调请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<RefundCallBackRes> refundCallBack = hisBillApi.refundCallBack(gatewayRequest);
        log.info("挂号退款回调请求his出参：" + JSON.toJSONString(refundCallBack));
        // Success needs all four: a non-null response, isSuccess true, non-null data, and data
        // state "1". For example, isSuccess true with state "0" returns false.
        if (refundCallBack != null && refundCallBack.isSuccess()) {
            if (refundCallBack.getData() != null && HIS_SUCCESS.equals(refundCallBack.getData().getState())) {
                return true;
            }
        }
        // Every other outcome, including a null response, is reported as failure; there is no
        // retry here.
        return false;
    }


    /**
     * 退款成功后回调his 门诊
     *
     * @param responseNotifyRestVo              退款回调入参
     * @param opBusinessOrderEntity             门诊业务订单
     * @param opRechargePaymentOrderEntity      门诊缴费订单
     * @param refundSerialNo                    his退款流水号
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, String refundSerialNo) {
        //回调his
        boolean flag = refundCallBackToHis(responseNotifyRestVo,
                opBusinessOrderEntity.getOutPatientId(),
                opRechargePaymentOrderEntity.getPayBillNo(),
                refundSerialNo);
        // A failed report only changes the remark; the order keeps its REFUND status, so the
        // refund itself stays recorded.
        if (!flag) {//回调his失败修改备注
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            // The whole entity is written again, carrying the status and update time set by
            // outpatientRefundCallBack.
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }
    }

    /**
     * 退款成功后回调his 住院
     *
     * @param responseNotifyRestVo         退款回调入参
     * @param inpatientDepositDetailEntity 住院预缴费订单
     * @param trandNo                      第三方交易流水号
     * @param refundSerialNo               his退款流水号
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo
            , InpatientDepositDetailEntity inpatientDepositDetailEntity
            , String trandNo, String refundSerialNo) {
        //回调his
        boolean flag = refundCallBackToHis(responseNotifyRestVo,
                inpatientDepositDetailEntity.getOrderSeq(),
                trandNo,
                refundSerialNo);
        // On failure the deposit detail gets a failure remark, while its refunded status from
        // inHospitalRefundCallBack stays unchanged.
        if (!flag) {//回调his失败修改备注
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
    }

    /**
     * 退款成功后回调his 挂号
     *
     * @param responseNotifyRestVo    退款回调入参
     * @param appointmentRecordEntity 挂号记录
     * @param refundSerialNo          his退款流水号
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo
            , AppointmentRecordEntity appointmentRecordEntity
            , String refundSerialNo) {
        //回调his
        boolean flag = refundCallBackToHis(responseNotifyRestVo,
                appointmentRecordEntity.getSysAppointmentId(),
                appointmentRecordEntity.getPayTransationId(),
                refundSerialNo);
        // On failure the reloaded appointment record gets a failure remark; its refund-confirmed
        // status stays in place.
        if (!flag) {//回调his失败修改备注
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            // A selective update writes the remark together with the other values already held on
            // the reloaded record.
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }

    /**
     * 挂号订单公共退款回调，更新挂号记录和支付订单为退款成功
     *
     * @param responseNotifyRestVo
     */
    private void refundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) {
        // Shared by the auto-refund, admin-refund and same-day registration paths to mark an
        // appointment and its pay order as refunded.
        log.info("退款回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
                                        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
                                        // ----------------------------------------------appointment_record表------------------------------------------------------------------
                                        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
                                        // The status is set to ALREADY_REFUND_CONFIRM whatever it
                                        // was before, so callers choose when this runs.
                                        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                                        appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());
                                        appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());
                                        appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
                                        appointmentRecordEntity.setRemark("退款成功");
                                        // The refund time is stored on the record as text in the
                                        // form yyyy-MM-dd HH:mm:ss.
                                        appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
                                        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                                        // ----------------------------------------------appointment_payorder表-----------------------------------------------------------
                                        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
                                        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
                                        // The pay order is marked REFUND_AND_CONFIRMATION through
                                        // a fresh entity keyed by sysAppointmentId.
                                        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                                        appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
                                        appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
                                        appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
                                        appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
                                        appointmentPayorderEntity.setRefundRemrak("退款成功");
                                        // The remark is "退款成功" here, while the wait-confirm branch
                                        // writes "退号退款成功".
                                        appointmentPayorderEntity.setRemark("退款成功");
                                        log.info("自动退款更新appointmentPayOrder入参：------------appointmentPayorderEntity:{}", appointmentPayorderEntity);
                                        // No message is pushed on this path, unlike the
                                        // wait-refund-confirm branch of appointRefundCallBack.
                                        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
    }
}

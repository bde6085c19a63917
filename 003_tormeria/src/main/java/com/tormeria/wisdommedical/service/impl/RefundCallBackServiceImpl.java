/*
 * Handles refund notifications from the payment platform for outpatient payments, inpatient
 * deposits, booked appointments, same-day registrations and medical record copy orders. Each
 * public callback loads the merchant configuration for its business sequence, checks the
 * notification's signature against that merchant's apply key before any write, then marks the
 * local order rows as refunded and inserts a refund bill through ServicePayBillMapper. Where the
 * stored refund channel is HIS_REFUND, HIS is told the refund result through HisBillApi. The
 * outpatient and inpatient paths retry on the TaskExecutor up to five times, five minutes apart;
 * the same-day registration path calls HIS once on the calling thread.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.bill.RefundCallBackReq;
import com.tormeria.his.pojo.vo.bill.RefundCallBackRes;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundReason;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.InpatientDepositDetailStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.service.RefundCallBackService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.wisdommedical.vo.PayCallbackVo;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class RefundCallBackServiceImpl implements RefundCallBackService {

    private static final Logger log = LoggerFactory.getLogger(RefundCallBackServiceImpl.class);

    /**
     * The state value in HIS response data that counts as success; both HIS helpers return true
     * only on an exact string match, so any other state, a null response, a failed response or
     * null data counts as failure.
     */
    public final static String HIS_SUCCESS = "1";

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
     * Supplies a fresh numeric id for every HIS gateway request, so each retry attempt carries a
     * different transaction id.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private HisBillApi hisBillApi;
    @Autowired
    private PushService pushService;
    /**
     * Runs the HIS retry loops and the appointment cleanup and push off the callback thread, so
     * those callbacks return without waiting for them.
     */
    @Autowired
    private TaskExecutor taskExecutor;
    /**
     * Used only to delete the "<outTradeNo>_authCode" key after an appointment refund is
     * confirmed.
     */
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * Source of the merchant code, the per-business system sequences (JF, ZY, GH and the plain
     * one) and the organ code written into bills and HIS requests.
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
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;
    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;
    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    /**
     * Uses the JF business sequence; outTradeNo is the outpatient id. Both order rows are stamped
     * with the same time. A missing config or a bad signature throws OutpatientPaymentException
     * before anything is written.
     */
    @Override
    public void outpatientRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo)
            throws OutpatientPaymentException {
        log.info("缴费退款回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        //查询商户密钥
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null == serviceMerchantConfigEntity) {
            throw new OutpatientPaymentException("业务配置信息为空，退款回调失败");
        } else {
            // The signature is rebuilt from the notification's own fields and checked with the
            // merchant's apply key; a mismatch stops the callback before any order row changes.
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }
            Date now = new Date();
            String outPatientId = responseNotifyRestVo.getOutTradeNo();
            // The business order and the recharge payment order are both found by the same
            // outpatient id taken from outTradeNo.
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
            opBusinessOrderEntity.setUpdateTime(now);
            opBusinessOrderEntity.setRemark("门诊缴费，退款成功");
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
            opRechargePaymentOrderEntity.setUpdateTime(now);
            opRechargePaymentOrderEntity.setRemark("门诊缴费，退款成功");
            // The enum holds an Integer while the column is a byte, hence the narrowing cast.
            opRechargePaymentOrderEntity.setPayStatus((byte) PayStatusEnum.HAS_PAY_OR_REFUND.getValue().intValue());
            opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

            // Refund bill: outRefundNo holds our outTradeNo, tradeStatus holds errCode,
            // refundAmount is the refund money and dealAmount is the order total, both as double.
            // serviceCode joins app code, organ name and business sequence with underscores, e.g.
            // "A1", "H" and "S" give "A1_H_S".
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);

            // 如果是HIS退款，则需通知HIS去退款
            if (opRechargePaymentOrderEntity.getRefundType().equals(RefundChannelCodeEnum.HIS_REFUND.getValue())) {
                outPatientRepeatCallBackHis(responseNotifyRestVo, opBusinessOrderEntity);
            }
        }
    }

    /**
     * Same flow as the outpatient callback but under the ZY business sequence; outTradeNo is the
     * deposit detail's order sequence. A missing config or a bad signature throws
     * InHospitalException before any write.
     */
    @Override
    public void inHospitalRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        log.info("住院充值退款回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        //查询商户密钥
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
        if (null == serviceMerchantConfigEntity) {
            throw new InHospitalException("业务配置信息为空，退款回调失败");
        } else {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new InHospitalException("验签失败，支付回调信息可能被篡改");
            }
            Date now = new Date();
            String orderseq = responseNotifyRestVo.getOutTradeNo();
            InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderseq);
            inpatientDepositDetailEntity.setUpdateTime(now);
            inpatientDepositDetailEntity.setRemark("住院预缴费，退款成功");
            inpatientDepositDetailEntity.setStatus((byte) InpatientDepositDetailStatusEnum.REFUND.getValue().intValue());
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);

            // The pay order is found by the deposit detail's id, so the deposit detail has to be
            // loaded first.
            InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
            inpatientPayorderEntity.setUpdateTime(now);
            inpatientPayorderEntity.setRemark("住院预缴费，退款成功");
            // Narrowed to a byte for the pay status column, as in the outpatient path.
            inpatientPayorderEntity.setPayStatus((byte) PayStatusEnum.HAS_PAY_OR_REFUND.getValue().intValue());
            inpatientPayorderEntityMapper.updateByPrimaryKey(inpatientPayorderEntity);

            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);

            // 如果是HIS退款，则需通知HIS去退款
            if (inpatientPayorderEntity.getRefundType().equals(RefundChannelCodeEnum.HIS_REFUND.getValue())) {
                // The already updated deposit detail is handed on, so a later failure remark is
                // written over its refunded state.
                inHospRepeatCallBackHis(responseNotifyRestVo, inpatientDepositDetailEntity);
            }
        }
    }

    /**
     * Uses the GH business sequence; outTradeNo is the system appointment id. The bill is inserted
     * whatever the appointment's status. Records change only when the status is
     * WAIT_REFUND_CONFIRM, so a repeated notice after confirmation adds another bill but leaves
     * the appointment rows alone.
     */
    @Override
    public void appointRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws Exception {
        // WriteMapNullValue keeps null fields in the logged JSON, so missing notification fields
        // stay visible.
        log.info("预约挂号退款回调入参->{}", JSON.toJSONString(responseNotifyRestVo, SerializerFeature.WriteMapNullValue));
        //查询商户密钥
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        } else {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
            log.info("预约挂号退款开始修改订单");
            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            //退款中才能走退款回调
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            //创建系统bill记录
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            // Unlike the other callbacks, organId comes from the appointment's hospital code
            // rather than the configured organ code.
            servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            log.info("当前订单状态为->{}", appointStatus);
            // Only WAIT_REFUND_CONFIRM moves to ALREADY_REFUND_CONFIRM; any other status gets the
            // bill only.
            if (AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue().equals(appointStatus)) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());
                // The appointment's return amount, like the pay order's refund money further down,
                // takes totalAmount, while the bill's refundAmount takes refundMoney.
                appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());
                appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
                appointmentRecordEntity.setRemark("退款成功");
                // The refund time is stored as a "yyyy-MM-dd HH:mm:ss" string.
                appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                // The pay order is loaded and then updated selectively by primary key, so only the
                // refund fields set here change.
                AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.getBySysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
                appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
                appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
                appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
                appointmentPayorderEntity.setRefundRemrak("退款成功");
                appointmentPayorderEntity.setRemark("退号退款成功");
                log.info("退号回调更新appointmentPayOrder入参：------------appointmentPayorderEntity:{}", appointmentPayorderEntity);
                appointmentPayOrderMapper.updateByPrimaryKeySelective(appointmentPayorderEntity);
                // The lambda captures the notification and the updated record. Any exception
                // during key deletion or the push is only logged, so it cannot undo the updates
                // already made.
                taskExecutor.execute(() -> {
                    try {
                        jedisCluster.del(responseNotifyRestVo.getOutTradeNo() + "_authCode");
                        pushService.alipayAppointmentSuccessMsgPush(appointmentRecordEntity.getSysAppointmentId(), "8", null);
                    } catch (Exception e) {
                        log.error("支付宝智能消息推送失败");
                    }
                });
            }
        }
    }

    /**
     * 科室挂号退款
     *
     * @param responseNotifyRestVo
     */
    @Override
    public void dayRegistRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("退号回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        //查询商户密钥
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (null == serviceMerchantConfigEntity) {
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        } else {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
            //退款落字段公共逻辑
            this.refundCallBack(responseNotifyRestVo);
            //如果是HIS退款，则需失败后通知HIS去退款
            AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(responseNotifyRestVo.getOutTradeNo());
            // The enum value is turned into a Byte so that equals compares two Byte values; a Byte
            // never equals an Integer.
            if (null != appointmentPayorderEntity && appointmentPayorderEntity.getRefundChannelCode().equals(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue())) {
                // Reloaded after refundCallBack, so the record passed to HIS already carries the
                // refunded status and return fields.
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(responseNotifyRestVo.getOutTradeNo());
                appointRepeatCallBackHis(responseNotifyRestVo, appointmentRecordEntity);
            }
            //创建系统bill记录
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName()+ "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
        }
    }

    /**
     * 病案复印退款回调
     *
     * @param payCallbackVo
     * @throws Exception
     */
    @Override
    public void baRefundCallBack(PayCallbackVo payCallbackVo) throws Exception {
        log.info("病案复印回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", payCallbackVo);
        //查询业务编码
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        Map<String, String> map = SignUtil.getKeyAndValue(payCallbackVo);
        // The Boolean result is logged before it is tested; false throws AppointmentException
        // before any write.
        Boolean bool = SignUtil.checkSign(map, serviceMerchantConfigEntity.getApplyKey());
        log.info("支付账单——验签结果bool：{}；", bool);
        if (!bool) {
            throw new AppointmentException("病案复印支付回调业务，验签失败");
        }
        String transactionId = payCallbackVo.getOutTradeNo();
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setPayChannel(payCallbackVo.getPayChannel());
        servicePayBillEntity.setTradeTime(new Date());
        servicePayBillEntity.setTradeNo(payCallbackVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(payCallbackVo.getOutTradeNo());
        servicePayBillEntity.setOrderAmount(payCallbackVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setTradeStatus(payCallbackVo.getErrCode());
        // Because this call runs second, the stored trade status is resultCode and the errCode set
        // just above is replaced.
        servicePayBillEntity.setTradeStatus(payCallbackVo.getResultCode());
        servicePayBillEntity.setDealAmount(payCallbackVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setGoodsInfo("病案复印");
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName()+ "_" + serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(payCallbackVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        //3 修改 订单的状态
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("transactionId", transactionId);
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        //退款成功后的处理
        medicalAppointmentInfoEntity.setOrderStatus("6");
        medicalAppointmentInfoEntity.setRemarks("退费成功，费用将退回原支付账户");
        medicalAppointmentInfoEntity.setOrderRemarks("退费成功，费用将退回原支付账户");
        // Saved through the service's updateById, keyed by the loaded entity's id.
        medicalAppointmentInfoService.updateById(medicalAppointmentInfoEntity);
    }

    /**
     * 退款回调his退款
     *
     * @return
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<RefundCallBackReq> gatewayRequest = new GatewayRequest<>();
        RefundCallBackReq refundCallBackReq = new RefundCallBackReq();
        refundCallBackReq.setFlowNo(appointmentRecordEntity.getSysAppointmentId());
        refundCallBackReq.setRefundTrandNo(responseRefundNotifyRestVo.getRefundNo());
        refundCallBackReq.setMoney(String.valueOf(responseRefundNotifyRestVo.getRefundMoney()));
        gatewayRequest.setBody(refundCallBackReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("refundResult");
        // A new snowflake id each call gives every HIS request its own transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("挂号退款回调请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<RefundCallBackRes> refundCallBack = hisBillApi.refundCallBack(gatewayRequest);
        log.info("挂号退款回调请求his出参：" + JSON.toJSONString(refundCallBack));
        // The short-circuit order keeps getData and getState from being read on a null response or
        // null data.
        if (refundCallBack != null && refundCallBack.isSuccess() && refundCallBack.getData() != null && HIS_SUCCESS.equals(refundCallBack.getData().getState())) {
            return true;
        }
        return false;
    }

    /**
     * 门诊缴费、住院充值退款结果回调his
     */
    private boolean refundCallBackToHisForMedical(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, String orderNo, String admId) {
        GatewayRequest<RefundCallBackReq> gatewayRequest = new GatewayRequest<>();
        RefundCallBackReq refundCallBackReq = new RefundCallBackReq();
        refundCallBackReq.setFlowNo(orderNo);
        refundCallBackReq.setRefundTrandNo(responseRefundNotifyRestVo.getRefundNo());
        refundCallBackReq.setMoney(String.valueOf(responseRefundNotifyRestVo.getRefundMoney()));
        gatewayRequest.setBody(refundCallBackReq);
        gatewayRequest.setChannel("LYT");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("refundResult");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("挂号退款回调请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<RefundCallBackRes> refundCallBack = hisBillApi.refundCallBack(gatewayRequest);
        log.info("挂号退款回调请求his出参：" + JSON.toJSONString(refundCallBack));
        if (refundCallBack != null && refundCallBack.isSuccess() && refundCallBack.getData() != null && HIS_SUCCESS.equals(refundCallBack.getData().getState())) {
            return true;
        }
        return false;
    }

    /**
     * 门诊缴费退款异步回调his
     *
     * @param responseNotifyRestVo
     * @param opBusinessOrderEntity
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, OpBusinessOrderEntity opBusinessOrderEntity) {
        taskExecutor.execute(() -> {
            int count = 1;
            while (true) {
                log.info("---------his发起退款，进行回调，通知his-------第{}次", count);
                //-----------------------his退款操作
                boolean b = refundCallBackToHisForMedical(responseNotifyRestVo, opBusinessOrderEntity.getOutPatientId(), opBusinessOrderEntity.getAdmId());
                count++;
                if (b) {
                    return;
                }
                if (count > 5) {
                    break;
                } else {
                    try {
                        // 1000 * 60 * 5L is 300000 ms, five minutes; the L suffix makes the
                        // product a long.
                        Thread.sleep(1000 * 60 * 5L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            //写入his回调失败的原因
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        });
    }

    /**
     * 住院充值退款异步回调his
     *
     * @param responseNotifyRestVo
     * @param inpatientDepositDetailEntity
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, InpatientDepositDetailEntity inpatientDepositDetailEntity) {
        // Same five-attempt, five-minute loop as the outpatient path. The flow number is the
        // deposit detail's order sequence and the admId argument is an empty string.
        taskExecutor.execute(() -> {
            int count = 1;
            while (true) {
                log.info("---------his发起退款，进行回调，通知his-------第{}次", count);
                //-----------------------his退款操作
                boolean b = refundCallBackToHisForMedical(responseNotifyRestVo, inpatientDepositDetailEntity.getOrderSeq(), "");
                count++;
                if (b) {
                    return;
                }


                if (count > 5) {
                    break;
                } else {
                    try {
                        Thread.sleep(1000 * 60 * 5L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            //写入his回调失败的原因
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        });
    }

    /**
     * 挂号订单退款回调his
     *
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        boolean b = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity);
        if (!b) {
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }

    /**
     * 退款回调成功
     *
     * @param responseNotifyRestVo
     */
    private void refundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) {
        log.info("退款回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());
        appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());
        appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
        appointmentRecordEntity.setRemark("退款成功");
        appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        // A new object rather than a loaded row: only the fields set here are given values for the
        // update keyed by sysAppointmentId.
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
        appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
        appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
        appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
        appointmentPayorderEntity.setRefundRemrak("退款成功");
        appointmentPayorderEntity.setRemark("退款成功");
        log.info("自动退款更新appointmentPayOrder入参：------------appointmentPayorderEntity:{}", appointmentPayorderEntity);
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
    }
}

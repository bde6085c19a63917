/*
 * Processes refund notifications from the payment platform for five kinds of business: outpatient
 * payments, inpatient deposits, appointment refunds, same-day registration refunds and
 * medical-record-copy orders. Each handler finds the business record by the notification's
 * outTradeNo, marks it refunded or cancelled, and inserts a refund bill row through
 * servicePayBillMapper. The outpatient and inpatient handlers also copy the original payment row
 * into a refund row. The outpatient, inpatient and appointment handlers share the payment-callback
 * table, keyed by refund number, where status 1 means in progress, 2 means done and 3 means
 * failed; only status 2 stops a repeat delivery. returnHisPayCallBack reads a transaction type
 * that was cached in Redis when the refund was started and routes the notification to the matching
 * handler.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundReason;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.InpatientDepositDetailStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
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
import com.tormeria.wisdommedical.mapper.PaymentCallbackMapper;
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
import com.tormeria.wisdommedical.model.PaymentCallback;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.service.RefundCallBackService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.RedisLock;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class RefundCallBackServiceImpl implements RefundCallBackService {

    private static final Logger log = LoggerFactory.getLogger(RefundCallBackServiceImpl.class);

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

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private PushService pushService;

    /**
     * Runs the appointment-cancellation push on another thread, so the refund callback returns
     * without waiting for the push to finish.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Only returnHisPayCallBack reads from this, to fetch the transaction type cached under the
     * key outTradeNo + "HisReturn".
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * Supplies the application code, merchant code, business system sequences and organisation
     * code that are written into bill rows and used to look up the merchant configuration.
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

    /**
     * Each of the five refund handlers inserts one refund bill row through this mapper every time
     * its main path completes.
     */
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    /**
     * Backs the idempotency table that isCallbackProcessed and updateCallbackStatus read and
     * write, with one row per refund number.
     */
    @Autowired
    private PaymentCallbackMapper paymentCallbackMapper;

    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    /**
     * Guards the outpatient and inpatient handlers. Both build the key "refund:callback:" +
     * refundNo, so two deliveries of the same refund number never run those handlers at the same
     * time, even if one goes to each handler.
     */
    @Autowired
    private RedisLock redisLock;
    /**
     * 门诊退款回调
     * @param responseNotifyRestVo
     */
    @Override
    public void outpatientRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException {
        // The refund number identifies this notification for both the lock key and the callback
        // row. If two deliveries arrive together, the one that fails tryLock returns at once
        // without any error, and the one holding the lock does the work.
        String callbackId = responseNotifyRestVo.getRefundNo();
        String lockKey = "refund:callback:" + callbackId;
        boolean locked = false;

        try {
            // 尝试获取分布式锁
            locked = redisLock.tryLock(lockKey, 30, TimeUnit.SECONDS);
            if (!locked) {
                log.info("获取锁失败，快速失败");
                return;
            }

            // 幂等性检查
            if(isCallbackProcessed(responseNotifyRestVo)) {
                log.info("回调已处理，快速失败1");
                return;
            }

            // Any exception in this block, including a NullPointerException when no order matches
            // outTradeNo or when an amount is null, sets the callback row to status 3 and is
            // rethrown unchecked. A later delivery is then processed again, because status 3 does
            // not count as done.
            try {
                // 1.根据outPatientId查询订单， 更新订单状态为已退款
                String outPatientId = responseNotifyRestVo.getOutTradeNo();
                // outTradeNo carries the outpatient id here. The loaded row is written back whole
                // with updateByPrimaryKey, so every field is saved as it was read, apart from the
                // remark and the status.
                OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
                opBusinessOrderEntity.setRemark("门诊缴费，退款成功");
                opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
                opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

                // 2.根据outPatientId查询该订单对应的支付成功记录
                OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectPayOrderByOutPatientId(outPatientId);
                // When there is no successful payment record, no refund record is created, but the
                // order is still marked refunded and the bill is still inserted.
                if (null != opRechargePaymentOrderEntity){
                    // 3.根据查询到的支付记录，生成一条退款记录
                    OpRechargePaymentOrderEntity refundOpRechargePaymentOrderEntity = BeanUtil.copyProperties(opRechargePaymentOrderEntity, OpRechargePaymentOrderEntity.class, "id", "createTime", "updateTime");
                    // The refund row takes its bill number from the platform's refundNo and its
                    // bank trade number from outRefundNo. Its amount is the refunded sum, not the
                    // original payment.
                    refundOpRechargePaymentOrderEntity.setPayBillNo(responseNotifyRestVo.getRefundNo());
                    refundOpRechargePaymentOrderEntity.setDealMoney(responseNotifyRestVo.getRefundMoney());
                    refundOpRechargePaymentOrderEntity.setRemark("门诊缴费，退款成功");
                    refundOpRechargePaymentOrderEntity.setBankTradeNo(responseNotifyRestVo.getOutRefundNo());
                    refundOpRechargePaymentOrderEntity.setOrderType(OrderTypeEnum.REFUND_ORDER.getValue().byteValue());
                    refundOpRechargePaymentOrderEntity.setPayStatus(PayStatusEnum.HAS_PAY_OR_REFUND.getValue().byteValue());
                    refundOpRechargePaymentOrderEntity.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());
                    opRechargePaymentOrderEntityMapper.insertSelective(refundOpRechargePaymentOrderEntity);
                }
                // ========== 标记处理成功 ==========
                updateCallbackStatus(callbackId, 2, "处理成功");

                //插入账单信息
                ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
                servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
                servicePayBillEntity.setOrganId(opBusinessOrderEntity.getOrganCode());
                // "ZHJYJF" is the same code that returnHisPayCallBack maps to this outpatient
                // handler.
                servicePayBillEntity.setWorkServiceCode("ZHJYJF");//自定义
                servicePayBillEntity.setApplyCode(responseNotifyRestVo.getApplyId());
                servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
                servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
                servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
                servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutRefundNo());
                servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
                // Two amounts are recorded: the refund amount from refundMoney and the deal amount
                // from totalAmount. For a partial refund of 30 out of 100, the bill stores 30.0 as
                // the refund amount and 100.0 as the deal amount.
                servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
                servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
                servicePayBillEntity.setServiceCode("ZHJYJF");//自定义
                servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
                servicePayBillMapper.insertSelective(servicePayBillEntity);

            } catch (Exception e) {
                log.error("处理退款回调失败", e);
                updateCallbackStatus(callbackId, 3, "处理失败: " + e.getMessage());
                throw new RuntimeException("处理退款回调失败", e);
            }
        } finally {
            // The lock is released only when this call acquired it, so a delivery that lost the
            // race never removes the lock that another delivery holds.
            if (locked) {
                redisLock.unlock(lockKey);
            }
        }
    }





    /**
     * 住院退款回调
     * @param responseNotifyRestVo 回调参数
     */
    @Override
    public void inHospitalRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws InHospitalException {

        // Works like outpatientRefundCallBack and shares its lock prefix and callback row. Here
        // outTradeNo is the deposit's orderSeq, and the records changed are the inpatient deposit
        // detail and its payment order.
        String callbackId = responseNotifyRestVo.getRefundNo();
        String lockKey = "refund:callback:" + callbackId;
        boolean locked = false;

        try {

            // 尝试获取分布式锁
            locked = redisLock.tryLock(lockKey, 30, TimeUnit.SECONDS);
            if (!locked) {
                log.info("获取锁失败，快速失败");
                return;
            }

            // 幂等性检查
            if(isCallbackProcessed(responseNotifyRestVo)) {
                log.info("回调已处理，快速失败1");
                return;
            }

            try {
                // 1.根据orderseq查询订单， 更新订单状态为已退款
                String orderseq = responseNotifyRestVo.getOutTradeNo();
                // A missing deposit detail makes the next line throw a NullPointerException. The
                // catch below turns that into callback status 3 and rethrows it.
                InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderseq);
                inpatientDepositDetailEntity.setRemark("住院预缴费，退款成功");
                // Enum values are narrowed to a byte to fit the entity's byte-typed status column.
                // The same narrowing is used for the pay status and the order type further down.
                inpatientDepositDetailEntity.setStatus( (byte) InpatientDepositDetailStatusEnum.REFUND.getValue().intValue() );
                inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);

                // 2.根据InpatientDepositDetailEntity的id查询该订单对应的支付成功记录
                InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositIdAndOrderType(inpatientDepositDetailEntity.getId(), 1);
                if (null != inpatientPayorderEntity){
                    // 3.根据查询到的支付成功记录，生成一条退款记录
                    InpatientPayorderEntity  inpatientPayorderEntityNew= BeanUtil.copyProperties(inpatientPayorderEntity, InpatientPayorderEntity.class, "id", "createTime", "updateTime");
                    inpatientPayorderEntityNew.setDealMoney(responseNotifyRestVo.getRefundMoney());
                    inpatientPayorderEntityNew.setPayBillNo(responseNotifyRestVo.getRefundNo());
                    inpatientPayorderEntityNew.setBankTradeNo(responseNotifyRestVo.getOutRefundNo());
                    inpatientPayorderEntityNew.setRemark("住院预缴费，退款成功");
                    inpatientPayorderEntityNew.setPayStatus( (byte) PayStatusEnum.HAS_PAY_OR_REFUND.getValue().intValue() );
                    inpatientPayorderEntityNew.setOrderType( (byte) OrderTypeEnum.REFUND_ORDER.getValue().intValue() );
                    inpatientPayorderEntityNew.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());
                    inpatientPayorderEntityMapper.insertSelective(inpatientPayorderEntityNew);
                }

                // ========== 标记处理成功 ==========
                updateCallbackStatus(callbackId, 2, "处理成功");

                //插入账单信息
                ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
                servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
                servicePayBillEntity.setOrganId(inpatientDepositDetailEntity.getOrganCode());
                // "ZHJYZY" matches the transaction type that returnHisPayCallBack sends to this
                // handler.
                servicePayBillEntity.setWorkServiceCode("ZHJYZY");//自定义
                servicePayBillEntity.setApplyCode(responseNotifyRestVo.getApplyId());
                servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
                servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
                servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
                servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutRefundNo());
                servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
                servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
                servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
                servicePayBillEntity.setServiceCode("ZHJYZY");//自定义
                servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
                servicePayBillMapper.insertSelective(servicePayBillEntity);

            } catch (Exception e) {
                log.error("处理退款回调失败", e);
                updateCallbackStatus(callbackId, 3, "处理失败: " + e.getMessage());
                throw new RuntimeException("处理退款回调失败", e);
            }
        } finally {
            if (locked) {
                redisLock.unlock(lockKey);
            }
        }
    }


    /**
     * 预约退款回调
     * @param responseNotifyRestVo
     */
    @Override
    public void appointRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo)  throws AppointmentException {
        // Unlike the outpatient and inpatient handlers, this one takes no Redis lock and has no
        // catch block. If it throws after isCallbackProcessed has inserted the row, the row stays
        // at status 1, so the next delivery is processed again.
        log.info("退号回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}",responseNotifyRestVo);
        //校验回调的合法性--签名
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),
                propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            // The signature is checked before the idempotency check, so a forged notification is
            // rejected before any callback row is created.
            if (!SignUtil.checkSign(params,serviceMerchantConfigEntity.getApplyKey())){
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
            // 幂等性检查
            if (isCallbackProcessed(responseNotifyRestVo)) {
                log.info("回调已处理，快速失败1");
                return;
            }
            //根据返回参数中的outTradeNo查询appointmentRecord表
            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            // The status is read once here, before any update. The branches below all test this
            // saved value, so the update made by refundCallBack cannot also lead into the
            // WAIT_REFUND_CONFIRM branch further down.
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            //自动退款或管理后台退款成功时更新退号状态
            if (AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue().equals(appointStatus)) {
                refundCallBack(responseNotifyRestVo);
            }
            if (AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue().equals(appointStatus)) {
                refundCallBack(responseNotifyRestVo);
            }

            //插入账单信息
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());//自定义
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutRefundNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            // The service code joins appCode, organName and bizSysSeq with underscores. For
            // example, "A", "H" and "S" give "A_H_S".
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());//自定义
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);

            // For a patient-started cancellation waiting for refund confirmation, the record and
            // its pay order are updated here directly instead of through refundCallBack. Only this
            // branch may notify HIS and push a cancellation message.
            if (AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue().equals(appointStatus)) {
                //更新appointmentRecord
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());
                // The return amount is set from totalAmount, not refundMoney, so the appointment
                // record stores the full order amount.
                appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());
                appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
                appointmentRecordEntity.setRemark("退款成功");
                // The refund time is stored as text in the form "yyyy-MM-dd HH:mm:ss", for example
                // "2020-01-02 08:30:00".
                appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.getBySysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
                // updateByPrimaryKeySelective writes only the non-null fields, so the pay order's
                // other columns keep their stored values.
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
                appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
                appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
                appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
                appointmentPayorderEntity.setRefundRemrak("退款成功");
                appointmentPayorderEntity.setRemark("退号退款成功");
                log.info("退号回调更新appointmentPayOrder入参：------------appointmentPayorderEntity:{}",appointmentPayorderEntity);
                appointmentPayOrderMapper.updateByPrimaryKeySelective(appointmentPayorderEntity);
                // HIS is notified only when the pay order's refund channel equals the HIS_REFUND
                // code. The comparison is made on byte values.
                if (null != appointmentPayorderEntity && appointmentPayorderEntity.getRefundChannelCode().equals(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue())) {
                    appointRepeatCallBackHis(responseNotifyRestVo,  appointmentRecordEntity);
                }
                //消息推送
                taskExecutor.execute(() -> {
                    pushService.appointmentCancelMsgPush(appointmentRecordEntity);
                });
            }
            // The callback is marked done only after every step above has succeeded. An exception
            // anywhere earlier leaves it at status 1.
            updateCallbackStatus(responseNotifyRestVo.getRefundNo(), 2, "处理成功");
        }else{
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        }
    }

    /**
     * 预约退款回调his
     * @param responseRefundNotifyRestVo
     * @param appointmentRecordEntity
     * @return
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity){
        return false;
    }

    private boolean refundCallBackToHisForMedical(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, String orderNo, String admId) {
        return false;
    }

    /**
     * 门诊多次回调his处理
     * @param responseNotifyRestVo 回调入参数据
     * @param opBusinessOrderEntity 业务订单信息
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,OpBusinessOrderEntity opBusinessOrderEntity) {
        taskExecutor.execute(() -> {
            // 通知 his
            int i = 1;
            // 最大通知次数
            int max = 5;
            boolean flag;
            do {
                log.info("---------his发起退款，进行回调，通知his-------第{}次", i);
                flag = refundCallBackToHisForMedical(responseNotifyRestVo, opBusinessOrderEntity.getOutPatientId(), opBusinessOrderEntity.getAdmId());
                i++;
                if (flag) {
                    return;
                }
                if (i > max) {
                    break;
                }
                try {
                    Thread.sleep(5 * 60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            } while (!flag);
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        });

    }

    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, InpatientDepositDetailEntity inpatientDepositDetailEntity){
        taskExecutor.execute(() -> {
            // 通知 his
            int i = 1;
            // 最大通知次数
            int max = 5;
            boolean flag;
            do {
                log.info("---------his发起退款，进行回调，通知his-------第{}次", i);
                flag = refundCallBackToHisForMedical(responseNotifyRestVo, inpatientDepositDetailEntity.getOrderSeq(), "");
                i++;
                if (flag) {
                    return;
                }
                if (i > max) {
                    break;
                }
                try {
                    Thread.sleep(5 * 60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            } while (!flag);
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        });
    }

    /**
     * 预约回调his处理
     * @param responseNotifyRestVo 回调入参数据
     * @param appointmentRecordEntity 业务订单信息
     */
    private  void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,AppointmentRecordEntity appointmentRecordEntity) {
        // Asks refundCallBackToHis to notify HIS. When that returns false, a remark is saved on
        // the appointment record instead of retrying.
        boolean flag = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity);
        if (!flag) {
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }

    }

    /**
     * 预约退号回调
     * @param responseNotifyRestVo
     */
    private void refundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo){
        // Shared by appointRefundCallBack and dayRegistRefundCallBack. It reloads the appointment
        // by outTradeNo, so a missing record throws a NullPointerException on the next line.
        log.info("退款回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}",responseNotifyRestVo);
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        //更新appointmentRecord
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());
        appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());
        appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
        appointmentRecordEntity.setRemark("退款成功");
        appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        //更新业务订单的退款状态
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
        appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
        appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
        appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
        appointmentPayorderEntity.setRefundRemrak("退款成功");
        appointmentPayorderEntity.setRemark("退款成功");
        log.info("自动退款更新appointmentPayOrder入参：------------appointmentPayorderEntity:{}",appointmentPayorderEntity);
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
    }

    /**
     * 预约发起退号回调
     * @param responseNotifyRestVo
     */
    @Override
    public void dayRegistRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // Same-day registration refund. It uses the general system sequence (getBizSysSeq) rather
        // than the registration one, and it never consults the callback table. Each delivery that
        // passes the signature check therefore reruns refundCallBack and tries to insert another
        // bill row.
        log.info("退号回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}",responseNotifyRestVo);
        //校验回调的合法性--签名
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params,serviceMerchantConfigEntity.getApplyKey())){
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
            // The appointment is moved to ALREADY_REFUND_CONFIRM without checking its current
            // status first, which differs from appointRefundCallBack.
            refundCallBack(responseNotifyRestVo);
            //判断该订单是否走his退号
            AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(responseNotifyRestVo.getOutTradeNo());
            // 若该订单走his退号，需要回调his接口
            if (null != appointmentPayorderEntity && appointmentPayorderEntity.getRefundChannelCode().equals(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue())) {
                // The appointment record is loaded again here because refundCallBack keeps its own
                // copy to itself.
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(responseNotifyRestVo.getOutTradeNo());
                //调用his回调
                appointRepeatCallBackHis(responseNotifyRestVo, appointmentRecordEntity);
            }
            //插入账单信息
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            // The organisation id comes from configuration, not from the appointment record as it
            // does in appointRefundCallBack.
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());//自定义
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutRefundNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+ serviceMerchantConfigEntity.getBizSysSeq());//自定义
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
        }else{
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        }
    }

    /**
     * 验证回调是否已处理
     */
    private boolean isCallbackProcessed(ResponseRefundNotifyRestVo request) {
        // 1. 查询记录
        PaymentCallback callback = paymentCallbackMapper.selectById(request.getRefundNo());

        // 2. 首次回调，创建记录
        if (null == callback) {
            // A first delivery inserts a row with status 1 and returns false, so the caller
            // processes it. If a parallel delivery inserted the same key first, the
            // DuplicateKeyException makes this return true, and the caller stops even though the
            // other delivery may still be running.
            callback = buildCallbackEntity(request);
            try {
                paymentCallbackMapper.insert(callback);
                return false; // 首次回调，需要处理
            } catch (DuplicateKeyException e) {
                // 并发场景：另一个线程已插入
                return true;
            }
        }

        // 3. 已存在，检查状态
        return callback != null && isProcessedStatus(callback.getStatus());
    }

    /**
     * 是否为最终处理状态
     */
    private boolean isProcessedStatus(int status) {
        // Only status 2 counts as final. For example, a row left at 1 by an interrupted run, or
        // set to 3 by a failed run, returns false here and is processed again.
        return status == 2;
    }
    /**
     * The row is keyed by refundNo, and isCallbackProcessed and updateCallbackStatus look it up by
     * that same value. The whole notification is kept as JSON in callbackStr, and the status
     * starts at 1.
     */
    private PaymentCallback buildCallbackEntity(ResponseRefundNotifyRestVo request) {
        PaymentCallback callback = new PaymentCallback();
        callback.setCallbackId(request.getRefundNo());
        callback.setOrderId(request.getOutRefundNo());
        callback.setPaymentChannel(request.getPayChannel());
        callback.setAmount(request.getRefundMoney());
        callback.setStatus(1);
        callback.setCallbackStr(JSON.toJSONString(request));
        callback.setRemark("回调处理中");
        return callback;
    }
    /**
     * 更新处理状态
     */
    private void updateCallbackStatus(String callbackId, int status, String remark) {
        // Does nothing when no row exists for the id. dayRegistRefundCallBack and
        // caseCopyRefundCallBack never create a row here.
        PaymentCallback callback = paymentCallbackMapper.selectById(callbackId);
        if (null != callback) {
            callback.setStatus(status);
            callback.setRemark(remark);
            paymentCallbackMapper.updateById(callback);
        }
    }

    /**
     * 病案复印退款回调：验签后将订单置为已取消，并记录退款账单
     * @param responseNotifyRestVo
     */
    @Override
    public void caseCopyRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // Medical-record-copy refund. The order is found by its order number, and the merchant
        // configuration is looked up by that order's organisation together with the fixed sequence
        // "ZHJYBF". Checks run in order: order exists, configuration exists, signature valid. All
        // three happen before any write. No lock or callback row is used.
        log.info("病案复印退款回调入参：responseNotifyRestVo:{}", responseNotifyRestVo);
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        // The column name "orderNumber" is passed as a literal string to the MyBatis-Plus query
        // wrapper, so it must match the database column exactly.
        queryWrapper.eq("orderNumber", responseNotifyRestVo.getOutTradeNo());
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        if (null == medicalAppointmentInfoEntity) {
            throw new AppointmentException("病案复印订单不存在，退款回调失败");
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(medicalAppointmentInfoEntity.getOrganId(), "ZHJYBF");
        if (null == serviceMerchantConfigEntity) {
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        }
        if (!SignUtil.checkSign(SignUtil.getKeyAndValue(responseNotifyRestVo), serviceMerchantConfigEntity.getApplyKey())) {
            throw new AppointmentException("验签失败，退款回调信息可能被篡改");
        }
        // The status enum value is stored as a string, because the entity keeps orderStatus as
        // text.
        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.CANCELLED.getValue().toString());
        medicalAppointmentInfoEntity.setOrderRemarks("退费成功，费用将退回原支付账户");
        medicalAppointmentInfoEntity.setRemarks("退费成功，费用将退回原支付账户");
        // updateById writes the entity back by its id after the status and both remarks have been
        // changed in memory.
        medicalAppointmentInfoMapper.updateById(medicalAppointmentInfoEntity);
        //插入账单信息
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setOrganId(medicalAppointmentInfoEntity.getOrganId());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
        servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
        servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutRefundNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
    }

    /**
     * 回调医院退款（his发起的退款）：按发起退款时缓存的交易类型（订单号+"HisReturn"）分发到对应的退款回调
     * @param refundNotifyVo
     */
    @Override
    public void returnHisPayCallBack(ResponseRefundNotifyRestVo refundNotifyVo)
            throws AppointmentException, OutpatientPaymentException, InHospitalException {
        // The key is the outTradeNo with "HisReturn" appended. For example, order "123" is read
        // from "123HisReturn". If the key is missing, the value is null, which falls through to
        // the error branch.
        String transType = jedisCluster.get(refundNotifyVo.getOutTradeNo() + "HisReturn");
        log.info("his发起退款回调，交易类型:{}，入参:{}", transType, JSON.toJSONString(refundNotifyVo));
        // The literal is written first in each comparison, so a null transType cannot throw here.
        // "ZHJYJF" and "ZHJYZY" are the same codes the outpatient and inpatient handlers write as
        // their service codes.
        if ("ZHJYGH".equals(transType)) {
            appointRefundCallBack(refundNotifyVo);
        } else if ("ZHJYJF".equals(transType)) {
            outpatientRefundCallBack(refundNotifyVo);
        } else if ("ZHJYZY".equals(transType)) {
            inHospitalRefundCallBack(refundNotifyVo);
        } else {
            // Any unrecognised or missing type is logged and raised as an AppointmentException,
            // whichever business the refund actually belongs to.
            log.error("his发起退款回调，交易类型不正确:{}", transType);
            throw new AppointmentException("交易类型不正确，退款回调失败");
        }
    }
}

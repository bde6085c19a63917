/*
 * Processes signed refund notifications from the payment gateway for four kinds of business:
 * outpatient bills, inpatient deposits, appointments and same-day registrations. Each public
 * callback first loads the merchant config for its business-system sequence. It throws its own
 * business exception when no config exists or the signature check fails, and both checks come
 * before any database write. It then marks the local orders refunded and inserts a refund bill
 * row. When the refund was started by HIS, the result is reported back: outpatient and inpatient
 * refunds go through the HIS bill gateway on a background thread with up to five attempts.
 * Appointment refunds are reported synchronously through the front-end HTTP service, as a record
 * query followed by a cancel request.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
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
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.vo.RegRecord;
import com.tormeria.wisdommedical.pojo.vo.ReponseRegisterRecordVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCancelRegVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCardNoVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResultInfoVo;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.service.RefundCallBackService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class RefundCallBackServiceImpl implements RefundCallBackService {
    private final static Logger log = LoggerFactory.getLogger(RefundCallBackServiceImpl.class);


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
     * Supplies a fresh transaction id for every request sent to HIS, on both the front-end and the
     * gateway paths.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Gateway client that refundCallBackToHisForMedical uses to report outpatient and inpatient
     * refunds to HIS.
     */
    @Autowired
    private HisBillApi hisBillApi;

    @Autowired
    private PushService pushService;

    /**
     * Runs the HIS retry loops and the appointment-cancel push off the calling thread. A retry
     * loop sleeps five minutes between attempts, so it can hold one executor thread for about
     * twenty minutes.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private JedisCluster jedisCluster;

    /**
     * Source of the merchant code, the per-business system sequences and the organ code that the
     * callbacks read.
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

    /**
     * Same configuration type as propertiesConstant; in this class it is only read for the HIS
     * front-end base URL.
     */
    @Autowired
    private ProPropertiesConstant projProperties;


    /**
     * Outpatient refund: the gateway's outTradeNo is the outpatient id, and it keys both the
     * business order and the recharge payment order.
     */
    @Override
    public void outpatientRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException {
        log.info("缴费退款回调返回入参："+"responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);

        // The config is looked up by merchant code and the outpatient system sequence. Its apply
        // key verifies the signature, and its app code, sequence and merchant sequence fill the
        // bill.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());

        if (null != serviceMerchantConfigEntity) {
            // The notification is flattened into a key/value map and checked against the
            // configured key. On a mismatch the exception ends the callback before any order is
            // changed.
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }

            Date now = new Date();
            String outPatientId = responseNotifyRestVo.getOutTradeNo();
            // Expects both orders to exist for this id. Each one is saved by primary key with all
            // of its loaded columns written back.
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
            opBusinessOrderEntity.setUpdateTime(now);
            opBusinessOrderEntity.setRemark("门诊缴费，退款成功");
            //业务订单为已退款
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
            opRechargePaymentOrderEntity.setUpdateTime(now);
            opRechargePaymentOrderEntity.setRemark("门诊缴费，退款成功");
            //充值缴费订单为已退款
            opRechargePaymentOrderEntity.setPayStatus((byte) PayStatusEnum.HAS_PAY_OR_REFUND.getValue().intValue());
            opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

            // The refund bill copies the gateway's figures. outRefundNo takes our outTradeNo,
            // tradeStatus takes errCode, and both amounts are converted to double. serviceCode
            // joins app code, organ name and system sequence with underscores; for example, "A",
            // "B" and "C" give "A_B_C".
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

            //his发起的退款需回调his
            if (opRechargePaymentOrderEntity.getRefundType().equals(RefundChannelCodeEnum.HIS_REFUND.getValue())) {
                outPatientRepeatCallBackHis(responseNotifyRestVo, opBusinessOrderEntity);
            }
        } else {
            throw new OutpatientPaymentException("业务配置信息为空，退款回调失败");
        }
    }

    /**
     * Inpatient deposit refund: outTradeNo is the deposit detail's order sequence.
     */
    @Override
    public void inHospitalRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        log.info("住院充值退款回调返回入参："+"responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);

        // Uses the inpatient system sequence, so the signature key and the bill codes come from
        // the inpatient merchant config.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());

        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new InHospitalException("验签失败，支付回调信息可能被篡改");
            }

            Date now = new Date();
            String orderseq = responseNotifyRestVo.getOutTradeNo();
            // The deposit detail has to be loaded first, because its id is what locates the
            // matching inpatient pay order below.
            InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderseq);
            inpatientDepositDetailEntity.setUpdateTime(now);
            inpatientDepositDetailEntity.setRemark("住院预缴费，退款成功");
            inpatientDepositDetailEntity.setStatus((byte) InpatientDepositDetailStatusEnum.REFUND.getValue().intValue());
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);

            InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
            inpatientPayorderEntity.setUpdateTime(now);
            inpatientPayorderEntity.setRemark("住院预缴费，退款成功");
            inpatientPayorderEntity.setPayStatus((byte) PayStatusEnum.HAS_PAY_OR_REFUND.getValue().intValue());
            inpatientPayorderEntityMapper.updateByPrimaryKey(inpatientPayorderEntity);

            // Same refund bill layout as the outpatient flow, with the organ id taken from
            // configuration.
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
            //his发起的退款需回调his
            if (inpatientPayorderEntity.getRefundType().equals(RefundChannelCodeEnum.HIS_REFUND.getValue())) {
                inHospRepeatCallBackHis(responseNotifyRestVo, inpatientDepositDetailEntity);
            }
        } else {
            throw new InHospitalException("业务配置信息为空，退款回调失败");
        }

    }

    /**
     * Appointment refund: outTradeNo is the system appointment id, and what gets updated depends
     * on the appointment's current status.
     */
    @Override
    public void appointRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("退号回调返回入参："+"responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());

        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            // The status is read once, before any update. refundCallBack writes
            // ALREADY_REFUND_CONFIRM to the database, but the later checks still compare against
            // this original value.
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // Auto-refund and admin-refund appointments go through the shared refundCallBack
            // update only. These two paths send no HIS report and no push.
            if (AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue().equals(appointStatus)) {
                refundCallBack(responseNotifyRestVo);
            }
            if (AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue().equals(appointStatus)) {
                refundCallBack(responseNotifyRestVo);
            }

            // The bill is inserted for every status. Here the organ id is the appointment's
            // hospital code rather than the configured organ code.
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());

            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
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

            // A refund waiting for confirmation is updated directly here. Unlike refundCallBack,
            // returnTransationId takes outRefundNo instead of refundNo, and returnAccdate is the
            // server's current time rather than the gateway's refund time.
            if (AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue().equals(appointStatus)) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getOutRefundNo());
                appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());
                appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
                appointmentRecordEntity.setRemark("退款成功");
                appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

                // Unlike refundCallBack, this path loads the existing pay order and saves only its
                // non-null fields by primary key.
                AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.getBySysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
                appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
                appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
                appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
                appointmentPayorderEntity.setRefundRemrak("退款成功");
                appointmentPayorderEntity.setRemark("退号退款成功");

                log.info("退号回调更新appointmentPayOrder入参：" + "------------" + "appointmentPayorderEntity:{}", appointmentPayorderEntity);
                appointmentPayOrderMapper.updateByPrimaryKeySelective(appointmentPayorderEntity);

                //his发起的挂号退款需回调his
                if (null != appointmentPayorderEntity && appointmentPayorderEntity.getRefundChannelCode().equals(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue())) {
                    appointRepeatCallBackHis(responseNotifyRestVo, appointmentRecordEntity);
                }
                // The cancellation push runs on the executor with the updated record, off the
                // calling thread.
                taskExecutor.execute(() -> {
                    pushService.appointmentCancelMsgPush(appointmentRecordEntity);
                });
            }
        } else {
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        }
    }

    /**
     * Same-day registration refund. It uses the generic system sequence for the config and
     * signature key.
     */
    @Override
    public void dayRegistRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("退号回调返回入参："+"responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());

        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            // The record and pay order are marked refunded unconditionally, before the HIS check,
            // through the shared refundCallBack update.
            refundCallBack(responseNotifyRestVo);
            // The pay order is read again to check its refund channel. The record is reloaded only
            // for the HIS cancel calls, which run synchronously, so the bill insert waits until
            // both front-end requests finish.
            AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(responseNotifyRestVo.getOutTradeNo());
            if (null != appointmentPayorderEntity && appointmentPayorderEntity.getRefundChannelCode().equals(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue())) {
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(responseNotifyRestVo.getOutTradeNo());
                appointRepeatCallBackHis(responseNotifyRestVo, appointmentRecordEntity);
            }

            // Refund bill with the same layout as the outpatient flow, organ id from
            // configuration.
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

        } else {
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        }

    }

    /**
     * Reports an appointment refund to HIS in two front-end requests. The first queries the
     * registration record by card and flow number; the second cancels it using the first record's
     * clinic number. Returns true only when both replies parse and carry code "1". IO, execution
     * and interrupt failures are printed and leave the response null, which fastjson parses to
     * null, so that path returns false.
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // 通过前置机向院内退号：先查询挂号记录，再请求退号接口
        FrontRequest<RequestCardNoVo> frontRequest = buildPayRegistrationReq(appointmentRecordEntity);
        String response = null;
        try {
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "card/acquire/registered/record", JSON.toJSONString(frontRequest));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log.info("【检验检查支付后确认预约】请求his入参{}，返回结果{}", response, response);
        FrontResponse<ReponseRegisterRecordVo> frontResponse = JSON.parseObject(response, new TypeReference<FrontResponse<ReponseRegisterRecordVo>>() {
        });
        if (null != frontResponse && "1".equals(frontResponse.getCode())) {
            ReponseRegisterRecordVo reponseRegisterRecordVo = frontResponse.getBody();
            RegRecord regRecord = new RegRecord();

            // If the query returns no records, the newly constructed RegRecord is kept, and its
            // clinicNo is what the cancel request carries.
            if (null != reponseRegisterRecordVo && reponseRegisterRecordVo.getRegRecordList().size() > 0) {
                regRecord = reponseRegisterRecordVo.getRegRecordList().get(0);
            }
            //设置退号门诊号
            appointmentRecordEntity.setAdmId(regRecord.getClinicNo());
            FrontRequest<RequestCancelRegVo> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity, appointmentRecordEntity.getAppointmentId());
            String responseStr = null;
            try {
                responseStr = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "appoint/back/number", JSON.toJSONString(gatewayRequest));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            FrontResponse<ResultInfoVo> frontResponseStr = JSON.parseObject(responseStr, new TypeReference<FrontResponse<ResultInfoVo>>() {
            });
            // Only code "1" from the cancel endpoint counts as success; a null or unparsable reply
            // is a failure.
            if (null != frontResponseStr && "1".equals(frontResponseStr.getCode())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 构建退号入参
     *
     * @param appointmentRecordEntity
     * @return
     */
    private FrontRequest<RequestCancelRegVo> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity, String appointmentId) {
        FrontRequest<RequestCancelRegVo> frontRequest = new FrontRequest<RequestCancelRegVo>();
        RequestCancelRegVo requestCancelRegVo = new RequestCancelRegVo();
        // admId must already hold the clinic number from the record query, which
        // refundCallBackToHis sets just before calling this builder.
        requestCancelRegVo.setClinicNo(appointmentRecordEntity.getAdmId());
        requestCancelRegVo.setFlowNo(appointmentRecordEntity.getSysAppointmentId());
        requestCancelRegVo.setUserId("002005");
        frontRequest.setBody(requestCancelRegVo);
        // Each request carries a fresh snowflake id as its transaction id.
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * 构建查询挂号记录入参
     *
     * @param appointmentRecordEntity
     * @return
     */
    private FrontRequest<RequestCardNoVo> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity) {
        FrontRequest<RequestCardNoVo> frontRequest = new FrontRequest<RequestCardNoVo>();
        RequestCardNoVo requestCardNoVo = new RequestCardNoVo();
        // The card number field carries the patient card number and the system appointment id
        // joined by "|"; for example, card "C01" and id "9001" give "C01|9001".
        requestCardNoVo.setCardNo(appointmentRecordEntity.getPatientCardNo() + "|" + appointmentRecordEntity.getSysAppointmentId());
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        frontRequest.setBody(requestCardNoVo);
        return frontRequest;
    }

    /**
     * Reports a refund to HIS through the bill gateway. flowNo is the caller's order number, and
     * the refund number and amount come from the notification; the amount is sent as the
     * String.valueOf text of refundMoney. Success requires a non-null reply, isSuccess true,
     * non-null data and state "1".
     */
    private boolean refundCallBackToHisForMedical(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, String orderNo, String admId) {
        GatewayRequest<RefundCallBackReq> gatewayRequest = new GatewayRequest<RefundCallBackReq>();
        RefundCallBackReq refundCallBackReq = new RefundCallBackReq();
        refundCallBackReq.setFlowNo(orderNo);
        refundCallBackReq.setRefundTrandNo(responseRefundNotifyRestVo.getRefundNo());
        refundCallBackReq.setMoney(String.valueOf(responseRefundNotifyRestVo.getRefundMoney()));
        gatewayRequest.setBody(refundCallBackReq);
        // Channel and keyword are the same on every report; the organ code comes from
        // configuration.
        gatewayRequest.setChannel("LYT");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("refundResult");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("挂号退款回调请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<RefundCallBackRes> refundCallBack = hisBillApi.refundCallBack(gatewayRequest);
        log.info("挂号退款回调请求his出参：" + JSON.toJSONString(refundCallBack));
        if (refundCallBack != null && refundCallBack.isSuccess() && refundCallBack.getData() != null && "1".equals(refundCallBack.getData().getState())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 门诊失败重试
     *
     * @param responseNotifyRestVo
     * @param opBusinessOrderEntity 业务订单
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, OpBusinessOrderEntity opBusinessOrderEntity) {
        // i counts attempts from 1 and is incremented after each call. On success the task returns
        // without touching the order. Once i exceeds 5 the loop stops, so there are at most five
        // calls with four sleeps of 300000 ms (five minutes) between them. For example, if the
        // fifth call fails, i becomes 6, the loop breaks and the remark is written.
        taskExecutor.execute(() -> {
            //回调his 失败重试，最多5次
            int i = 1;
            int retyrCount = 5;

            while (true) {
                log.info("---------his发起退款，进行回调，通知his-------第{}次", i);
                // The outpatient id is reported as the flow number.
                boolean flag = refundCallBackToHisForMedical(responseNotifyRestVo, opBusinessOrderEntity.getOutPatientId(), opBusinessOrderEntity.getAdmId());
                i++;
                if (flag) {
                    return;
                }
                if (i > retyrCount) {
                    break;
                }
                try {
                    Thread.sleep(300000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //his回调失败
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        });
    }

    /**
     * 住院失败重试
     *
     * @param responseNotifyRestVo
     * @param inpatientDepositDetailEntity 业务订单
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, InpatientDepositDetailEntity inpatientDepositDetailEntity) {

        // Same loop as the outpatient retry: at most five attempts, five minutes apart. It reports
        // the deposit order sequence and passes an empty admId.
        taskExecutor.execute(() -> {
            //回调his 失败重试，最多5次
            int i = 1;
            int retyrCount = 5;

            while (true) {
                log.info("---------his发起退款，进行回调，通知his-------第{}次", i);
                boolean flag = refundCallBackToHisForMedical(responseNotifyRestVo, inpatientDepositDetailEntity.getOrderSeq(), "");
                i++;
                if (flag) {
                    return;
                }
                if (i > retyrCount) {
                    break;
                }
                try {
                    Thread.sleep(300000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //his回调失败
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        });
    }


    /**
     * 挂号退款回调his，失败时记录备注
     *
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity 预约记录
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {

        // A single attempt with no retry. On failure only the remark is added, and only non-null
        // fields are saved.
        boolean flag = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity);
        if (!flag) {
            //his回调失败
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }

    /**
     * 退款回调处理：更新预约记录和支付订单的退款状态
     *
     * @param responseNotifyRestVo
     */
    private void refundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) {
        log.info("退款回调返回入参："+"responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);

        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();

        // Loads the appointment by system appointment id and marks it ALREADY_REFUND_CONFIRM.
        // returnTransationId takes the refund number, and returnAccdate is formatted from the
        // gateway's refund time.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());
        appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());
        appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
        appointmentRecordEntity.setRemark("退款成功");
        appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));

        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // The pay order is not loaded. A new entity carrying only the system appointment id and
        // the refund fields is passed to an update keyed by that id.
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
        appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
        appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
        appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
        appointmentPayorderEntity.setRefundRemrak("退款成功");
        appointmentPayorderEntity.setRemark("退款成功");

        log.info("自动退款更新appointmentPayOrder入参：" + "------------" + "appointmentPayorderEntity:{}", appointmentPayorderEntity);
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
    }
}

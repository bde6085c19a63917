/*
 * Refunds paid appointment orders, outpatient orders and inpatient deposits by sending signed
 * refund requests to a payment platform, then moving the local orders into a refund state.
 * refundforHis, outpatientRefundForHis and inHospitalRefundForHis each load the order and its pay
 * order, require the paid status, check the requested fee against the paid amount and the pay
 * channel against the stored one, then pick a merchant configuration by business system sequence.
 * Each platform request is a RequestRefundOrderVoReq signed with that configuration's apply key
 * and posted by refund(), which returns null on any exception. Order and pay-order rows change
 * only after a successful reply.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.UUIDUtils;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.InpatientDepositDetailStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.AppointmentRefundException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutreachException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.PaymentHistoryMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.YB.WeChatMedicareRefundRequest;
import com.tormeria.wisdommedical.pojo.icbc.IcbcRequestRefundOrderVo;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentRefundResponse;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRefundReq;
import com.tormeria.wisdommedical.pojo.vo.RefundRequest;
import com.tormeria.wisdommedical.pojo.vo.RefundResponse;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.outreach.GetRefundRecordRes;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReq;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.HisRefundICBCReqVo;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.RefundService;
import com.tormeria.wisdommedical.service.yb.WxMedicalPayService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * Spring service whose instance fields are all injected beans and whose static fields are
 * constants, so calls share no per-request state. Platform-bound entry points follow the same
 * sequence: load orders, validate, read merchant config, build and sign a RequestRefundOrderVoReq,
 * call refund(), and then update rows.
 */
@Service
public class RefundServiceImpl implements RefundService {

    private static final Logger log = LoggerFactory.getLogger(RefundServiceImpl.class);

    /**
     * Refund channel code written to the appointment pay order when the refund comes through
     * refundforHis; the private appointmentRefund writes whatever code its caller passes instead.
     */
    private static final int    HIS = 1;
    
    /**
     * Supplies the merchant code, the business system sequences that select a merchant
     * configuration (getBizSysSeq, getBizSysSeqJF, getBizSysSeqZY, getBizSysSeqGH), the platform
     * refund URL and the three refund notify URLs used below.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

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
    private JedisCluster jedisCluster;

    /**
     * Queried by merchant code plus a business system sequence; the returned row's merchant
     * sequence becomes the request's apply code and its apply key signs the request.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Used only by withdrawNumber, which inserts one row per call before refunding and then stores
     * the platform reply on that row.
     */
    @Autowired
    private BusinessResultMapper businessResultMapper;

    /**
     * Source of fresh out trade numbers for withdrawNumber and both inpatient request builders, so
     * each of those requests gets a new number.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    /**
     * Performs the medicare refund branch of outPatientRefund and returns the raw reply text,
     * which is parsed here.
     */
    @Autowired
    private WxMedicalPayService weChatPayService;

    @Autowired
    private PaymentHistoryMapper paymentHistoryMapper;

    /**
     * outPatientRefund is not involved; only icbcHisRefund reads these rows, and it uses the first
     * one returned.
     */
    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;

    @Autowired
    private IcbcPaySerivce icbcPaySerivce;

    /**
     * Shared messages: most are returned to callers, while BASERESPONSE_NULL, ERROR_INFO,
     * REFUND_AMOUNT_NULL and PAY_CHANNL_NULL are written to the log, ERROR_INFO taking the
     * platform message as its placeholder.
     */
    private static final String REFUND_FAIL="退款失败，退款请求body为空！";
    private static final String REFUND_ORDER_ERROR="退款失败，查询订单信息为空！";
    private static final String NO_REFUND="当前状态不能退款！";
    private static final String BASERESPONSE_NULL="refundforHis->发起退款失败，返回参数baseResponse为空";
    private static final String NETWORK_EXCEPTION="网络异常，发起退款失败！";
    private static final String ERROR_INFO="refundforHis->发起退款失败，错误信息为：{}";
    private static final String REQ_ERROR_FAIL="发起退款失败";
    private static final String HIS_ERROR_FAIL="his方发起退款申请";
    private static final String REFUND_AMOUNT_NULL="RefundServiceImpl.checkParams->退费金额为空";
    private static final String REFUND_AMOUNTS="退款失败，退费金额为空！";
    private static final String REFUND_AMOUNTS_FAIL="退款失败，退费金额大于缴费金额！";
    private static final String PAY_CHANNL_NULL="RefundServiceImpl.checkParams->支付渠道为空";
    private static final String PAY_CHANNL="退款失败，支付渠道为空！";
    private static final String PAY_CHANNL_MISMATCH="退款失败，支付渠道不匹配！";
    private static final String NOT_CONFIG="业务配置信息为空，退款失败";

    /**
     * Entry point taking a receptId: resolves the appointment record and its pay order, delegates
     * to the private appointmentRefund, and wraps the result with buildRefundResponse. Lookup and
     * precondition failures are thrown as AppointmentRefundException instead of being returned.
     */
    @Override
    public RefundResponse<String> appointmentRefund(RefundRequest<AppointmentRefundReq> refundRequest, int refundChannelCode) throws AppointmentRefundException {
        AppointmentRefundReq body = refundRequest.getBody();
        if (null == body) {
            log.error("RefundServiceImpl.checkParams->退款请求参数为空");
            throw new AppointmentRefundException(REFUND_FAIL);
        }
        // The record is found by receptId here, while refundforHis finds it by the system
        // appointment id.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectByReceptId(body.getReceptId());
        if (null == appointmentRecordEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receptId为:{}", body.getReceptId());
            throw new AppointmentRefundException(REFUND_ORDER_ERROR);
        }
        // This lookup only proves a pay order exists; the private appointmentRefund reads the pay
        // order again and uses that copy for the deal sequence.
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.getBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        if (null == appointmentPayorderEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receptId为:{}", body.getReceptId());
            throw new AppointmentRefundException(REFUND_ORDER_ERROR);
        }
        // The pay channel comes from the request body and is sent as given; unlike refundforHis,
        // no comparison with the stored channel happens on this path.
        BaseResponse<String> baseResponse = appointmentRefund(body.getPayChannel(), appointmentPayorderEntity, appointmentRecordEntity, refundChannelCode);
        //组装返回参数
        return buildRefundResponse(refundRequest,baseResponse);
    }

    /**
     * 挂号退款
     * @param refundReqVO
     * @return
     * @throws
     */
    @Override
    public OutreachResponse<String> refundforHis(OutreachRequest<RefundReqVO> refundReqVO) throws OutreachException {
        // Steps run in order and each failure before the platform call throws OutreachException,
        // so nothing is written; after the call, failures are returned as error responses, again
        // without writes.
        RefundReqVO body = refundReqVO.getBody();
        //1. 参数是否为空
        if (null == body) {
            log.error("refundforHis->退款请求参数为空");
            throw new OutreachException(REFUND_FAIL);
        }
        //2. 查询订单是否存在
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(body.getOrderNo());
        // Orders are matched by the body's order number treated as a system appointment id.
        if (null == appointmentRecordEntity) {
            log.error("refundforHis->查询订单信息失败，查询订单号为:{}", body.getOrderNo());
            throw new OutreachException(REFUND_ORDER_ERROR);
        }
        log.info("查询到挂号记录："+ JSON.toJSONString(appointmentRecordEntity));
        //3. 挂号记录是不是已经付款了
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            // Only records in the PAY status may be refunded; a record already awaiting refund
            // confirmation is rejected here, which stops a second refund for the same appointment.
            throw new OutreachException(NO_REFUND);
        }
        //4. 判断是否已过就诊当天
        try {
            // The admission date string gets " 23:59:59" appended, so a refund is allowed until
            // the last second of the visit day and rejected from the next day on; the string must
            // parse as a full date-time or the catch below applies.
            boolean overdueRefundDate = new Date().after(DateUtils.stringToFullDate(appointmentRecordEntity.getAdmDate() + " 23:59:59"));
            if (overdueRefundDate){
                throw new OutreachException("您已经超过了退款时间限制，当前时间不能退款！");
            }
        }catch (OutreachException e){
            // Rethrown as is so that the overdue message is not replaced by the date-format
            // message in the generic catch below.
            throw e;
        }catch (Exception e){
            // Any failure parsing the admission date, including a null date producing "null
            // 23:59:59", ends here with the date-type message.
            throw new OutreachException("就诊日期类型错误，退款失败！");
        }
        //5. 查询账单支付记录
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        log.info("查询到挂号支付订单记录："+ JSON.toJSONString(appointmentPayorderEntity));
        // The pay order is read by sysAppointmentId and supplies the deal sequence and the paid
        // amount used in validation.
        if (null == appointmentPayorderEntity) {
            log.error("refundforHis->查询账单信息失败，查询订单号为:{}", appointmentRecordEntity.getSysAppointmentId());
            throw new OutreachException("退款失败，查询账单信息为空！");
        }
        // The deal sequence identifies the original payment to the platform; without it no refund
        // request can reference the payment.
        if (StringUtils.isEmpty(appointmentPayorderEntity.getDealSeq())) {
            throw new  OutreachException("DealSeq为空！退款失败");
        }
        //6.退款请求参数校验(费用，支付渠道)
        checkRefundReqParams(body, appointmentPayorderEntity, appointmentRecordEntity);

        //7.调用退款接口
        //查询服务商配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        // Appointment refunds use the base business system sequence; the other flows use the JF,
        // ZY or GH variants.
        if (null == serviceMerchantConfigEntity){
            throw new OutreachException(NOT_CONFIG);
        }
        //构建退款的请求体
        RequestRefundOrderVoReq requestRefundOrderVoReq = buildRefundReq(appointmentRecordEntity, appointmentPayorderEntity, serviceMerchantConfigEntity, new BigDecimal(body.getRefundFee()));

        //调用退款方法
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        // Null means refund() caught an exception such as a network failure or an unparseable
        // reply.
        if (Objects.isNull(baseResponse)) {
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }
        // This path judges success with isSuccess, while the outpatient and inpatient paths
        // compare the code with "1".
        if (!baseResponse.isSuccess()) {
            log.error(ERROR_INFO, baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }
        //8.退款成功，更改对应表中数据（挂号状态、账单状态等）
        //更新挂号记录表
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        // The cancel time is stamped when the refund is requested, not when the platform later
        // confirms it.
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setRemark(HIS_ERROR_FAIL);
        // Selective update, so only the fields set on the loaded record are written.
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        //更新账单表
        appointmentPayorderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // The pay order moves to the awaiting-confirmation refund status; the record moved to
        // WAIT_REFUND_CONFIRM just above, and the two stay paired.
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) HIS);
        appointmentPayorderEntity.setRefundRemrak(HIS_ERROR_FAIL);
        // The update is keyed by sysAppointmentId, which is why that field is set on the pay order
        // just before.
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        // Returns the requested fee string as given by the caller, which may differ from the paid
        // amount for a partial refund.
        return OutreachResponse.success(body.getRefundFee());
    }

    /**
     * 门诊退款发药异常退款
     *
     * @param refundReqVO
     * @return
     * @throws OutreachException
     */
    @Override
    public OutreachResponse<String> outpatientRefundForHis(OutreachRequest<RefundReqVO> refundReqVO) throws OutreachException {
        // Outpatient counterpart of refundforHis: same order of lookups, validation, merchant
        // lookup and platform call, but the business order supplies status and total while the
        // recharge payment order supplies paid amount, channel and deal sequence. There is no
        // visit-date limit on this path.
        RefundReqVO body = refundReqVO.getBody();
        //1. 参数是否为空
        if (null == body) {
            log.error("outpatientRefundForHis->退款请求参数为空");
            throw new OutreachException(REFUND_FAIL);
        }

        //2. 查询订单是否存在
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(body.getOrderNo());
        // The business order is found by treating the body's order number as an outpatient id.
        if (null == opBusinessOrderEntity) {
            log.error("outpatientRefundForHis->查询订单信息失败，查询receptId为:{}", body.getOrderNo());
            throw new OutreachException(REFUND_ORDER_ERROR);
        }

        //3. 在诊疗订单的状态是不是已支付
        if (!opBusinessOrderEntity.getStatus().equals(BusinessOrderStatusEnum.PAID.getValue())) {
            // Only orders in the PAID business status are refundable.
            throw new OutreachException(NO_REFUND);
        }

        //4. 查询账单支付记录
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(opBusinessOrderEntity.getOutPatientId());
        // The recharge payment order shares the outpatient id with the business order.
        if (null == opRechargePaymentOrderEntity) {
            log.error("RoutpatientRefundForHis->查询订单信息失败，查询receptId为:{}", body.getOrderNo());
            throw new OutreachException(REFUND_ORDER_ERROR);
        }

        //5.退款请求参数校验(费用，支付渠道)
        checkOutPatientRefundReqParams(body, opBusinessOrderEntity, opRechargePaymentOrderEntity);

        //6.调用退款接口
        //查询服务商配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        // Outpatient refunds pick the merchant configuration with the JF business system sequence.
        if (null == serviceMerchantConfigEntity){
            throw new OutreachException(NOT_CONFIG);
        }
        //调用退款接口
        BaseResponse<String> baseResponse = outpatientPaymentRefund(opBusinessOrderEntity, opRechargePaymentOrderEntity, serviceMerchantConfigEntity, new BigDecimal(body.getRefundFee()));
        if (null == baseResponse) {
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }
        // Success here means the reply code string equals "1"; any other code is logged with the
        // platform message and reported as a generic failure.
        if (!baseResponse.getCode().equals("1")) {
            log.error(ERROR_INFO, baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }

        //7.退款成功，更改对应表中数据（挂号状态、账单状态等）
        opRechargePaymentOrderEntity.setRemark("his调用退款订单，发起退款");
        // The recharge order is flipped to a refund order with the wait status, which marks it as
        // a refund awaiting the platform's notify callback.
        opRechargePaymentOrderEntity.setOrderType((byte)OrderTypeEnum.REFUND_ORDER.getValue().intValue());
        opRechargePaymentOrderEntity.setPayStatus((byte) PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        // Records that the refund came from the HIS channel.
        opRechargePaymentOrderEntity.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());

        // Written through updateByPrimaryKey rather than a selective update, unlike the other
        // flows in this class.
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

        return OutreachResponse.success(body.getRefundFee());
    }

    /**
     * 住院异常退款
     *
     * @param refundReqVO
     * @return
     * @throws OutreachException
     */
    @Override
    public OutreachResponse<String> inHospitalRefundForHis(OutreachRequest<RefundReqVO> refundReqVO) throws OutreachException {
        // Inpatient counterpart of refundforHis: the deposit detail gives the status and the
        // total, the inpatient pay order gives paid amount, channel and deal sequence, and a
        // successful reply turns that pay order into a pending refund order.
        RefundReqVO body = refundReqVO.getBody();
        //1. 参数是否为空
        if (null == body) {
            log.error("outpatientRefundForHis->退款请求参数为空");
            throw new OutreachException(REFUND_FAIL);
        }
        //2.查询订单信息
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(body.getOrderNo());
        // The body's order number is matched against the deposit detail's order sequence.
        if (null == inpatientDepositDetailEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receiptId为:{}", body.getOrderNo());
            throw new OutreachException("退款失败，查询住院充值明细信息为空！");
        }
        // Compared by intValue so that the boxed status and enum value are matched numerically
        // rather than by reference.
        if (inpatientDepositDetailEntity.getStatus().intValue() != InpatientDepositDetailStatusEnum.PAID.getValue().intValue()){
            throw new OutreachException(NO_REFUND);
        }
        // The inpatient pay order is linked to its deposit detail through the deposit id.
        InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
        if (null == inpatientPayorderEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receiptId为:{}", body.getOrderNo());
            throw new OutreachException("退款失败，查询住院支付订单信息为空！");
        }

        //3.退款信息校验
        checkInHospitalRefundRequestParams(body,inpatientDepositDetailEntity,inpatientPayorderEntity);
        //4.构建住院退款请求对象
        //查询服务商配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
        // Inpatient refunds use the ZY business system sequence, as does inHospitalRefund.
        if (null == serviceMerchantConfigEntity){
            throw new OutreachException(NOT_CONFIG);
        }

        //调用退款接口
        BaseResponse<String> baseResponse = inHospitalPaymentRefund(inpatientDepositDetailEntity, inpatientPayorderEntity, serviceMerchantConfigEntity, new BigDecimal(body.getRefundFee()));
        if (null == baseResponse) {
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }
        // Same success test as the outpatient flow: the code string must equal "1".
        if (!baseResponse.getCode().equals("1")) {
            log.error(ERROR_INFO, baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }

        //7.退款成功，更改对应表中数据（挂号状态、账单状态等）
        inpatientPayorderEntity.setRemark("his调用退款订单，待退款");
        // The pay order becomes a refund order in the wait status, mirroring the outpatient flow.
        inpatientPayorderEntity.setOrderType((byte)OrderTypeEnum.REFUND_ORDER.getValue().intValue());
        inpatientPayorderEntity.setPayStatus((byte) PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        inpatientPayorderEntity.setUpdateTime(new Date());
        inpatientPayorderEntity.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());

        // Selective update, so fields left null on the entity are not written.
        inpatientPayorderEntityMapper.updateByPrimaryKeySelective(inpatientPayorderEntity);

        return OutreachResponse.success(body.getRefundFee());
    }

    /**
     * Platform-side refund of an appointment by order sequence. Unlike refundforHis, lookup and
     * validation failures are mostly returned as error responses, and only a missing record or
     * deal sequence throws. It inserts a business result row before calling the platform and
     * stores the reply on it afterwards, whether the call succeeded or not.
     */
    @Override
    public BaseResponse<String> withdrawNumber(RefundReq withdrawNumberVoReq) throws AppointmentException {
        //查询  0根据his的sysAppointmentId获取到对应的AppointmentPayorderEntity
        AppointmentPayorderEntity appointmentPayorder = appointmentPayOrderMapper.selectByOrderSeq(withdrawNumberVoReq.getSysAppointmentId());
        // The request field named sysAppointmentId is matched against the pay order's order
        // sequence, not against an appointment id.
        if(Objects.isNull(appointmentPayorder)) return BaseResponse.error("交易流水号有误,请核实后再退");

        //根据AppointmentPayorderEntity中的sysAppointmentId获取到所对应的AppointmentRecordEntity
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentPayorder.getSysAppointmentId());
        // A record with a null status is treated like a missing record, so the status comparison
        // below cannot dereference null.
        if( appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null){
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        //挂号记录必须为已支付状态
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            // Returned rather than thrown, so the caller gets an error response for any non-PAY
            // record.
            return BaseResponse.error(NO_REFUND);
        }
        //退费金额校验(退款金额不能大于缴费金额)
        if (Objects.isNull(withdrawNumberVoReq.getRefundMoney())) {
            log.error(REFUND_AMOUNT_NULL);
            return BaseResponse.error(REFUND_AMOUNTS);
        }
        // Parsed once here and reused for both the amount check and the request, so the platform
        // receives exactly the validated value.
        BigDecimal refundMoney;
        try {
            refundMoney = new BigDecimal(withdrawNumberVoReq.getRefundMoney());
        } catch (NumberFormatException e) {
            log.error("RefundServiceImpl.withdrawNumber->退费金额格式不合法!,退费金额参数为：{}", withdrawNumberVoReq.getRefundMoney());
            return BaseResponse.error("退款失败，退费金额格式不合法！");
        }
        // The refund may equal but not exceed the paid amount: paid 30.00 with refund "30"
        // compares as 0 and passes, since compareTo ignores scale; refund "30.01" compares below
        // zero and is rejected.
        if (new BigDecimal(appointmentRecordEntity.getPayAmount()).compareTo(refundMoney) < 0) {
            log.error("RefundServiceImpl.withdrawNumber->退费金额大于缴费金额,退费金额参数为：{}", refundMoney.toString());
            return BaseResponse.error(REFUND_AMOUNTS_FAIL);
        }
        //查询到对应的商户配置参数
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        // Uses the GH business system sequence to pick the merchant configuration.
        if (null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，退款失败");
        }
        //1.0 新增his工单记录
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        // Business type comes from the REFUND_WRITE enum value, converted to a Byte through its
        // string form.
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest("his调用原路退费");
        // The row is written before the platform call, so an attempt is recorded even if the call
        // fails.
        businessResultMapper.insertSelective(businessResultEntity);
        //2.0 退号处理
        String cancleRecord = "取消预约 退号 withdrawNumber";
        businessResultEntity.setErrorCode("");
        businessResultEntity.setErrorMsg("");
        businessResultEntity.setHisResponse("");
        businessResultEntity.setTransationId("");
        businessResultEntity.setStatus(new Byte("0"));
        // Later updates key on this id, so it is captured from the record before any field
        // changes.
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        // Reloads the pay order by appointment id to obtain the deal sequence for the platform
        // request.
        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);

        //1.1 退款
        if(payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())){
            // Both null and empty deal sequences stop the refund with an exception rather than an
            // error response.
            throw new AppointmentException("DealSeq为空！");
        }

        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        // The pay channel is taken from the appointment record, not from the request.
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // A new snowflake id is used as the out trade number, so repeated calls for the same
        // appointment send different numbers.
        requestRefundOrderVoReq.setOutTradeNo(String.valueOf(snowflakeIdWorker.nextId()));  //商户订单号
        //设置交易流水号  由之前的AppointmentPayorderEntity获取
        requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
        //设置总金额
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        //设置退款金额
        requestRefundOrderVoReq.setRefundAmount(refundMoney);
        //设置一个随机数
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        //设置商户配置号码
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        //设置商户配置回调地址
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());

        // The key-value map is taken before setSign, so the sign field is still unset when the
        // signature is computed.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        //通过sign 工具 生成一个签名
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

        requestRefundOrderVoReq.setSign(sign);
        log.info("refund method--------> begain");
        //调用退款方法
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
        // A fresh entity carrying only the id and the platform reply, so the selective update
        // changes nothing else on the row.
        BusinessResultEntity businessResult = new BusinessResultEntity();
        // Targets the row inserted above by its id, so that insert has to leave the generated id
        // on businessResultEntity.
        businessResult.setId(businessResultEntity.getId());
        businessResult.setPlatformResponse(JSON.toJSONString(baseResponse));
        // Runs before the null check, so a failed call still stores the serialized reply on the
        // business result row.
        businessResultMapper.updateByPrimaryKeySelective(businessResult);
        if (Objects.isNull(baseResponse)) {
            log.error(BASERESPONSE_NULL);
            return BaseResponse.error(NETWORK_EXCEPTION);
        }
        if (!baseResponse.isSuccess()) {
            log.error(ERROR_INFO, baseResponse.getMsg());
            return BaseResponse.error(REQ_ERROR_FAIL);
        }
        //更新支付订单退款状态
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        // A fresh pay-order entity keyed by sysAppointmentId carries only the refund fields into
        // the update.
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        // Marks the refund as started by this system rather than by the HIS.
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        // The first of two writes to the same pay order: this one passes the awaiting-confirmation
        // status and the refund channel.
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        //更新挂号记录表
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        // The record moves to WAIT_REFUND_CONFIRM with the current time as cancel time.
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        //更新交易信息
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
        // The refund time is stamped when the platform accepts the request.
        appointmentPayorderEntity.setRefundTime(new Date());
        // Second write to the same pay order, this time passing the refund-and-confirmation status
        // together with the refund time.
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

        //返回结果
        return baseResponse;
    }

    /**
     * Refunds an outpatient payment by order sequence, choosing the route from the PaymentHistory
     * type: type 3 goes through OutpatientPaymentService and any other type goes through the
     * WeChat medicare refund. The payment history row gets a log entry and a new pay status only
     * when the chosen route reports success.
     */
    @Override
    public BaseResponse<String> outPatientRefund(RefundReq withdrawNumberVoReq) {
        //查询  0根据his的sysAppointmentId获取到对应的AppointmentPayorderEntity
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOrderSeq(withdrawNumberVoReq.getSysAppointmentId());
        // As in withdrawNumber, the request's sysAppointmentId is matched against the order
        // sequence.
        if(Objects.isNull(opRechargePaymentOrderEntity)) {
            return BaseResponse.error("交易流水号有误,请核实后再退");
        }
        //查询出来支付信息
        PaymentHistory paymentHistory = paymentHistoryMapper.selectByOuttradeno(opRechargePaymentOrderEntity.getOutPatientId());
        // The payment history is keyed by out trade number, which for these orders equals the
        // outpatient id.
        log.info("---->>查询的订单支付信息{}",JSON.toJSONString(paymentHistory));
        if(paymentHistory==null){
            return BaseResponse.error("---->>订单不存在");
        }
        log.info("---->>开始微信退款");
        //按支付类型选择退款方式
        if(paymentHistory.getType() == 3){
            //普通退款
            BaseResponse<String> stringBaseResponse = outpatientPaymentService.outPatientRefundNew(opRechargePaymentOrderEntity.getOutPatientId(),withdrawNumberVoReq.getRefundMoney());
            // The service response is returned unchanged below; the history row is updated only
            // when isSuccess is true.
            if(stringBaseResponse.isSuccess()){
                // An empty or null log becomes "", so the appended entry never starts with "null".
                String expContent = org.springframework.util.StringUtils.isEmpty(paymentHistory.getExpcontent())?"":paymentHistory.getExpcontent();
                // Appends one entry per refund: the current time, a label, the amount and the ";|"
                // separator, for example "<now>HIS调用普通退款:5.00;|".
                paymentHistory.setExpcontent(expContent+ DateUtil.date()+"HIS调用普通退款:"+withdrawNumberVoReq.getRefundMoney()+";|");//扩展信息
                paymentHistory.setUpdateTime(DateUtil.date());
                // The pay status is set to 2 after a successful refund on either route.
                paymentHistory.setPaystatus((byte)2); //支付状态
                paymentHistoryMapper.updateByPrimaryKeySelective(paymentHistory);
            }
            // Returned whether or not it succeeded, so the caller sees the service's own failure
            // message.
            return stringBaseResponse;
        }else {
            //微信医保退款
            WeChatMedicareRefundRequest weChatMedicareRefundRequest = new WeChatMedicareRefundRequest();
            // The medicare refund references the original payment through its platform pay order
            // id.
            weChatMedicareRefundRequest.setPayOrdId(paymentHistory.getPayordid());
            weChatMedicareRefundRequest.setRefundAmount(withdrawNumberVoReq.getRefundMoney());
            weChatMedicareRefundRequest.setRefundReason("主动退款");
            // The merchant id is taken from the payment history's ectoken field.
            weChatMedicareRefundRequest.setMchId(paymentHistory.getEctoken());
            weChatMedicareRefundRequest.setNonceStr(UUIDUtils.getUUID());
            // The same out trade number fills all four hospital-side identifiers, so a refund for
            // an order always sends identical values.
            weChatMedicareRefundRequest.setHospOutTradeNo(paymentHistory.getOuttradeno());
            weChatMedicareRefundRequest.setHospOutRefundNo(paymentHistory.getOuttradeno());
            weChatMedicareRefundRequest.setCancelSerialNo(paymentHistory.getOuttradeno());
            weChatMedicareRefundRequest.setCancelBillNo(paymentHistory.getOuttradeno());
            // Returns the raw reply text; it is parsed here rather than by the service.
            String refund = weChatPayService.medicareRefund(weChatMedicareRefundRequest);
            // TypeReference keeps the generic body type, so getBody() yields a
            // TencentRefundResponse instead of a generic JSON object.
            ResultResponse<TencentRefundResponse> response =JSON.parseObject(
                    refund,
                    new TypeReference<ResultResponse<TencentRefundResponse>>() {
                    });
            log.info("---->>微信退款结束，返回{}", JSON.toJSONString(response));
            // Success needs both the wrapper code "1" and a result code of "SUCCESS" in the body.
            if("1".equals(response.getCode()) && "SUCCESS".equals(response.getBody().getResult_code())){
                // The insurance refund has already appended its entry to the stored log; keep it.
                paymentHistory.setExpcontent(paymentHistoryMapper.selectByOuttradeno(paymentHistory.getOuttradeno()).getExpcontent());
                // The stored log has just been read back from the database, so the new entry is
                // appended after whatever the stored row already holds rather than the copy loaded
                // earlier.
                String expContent = org.springframework.util.StringUtils.isEmpty(paymentHistory.getExpcontent())?"":paymentHistory.getExpcontent();
                paymentHistory.setExpcontent(expContent+ DateUtil.date()+"HIS调用医保退款:"+withdrawNumberVoReq.getRefundMoney()+";|");//扩展信息
                paymentHistory.setUpdateTime(DateUtil.date());
                paymentHistory.setPaystatus((byte)2); //支付状态
                paymentHistoryMapper.updateByPrimaryKeySelective(paymentHistory);
                // On success the raw reply text from the medicare service is returned as the
                // payload.
                return BaseResponse.success(refund);
            }else {
                // Uses the body's return message when a body exists and falls back to the raw
                // reply text when it is null.
                return BaseResponse.error("退款失败:"+(null == response.getBody() ? refund : response.getBody().getReturn_msg()));
            }
        }
    }

    /**
     * Platform-side inpatient refund for a pay order the caller has already loaded: looks up its
     * deposit detail, sends the request through inHospitalPaymentRefundNew and, on success, turns
     * the pay order into a pending refund order. No status, amount or channel checks are made
     * here.
     */
    @Override
    public BaseResponse<String> inHospitalRefund(RefundReq withdrawNumberVoReq, InpatientPayorderEntity inpatientPayorderEntity) throws InHospitalException {
        //查询住院充值明细
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByPrimaryKey(inpatientPayorderEntity.getInpatientDepositId());
        // A missing deposit detail is returned as an error response.
        if (null == inpatientDepositDetailEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receiptId为:{}", withdrawNumberVoReq.getSysAppointmentId());
            return BaseResponse.error("退款失败，查询住院充值明细信息为空");
        }
        //查询到对应的商户配置参数
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
        // A missing configuration throws InHospitalException, unlike the missing deposit above,
        // which returns an error.
        if (null == serviceMerchantConfigEntity){
            throw new InHospitalException("业务配置信息为空，退费失败^n^");
        }
        //调用退款接口
        BaseResponse<String> baseResponse = inHospitalPaymentRefundNew(inpatientDepositDetailEntity, inpatientPayorderEntity, serviceMerchantConfigEntity,withdrawNumberVoReq);
        // Null reply means refund() caught an exception, reported to the caller as a network
        // error.
        if (null == baseResponse) {
            log.error(BASERESPONSE_NULL);
            return BaseResponse.error(NETWORK_EXCEPTION);
        }
        // Success is judged by the code string "1".
        if (!baseResponse.getCode().equals("1")) {
            log.error(ERROR_INFO, baseResponse.getMsg());
            return BaseResponse.error(REQ_ERROR_FAIL);
        }
        //7.退款成功，更改对应表中数据（挂号状态、账单状态等）
        inpatientPayorderEntity.setRemark("his调用退款订单，待退款");
        inpatientPayorderEntity.setOrderType((byte)OrderTypeEnum.REFUND_ORDER.getValue().intValue());
        inpatientPayorderEntity.setPayStatus((byte) PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        inpatientPayorderEntity.setUpdateTime(new Date());
        inpatientPayorderEntity.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());

        inpatientPayorderEntityMapper.updateByPrimaryKeySelective(inpatientPayorderEntity);

        // On success the platform response itself is returned, not the requested amount.
        return baseResponse;
    }

    /**
     * Returns an empty list, never null, when no pay bill exists for the outpatient id.
     */
    @Override
    public List<GetRefundRecordRes> getRefundRecords(String outPatientId) {
        //结果集
        List<GetRefundRecordRes> refundRecords = new ArrayList<>();
        //根据 门诊号 查询 服务类型支付账单 表
        ServicePayBillEntity payRecord = servicePayBillMapper.selectByOutPatientId(outPatientId);
        // The pay bill found by outpatient id supplies the deal trade number that links it to its
        // refund rows.
        log.info("查询到的支付订单是：{}",payRecord);
        if (null == payRecord) {
            return refundRecords;
        }
        //拿到  deal_trade_no
        String dealTradeNo = payRecord.getDealTradeNo();
        log.info("查询到的支付订单  deal_trade_no  是：{}",dealTradeNo);
        // The list is replaced by whatever the mapper returns for that deal trade number.
        refundRecords = servicePayBillMapper.selectByDealTradeNo(dealTradeNo);
        log.info("查询到的退款订单是：" + JSONObject.toJSONString(refundRecords));
        //返回结果
        return refundRecords;
    }

    /**
     * his确认失败时，工行原路退款
     */
    @Override
    public BaseResponse<String> icbcHisRefund(HisRefundICBCReqVo hisRefundICBCReqVo) {
        // Sends an ICBC refund for an appointment using the first stored ICBC configuration and
        // turns the boolean result into a success or error response.
        log.info("工行退款请求参数：{}", JSON.toJSONString(hisRefundICBCReqVo));
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        // A null or empty configuration list stops the refund before any request is built.
        if (null == icbcPayConfigEntities || icbcPayConfigEntities.isEmpty()) {
            return BaseResponse.error("工行支付配置为空 无法退款");
        }
        IcbcRequestRefundOrderVo icbcRequestRefundOrderVo = new IcbcRequestRefundOrderVo();
        icbcRequestRefundOrderVo.setRefundAmount(hisRefundICBCReqVo.getRefundAmount());
        // The refund serial is the fixed prefix "tuikuan" plus the appointment id, so repeat calls
        // for one appointment send the same serial.
        icbcRequestRefundOrderVo.setOutTrxSerialNo("tuikuan" + hisRefundICBCReqVo.getSysAppointmentId());
        // The original trade is identified by the appointment id itself.
        icbcRequestRefundOrderVo.setOutTradeNo(hisRefundICBCReqVo.getSysAppointmentId());
        // Only the first configuration row is used, whatever its order in the result list.
        if (icbcPaySerivce.icbcSendRefund(icbcRequestRefundOrderVo, icbcPayConfigEntities.get(0))) {
            return BaseResponse.success();
        }
        return BaseResponse.error("退款失败");
    }

    /**
     * Echoes the request's transaction id, date and time and maps the platform result to issucess
     * "1" or "0"; on success the body is the registration fee from the request.
     */
    private RefundResponse<String> buildRefundResponse(RefundRequest<AppointmentRefundReq> refundRequest, BaseResponse<String> baseResponse) {
        RefundResponse refundResponse = new RefundResponse();
        refundResponse.setTransactionId(refundRequest.getTransactionId());
        refundResponse.setTransDate(refundRequest.getTransDate());
        refundResponse.setTransTime(refundRequest.getTransTime());
        if (baseResponse.isSuccess()){
            refundResponse.setIssucess("1");
            refundResponse.setMessage("操作成功");
            // The body reports the requested registration fee, not the amount in the platform's
            // reply.
            refundResponse.setBody(refundRequest.getBody().getRegFee());
        }else {
            refundResponse.setIssucess("0");
            refundResponse.setMessage("请求退款失败");
            // The failure response carries no body and a generic message; the platform's own
            // message is not passed on.
            refundResponse.setBody(null);
        }
        return refundResponse;
    }

    /**
     * 挂号退款
     *
     * @param payChannel
     * @param appointmentPayorderEntity
     * @param appointmentRecordEntity
     * @return
     */
    private BaseResponse<String> appointmentRefund(String payChannel, AppointmentPayorderEntity appointmentPayorderEntity, AppointmentRecordEntity appointmentRecordEntity, int refundChannelCode) throws AppointmentRefundException {
        //前置条件
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            // Only PAY records are refundable on this path.
            throw new AppointmentRefundException(NO_REFUND);
        }
        try {
            // judgeDate receives today's date and the admission date; a false result means the
            // refund window has passed.
            boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            if (!overdueRefundDate){
                throw new AppointmentRefundException("您已经超过了退款时间限制，当前时间不能退款！");
            }
        }catch (AppointmentRefundException e){
            // Rethrown so the overdue message is not replaced by the date-format message below.
            throw e;
        }catch (Exception e){
            // Any other failure while comparing dates, such as a bad admission date format, ends
            // here.
            throw new AppointmentRefundException("就诊日期类型错误，退款失败！");
        }
        //查询服务商配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (null == serviceMerchantConfigEntity){
            // A missing configuration is returned as an error response, so the public method
            // reports it as a failed refund rather than throwing.
            return BaseResponse.error(NOT_CONFIG);
        }
        //记录退款操作时间和各种状态
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();

        // The pay order is read here again by sysAppointmentId, and this copy supplies the deal
        // sequence.
        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        //发起退款请求
        if(payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())){
            throw new AppointmentRefundException("DealSeq为空！");
        }
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(payChannel);
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // The appointment id doubles as the out trade number, so retries for the same appointment
        // reuse it.
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
        // Total and refund amount are both the full paid amount; this path never sends a partial
        // refund.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // Taken before setSign, so the sign field is unset while the map is built.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        //构建签名
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);

        //调用退款方法
        log.info("RefundServiceImpl.refund->start,发起退款请求参数requestRefundOrderVoReq为:{}", requestRefundOrderVoReq);
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        // Null comes from refund() catching an exception.
        if (baseResponse == null) {
            log.error("RefundServiceImpl.appointmentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error(NETWORK_EXCEPTION);
        }
        if (!baseResponse.getCode().equals("1")) {
            log.error("RefundServiceImpl.appointmentRefund->发起退款失败，错误信息为：{}", baseResponse.getMsg());
            // A platform rejection is returned as the platform sent it, so its message reaches
            // buildRefundResponse.
            return baseResponse;
        }
        // The record moves to WAIT_REFUND_CONFIRM with the HIS_ERROR_FAIL remark, the same as in
        // refundforHis.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setRemark(HIS_ERROR_FAIL);
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        // A fresh entity keyed by sysAppointmentId carries only the refund fields.
        AppointmentPayorderEntity appointmentPayorder = new AppointmentPayorderEntity();
        appointmentPayorder.setSysAppointmentId(sysAppointmentId);
        appointmentPayorder.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        // The channel code comes from the caller and is narrowed to a byte; values outside the
        // byte range wrap around.
        appointmentPayorder.setRefundChannelCode((byte) refundChannelCode);
        appointmentPayorder.setRefundRemrak(HIS_ERROR_FAIL);
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorder);
        return baseResponse;
    }
    /**
     * 向支付平台发起退款请求
     *
     * @param requestRefundOrderVoReq
     * @return
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // Single HTTP exit for every platform refund in this class; it returns null instead of
        // throwing, and each caller turns null into its network-error result.
        try {
            // The request object is serialized to JSON, sign field included, and posted to the
            // configured refund URL.
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            // The reply is mapped onto the raw BaseResponse class, so the generic payload type is
            // not checked.
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}", e.getMessage());
            return null;
        }
    }
    /**
     * 挂号平台退款接口请求参数校验
     *
     * @param refundRequest
     * @param appointmentPayorderEntity
     * @return
     * @throws
     */
    private void checkRefundReqParams(RefundReqVO refundRequest, AppointmentPayorderEntity appointmentPayorderEntity, AppointmentRecordEntity appointmentRecordEntity) throws OutreachException {
        //1.挂号记录是不是已经付款了
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            // Repeats the PAY check that refundforHis already makes, so this method also holds on
            // its own.
            log.error(REFUND_AMOUNT_NULL);
            throw new OutreachException("退款失败，非可退款状态！");
        }
        //2.费用校验(退款费用与订单费用)
        //交易订单费用
        BigDecimal dealMoney = appointmentPayorderEntity.getDealMoney();
        // Blank, empty or null fees are rejected before parsing.
        if (StringUtils.isBlank(refundRequest.getRefundFee())) {
            log.error(REFUND_AMOUNT_NULL);
            throw new OutreachException(REFUND_AMOUNTS);
        }
        // Overwritten by the parse below; the zero is never compared.
        BigDecimal regFee = BigDecimal.ZERO;
        try {
            regFee = new BigDecimal(refundRequest.getRefundFee());
        } catch (NumberFormatException e) {
            log.error("RefundServiceImpl.checkParams->退费金额格式不合法!,退费金额参数为：{}", refundRequest.getRefundFee());
            // A fee that BigDecimal cannot parse, such as "12a", is rejected with this message.
            throw new OutreachException("退款失败，退费金额格式不合法！");
        }
        // Paid 10.00 with refund "10" compares as 0 and passes; refund "10.5" compares below zero
        // and is rejected.
        if (dealMoney.compareTo(regFee) < 0) {
            log.error("RefundServiceImpl.checkParams->退费金额大于缴费金额,退费金额参数为：{}", regFee.toString());
            throw new OutreachException(REFUND_AMOUNTS_FAIL);
        }
        //3.支付渠道校验（退款支付渠道与订单支付渠道）
        //获取支付渠道(交易订单支付渠道)
        String payChannel = appointmentRecordEntity.getPayChannelCode();
        // A missing channel is reported separately from a mismatched one.
        if (StringUtils.isBlank(refundRequest.getPayChannel())) {
            log.error(PAY_CHANNL_NULL);
            throw new OutreachException(PAY_CHANNL);
        }
        // Only the request side is trimmed, so a channel sent with surrounding spaces still
        // matches; a null stored channel never matches.
        if (!refundRequest.getPayChannel().trim().equals(payChannel)) {
            log.error("RefundServiceImpl.checkParams->支付渠道不匹配，支付渠道参数为:{}", refundRequest.getPayChannel());
            throw new OutreachException(PAY_CHANNL_MISMATCH);
        }
    }

    /**
     * 门诊退款发药异常接口请求参数校验
     *
     * @param opRechargePaymentOrderEntity
     * @return
     * @throws
     */
    private void checkOutPatientRefundReqParams(RefundReqVO body, OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) throws OutreachException {
        //2.费用校验(退款费用与订单费用)
        //交易订单费用
        BigDecimal dealMoney = opRechargePaymentOrderEntity.getDealMoney();
        // Same fee checks as checkRefundReqParams, but against the recharge payment order's deal
        // money.
        if (StringUtils.isBlank(body.getRefundFee())) {
            log.error(REFUND_AMOUNT_NULL);
            throw new OutreachException(REFUND_AMOUNTS);
        }
        // Overwritten by the parse below; the zero is never compared.
        BigDecimal regFee = BigDecimal.ZERO;
        try {
            regFee = new BigDecimal(body.getRefundFee());
        } catch (NumberFormatException e) {
            log.error("RefundServiceImpl.checkParams->退费金额格式不合法!,退费金额参数为：{}", body.getRefundFee());
            throw new OutreachException("退款失败，退费金额格式不合法！");
        }
        // The refund may equal but not exceed the recharge order's deal money.
        if (dealMoney.compareTo(regFee) < 0) {
            log.error("RefundServiceImpl.checkParams->退费金额大于缴费金额,退费金额参数为：{}", regFee.toString());
            throw new OutreachException(REFUND_AMOUNTS_FAIL);
        }
        //3.支付渠道校验（退款支付渠道与订单支付渠道）
        //获取支付渠道(交易订单支付渠道)
        String payChannel = opRechargePaymentOrderEntity.getPaymentSeq();
        // The stored channel for outpatient orders is the recharge order's payment sequence, which
        // outpatientPaymentRefund also sends as the pay channel.
        if (StringUtils.isBlank(body.getPayChannel())) {
            log.error(PAY_CHANNL_NULL);
            throw new OutreachException(PAY_CHANNL);
        }
        // The request channel is trimmed before comparison; the stored value is used as is.
        if (!body.getPayChannel().trim().equals(payChannel)) {
            log.error("RefundServiceImpl.checkParams->支付渠道不匹配，支付渠道参数为:{}", body.getPayChannel());
            throw new OutreachException(PAY_CHANNL_MISMATCH);
        }
    }
    /**
     * 挂号构建退款请求对象
     *
     * @param appointmentRecordEntity
     * @param appointmentPayorderEntity
     * @return
     */
    private RequestRefundOrderVoReq buildRefundReq(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity appointmentPayorderEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity, BigDecimal refundFee) {
        // Builds and signs the request for refundforHis using the caller's validated refund fee.
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        // The channel comes from the record; refundforHis has already checked that the request
        // channel matches it.
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // The appointment id is the out trade number here, as in the private appointmentRefund.
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());
        // The total is the full paid amount while the refund amount may be partial.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(refundFee);
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // Taken before setSign, so the signature is computed over the fields without the sign.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        //构建签名
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        // The returned request is ready to post; changing any field afterwards would invalidate
        // the signature.
        return requestRefundOrderVoReq;
    }

    /**
     * 门诊向支付平台发起退款申请
     *
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @param serviceMerchantConfigEntity
     */
    private BaseResponse<String> outpatientPaymentRefund(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity, BigDecimal refundFee) {
        // Builds, signs and sends the outpatient refund request and returns the reply unchanged,
        // null included.
        RequestRefundOrderVoReq refundOrderVoReq = new RequestRefundOrderVoReq();
        // The payment sequence is sent as the pay channel, matching the value checked in
        // checkOutPatientRefundReqParams.
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());//己方订单号（系统分配流水号）
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());//原支付交易流水号
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());//订单金额
        refundOrderVoReq.setRefundAmount(refundFee);//退款金额
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());//随机字符串
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());//商户配置号码
        // The notify URL is the outpatient one, so the platform reports the result to the
        // outpatient handler.
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        // Taken before setSign, so the sign field is unset at that point.
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        //构建签名
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);

        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);
        // Null from refund() is passed back as is for the caller to treat as a network error.
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        return baseResponse;
    }

    /**
     * 住院异常补退请求参数校验
     *
     * @param body
     * @param inpatientDepositDetailEntity
     * @param inpatientPayorderEntity
     * @return void
     */
    private void checkInHospitalRefundRequestParams(RefundReqVO body, InpatientDepositDetailEntity inpatientDepositDetailEntity, InpatientPayorderEntity inpatientPayorderEntity) throws OutreachException {
        //费用校验(退款费用与订单费用)
        //交易订单费用
        if (StringUtils.isBlank(body.getRefundFee())) {
            // Fee presence and format are checked before the paid amount is read.
            log.error(REFUND_AMOUNT_NULL);
            throw new OutreachException(REFUND_AMOUNTS);
        }
        // Overwritten by the parse below; the zero is never compared.
        BigDecimal regFee = BigDecimal.ZERO;
        try {
            regFee = new BigDecimal(body.getRefundFee());
        } catch (NumberFormatException e) {
            log.error("RefundServiceImpl.checkInHospiatlParams->退费金额格式不合法!,退费金额参数为：{}", body.getRefundFee());
            throw new OutreachException("退款失败，退费金额格式不合法！");
        }
        // The limit is the inpatient pay order's deal money, not the deposit detail's amount.
        BigDecimal dealMoney = inpatientPayorderEntity.getDealMoney();
        // Paid 500 with refund "500.00" compares as 0 and passes; any larger refund is rejected.
        if (dealMoney.compareTo(regFee) < 0) {
            log.error("RefundServiceImpl.checkInHospitalParams->退费金额大于缴费金额,退费金额参数为：{}", regFee.toString());
            throw new OutreachException(REFUND_AMOUNTS_FAIL);
        }
        //3.支付渠道校验（退款支付渠道与订单支付渠道）
        //获取支付渠道(交易订单支付渠道)
        String payChannel = inpatientPayorderEntity.getPaymentSeq();
        // A missing channel fails before the comparison.
        if (StringUtils.isBlank(body.getPayChannel())) {
            log.error(PAY_CHANNL_NULL);
            throw new OutreachException(PAY_CHANNL);
        }
        // The request channel is trimmed; the pay order's payment sequence is compared as stored.
        if (!body.getPayChannel().trim().equals(payChannel)) {
            log.error("RefundServiceImpl.checkInHospitalParams->支付渠道不匹配，支付渠道参数为:{}", body.getPayChannel());
            throw new OutreachException(PAY_CHANNL_MISMATCH);
        }
    }

    /**
     * 住院中心向支付平台发送退款申请
     *
     * @param inpatientDepositDetailEntity
     * @param inpatientPayorderEntity
     * @param serviceMerchantConfigEntity
     * @return
     */
    private BaseResponse<String> inHospitalPaymentRefund(InpatientDepositDetailEntity inpatientDepositDetailEntity, InpatientPayorderEntity inpatientPayorderEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity, BigDecimal refundFee) {
        // Builds, signs and sends the inpatient refund request for inHospitalRefundForHis using
        // the already validated fee.
        RequestRefundOrderVoReq refundOrderVoReq = new RequestRefundOrderVoReq();
        refundOrderVoReq.setPayChannel(inpatientPayorderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // Each call gets a fresh snowflake out trade number, so a retry is a new refund request on
        // the platform side.
        refundOrderVoReq.setOutTradeNo(String.valueOf(snowflakeIdWorker.nextId()));
        //设置交易流水号
        refundOrderVoReq.setDealTradeNo(inpatientPayorderEntity.getDealSeq());
        //设置总金额
        refundOrderVoReq.setTotalAmount(inpatientDepositDetailEntity.getMoney());
        //设置退款金额
        refundOrderVoReq.setRefundAmount(refundFee);
        //设置一个随机数
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        //设置商户配置号码
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        //设置商户配置回调地址
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getInHospitalRefundNotifyUrl());

        // Taken before setSign, so the sign field is unset when the signature is computed.
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        //通过sign 工具 生成一个签名
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);

        log.info("inHospitalPaymentRefund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);
        //调用退款方法
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("inHospitalPaymentRefund->请求退款返回信息：baseResponse:{}", baseResponse);
        // The reply, or null after an exception, is returned for the caller to judge.
        return baseResponse;
    }

    /**
     * 住院中心按指定退款金额向支付平台发送退款申请
     *
     * @param inpatientDepositDetailEntity
     * @param inpatientPayorderEntity
     * @param serviceMerchantConfigEntity
     * @return
     */
    private BaseResponse<String> inHospitalPaymentRefundNew(InpatientDepositDetailEntity inpatientDepositDetailEntity, InpatientPayorderEntity inpatientPayorderEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity,RefundReq withdrawNumberVoReq) {
        // Same as inHospitalPaymentRefund except that the refund amount is parsed from the
        // RefundReq, which inHospitalRefund passes through without prior validation.
        RequestRefundOrderVoReq refundOrderVoReq = new RequestRefundOrderVoReq();
        refundOrderVoReq.setPayChannel(inpatientPayorderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // A fresh snowflake id per call, as in inHospitalPaymentRefund.
        refundOrderVoReq.setOutTradeNo(String.valueOf(snowflakeIdWorker.nextId()));
        //设置交易流水号
        refundOrderVoReq.setDealTradeNo(inpatientPayorderEntity.getDealSeq());
        //设置总金额
        refundOrderVoReq.setTotalAmount(inpatientDepositDetailEntity.getMoney());
        //设置退款金额
        refundOrderVoReq.setRefundAmount(new BigDecimal(withdrawNumberVoReq.getRefundMoney()));
        //设置一个随机数
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        //设置商户配置号码
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        //设置商户配置回调地址
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getInHospitalRefundNotifyUrl());

        // Taken before setSign, so the sign field is unset at that point.
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        //通过sign 工具 生成一个签名
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);

        log.info("inHospitalPaymentRefund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);
        //调用退款方法
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("inHospitalPaymentRefund->请求退款返回信息：baseResponse:{}", baseResponse);
        // Returned as is, null included, for inHospitalRefund to judge.
        return baseResponse;
    }

}

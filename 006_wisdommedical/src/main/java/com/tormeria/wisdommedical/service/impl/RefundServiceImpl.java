/*
 * Handles refunds for three kinds of paid orders: appointment registrations, outpatient payments
 * and inpatient deposits. Each path loads the local order rows through the mappers, checks status,
 * amount and pay channel, builds a signed RequestRefundOrderVoReq and posts it as JSON through
 * refund. The path's merchant config row is looked up by the merchant code and a per-business
 * system sequence; its merchant sequence becomes the apply code and its apply key signs the
 * request. A path writes refund state back to the database only after the remote reply reports
 * success, so a null or failed reply leaves the rows as they were. returnHisPay picks one of the
 * three refundHis* methods by transaction type, then caches two markers in the Redis cluster for
 * two hours.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.InpatientDepositDetailStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.AppointmentRefundException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.exception.OutreachException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRefundReq;
import com.tormeria.wisdommedical.pojo.vo.RefundRequest;
import com.tormeria.wisdommedical.pojo.vo.RefundResponse;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.outreach.HisRefundReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;
import com.tormeria.wisdommedical.service.RefundService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * Spring service bean. Its only fields are the injected collaborators and constants, so no state
 * is shared between calls apart from the database and the Redis cluster.
 */
@Service
public class RefundServiceImpl implements RefundService  {

    private static final Logger log = LoggerFactory.getLogger(RefundServiceImpl.class);

    /**
     * Refund channel code that refundforHis stores on the appointment pay order, narrowed to byte.
     * The private appointmentRefund takes the code from its caller instead, and
     * refundHisAppointment takes it from RefundChannelCodeEnum.HIS_REFUND.
     */
    private static final int  HIS = 1;

    /**
     * Supplies the merchant code, the per-business system sequences (default, GH, JF, ZY), the
     * refund endpoint URL and the notify URLs that go into every signed request.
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
    /**
     * Used only by returnHisPay, to store per-order markers that expire after two hours.
     */
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * Every refund path reads one row here, keyed by merchant code and system sequence, before it
     * builds a request. A missing row aborts the refund before anything is sent.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private BusinessResultMapper businessResultMapper;



    /**
     * Messages thrown in exceptions or returned in error responses. The ones ending in _NULL, and
     * ERROR_INFO, go only to the log; ERROR_INFO has one {} placeholder that is filled with the
     * remote reply's message.
     */
    private final static String REFUND_FAIL ="退款失败，退款请求body为空！";
    private final static String REFUND_ORDER_ERROR ="退款失败，查询订单信息为空！";

    private static final String NO_REFUND ="当前状态不能退款！";

    private final static String BASERESPONSE_NULL ="refundforHis->发起退款失败，返回参数baseResponse为空";

    private final static String NETWORK_EXCEPTION ="网络异常，发起退款失败！";

    private final static String ERROR_INFO ="refundforHis->发起退款失败，错误信息为：{}";

    private static final String REQ_ERROR_FAIL = "发起退款失败";

    /**
     * Although declared with the other messages, this value is stored as the remark on appointment
     * records and pay orders after a successful refund request in refundforHis and the private
     * appointmentRefund.
     */
    private static final String HIS_ERROR_FAIL ="his方发起退款申请";

    private static final String REFUND_AMOUNT_NULL ="RefundServiceImpl.checkParams->退费金额为空";

    private static final String REFUND_AMOUNTS ="退款失败，退费金额为空！";

    private static final String REFUND_AMOUNTS_FAIL ="退款失败，退费金额大于缴费金额！";

    private static final String PAY_CHANNL_NULL ="RefundServiceImpl.checkParams->支付渠道为空";

    private static final String PAY_CHANNL ="退款失败，支付渠道为空！";

    private static final String PAY_CHANNL_MISMATCH ="退款失败，支付渠道不匹配！";

    private static final String NOT_CONFIG ="业务配置信息为空，退款失败";



    /**
     * Finds the appointment record by receipt id and its pay order by system appointment id. It
     * hands the status check, deadline check, remote call and database update to the private
     * overload, then wraps the result with the request's transaction fields. A null body or a
     * missing row throws AppointmentRefundException instead of producing an "0" response.
     */
    @Override
    public RefundResponse<String> appointmentRefund(RefundRequest<AppointmentRefundReq> refundRequest, int refundChannelCode) throws AppointmentRefundException {
        AppointmentRefundReq body = refundRequest.getBody();
        //检查参数是否正确
        if (null == body) {
            log.error("RefundServiceImpl.checkParams->退款请求参数为空");
            throw new AppointmentRefundException(REFUND_FAIL);
        }
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectByReceptId(body.getReceptId());
        if (null == appointmentRecordEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receptId为:{}", body.getReceptId());
            throw new AppointmentRefundException(REFUND_ORDER_ERROR);
        }
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.getBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        if (null == appointmentPayorderEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receptId为:{}", body.getReceptId());
            throw new AppointmentRefundException(REFUND_ORDER_ERROR);
        }
        // The pay channel sent to the refund service comes from the request body here, not from
        // the stored record. refundChannelCode is passed through and stored on the pay order only
        // if the remote call succeeds.
        BaseResponse<String> baseResponse = appointmentRefund(body.getPayChannel(), appointmentPayorderEntity, appointmentRecordEntity, refundChannelCode);
        return buildRefundResponse(refundRequest,baseResponse);
    }

    /**
     * Refund of an appointment registration requested from the hospital side, for the amount in
     * body.getRefundFee(), which may be less than the amount paid. It requires PAY status, an
     * admission date that has not yet passed, and a pay order with a deal sequence; amount and
     * channel are then checked. On success it marks the record WAIT_REFUND_CONFIRM and the pay
     * order as awaiting confirmation with channel code HIS. A null or unsuccessful reply returns
     * an error response and writes nothing.
     */
    @Override
    public OutreachResponse<String> refundforHis(OutreachRequest<RefundReqVO> refundReqVO) throws OutreachException {
        RefundReqVO body = refundReqVO.getBody();
        if (null == body) {
            log.error("refundforHis->退款请求参数为空");
            throw new OutreachException(REFUND_FAIL);
        }

        // The order number in the request is used as the system appointment id for the lookup.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(body.getOrderNo());
        if (null == appointmentRecordEntity) {
            log.error("refundforHis->查询订单信息失败，查询订单号为:{}", body.getOrderNo());
            throw new OutreachException(REFUND_ORDER_ERROR);
        }
        log.info("查询到挂号记录："+JSON.toJSONString(appointmentRecordEntity));
        // Assumes the record has a non-null status, because equals is called on it directly.
        if(!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new OutreachException(NO_REFUND);
        }
        //判断当前时间是否超过了退款时间范围
        boolean overdueRefundDate;
        try {
            // The cutoff is the last second of the admission day. For an admission date D, any
            // request made during D passes, and one made at 00:00:00 on the following day is
            // refused. Any exception from parsing the date, for example because of a format
            // DateUtils does not accept, becomes the date-type error below.
            overdueRefundDate = new Date().after(DateUtils.stringToFullDate(appointmentRecordEntity.getAdmDate() + " 23:59:59"));
        }catch (Exception e){
            throw new OutreachException("就诊日期类型错误，退款失败！");
        }
        if (overdueRefundDate){
            throw new OutreachException("您已经超过了退款时间限制，当前时间不能退款！");
        }

        // Reads through selectBySysAppointmentId, the same lookup the private appointmentRefund
        // uses. The public appointmentRefund uses getBySysAppointmentId instead.
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        log.info("查询到挂号支付订单记录："+JSON.toJSONString(appointmentPayorderEntity));
        if (null == appointmentPayorderEntity) {
            log.error("refundforHis->查询账单信息失败，查询订单号为:{}", appointmentRecordEntity.getSysAppointmentId());
            throw new OutreachException("退款失败，查询账单信息为空！");
        }
        if (StringUtils.isEmpty(appointmentPayorderEntity.getDealSeq())) {
            throw new OutreachException("DealSeq为空！退款失败");
        }

        // Runs after the deal-sequence check and before the config lookup. Because it parses the
        // refund fee, the new BigDecimal(body.getRefundFee()) call below cannot fail on format.
        checkRefundReqParams(body,appointmentPayorderEntity,appointmentRecordEntity);

        // Uses the default business system sequence, as the private appointmentRefund does.
        // refundHisAppointment uses the GH sequence instead.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeq());
        if (null == serviceMerchantConfigEntity) {
            throw new OutreachException(NOT_CONFIG);
        }

        // In the request built here, the total amount is the record's payAmount and the refund
        // amount is the requested fee, so a fee lower than the paid amount goes out as a partial
        // refund.
        BaseResponse<String> baseResponse = refund(buildRefundReq(appointmentRecordEntity,appointmentPayorderEntity,serviceMerchantConfigEntity,new BigDecimal(body.getRefundFee())));
        // refund returns null when the HTTP call or the JSON parse throws, so null is reported as
        // a network error and nothing is written.
        if (Objects.isNull(baseResponse)){
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }
        log.info("===发起退款返回：==="+baseResponse.toString());
        // Success is judged here by isSuccess(). The other HIS paths compare the reply code with
        // "1" instead.
        if (!baseResponse.isSuccess()) {
            log.error(ERROR_INFO,baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }

        //更新挂号记录及支付订单的退款状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setRemark(HIS_ERROR_FAIL);
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // Copies the record's system appointment id onto the loaded pay order, so the update named
        // after that id addresses the same appointment.
        appointmentPayorderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        appointmentPayorderEntity.setRefundStatus((byte)RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) HIS);
        appointmentPayorderEntity.setRefundRemrak(HIS_ERROR_FAIL);
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        // Echoes the fee string exactly as the caller sent it, not the parsed BigDecimal.
        return  OutreachResponse.success(body.getRefundFee());
    }


    /**
     * Outpatient-payment counterpart of refundforHis. It finds the business order by outpatient id
     * (taken from the order number), requires PAID status, finds the recharge payment order,
     * checks amount and channel, and uses the JF merchant config. On a reply code of "1" only the
     * payment order is changed, to a refund order waiting for refund with refund type HIS_REFUND;
     * the business order row is not written.
     */
    @Override
    public OutreachResponse<String> outpatientRefundForHis(OutreachRequest<RefundReqVO> refundReqVO) throws OutreachException {
        RefundReqVO body = refundReqVO.getBody();
        if (null == body) {
            log.error("outpatientRefundForHis->退款请求参数为空");
            throw new OutreachException(REFUND_FAIL);
        }
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(body.getOrderNo());
        if (null == opBusinessOrderEntity) {
            log.error("outpatientRefundForHis->查询订单信息失败，查询receptId为:{}", body.getOrderNo());
            throw new OutreachException(REFUND_ORDER_ERROR);
        }

        if(!opBusinessOrderEntity.getStatus().equals(BusinessOrderStatusEnum.PAID.getValue())) {
            throw new OutreachException(NO_REFUND);
        }

        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(opBusinessOrderEntity.getOutPatientId());
        if (null == opRechargePaymentOrderEntity) {
            log.error("RoutpatientRefundForHis->查询订单信息失败，查询receptId为:{}", body.getOrderNo());
            throw new OutreachException(REFUND_ORDER_ERROR);
        }

        // Validates the fee against the payment order's deal money and the channel against its
        // payment sequence. It also parses the fee, so the BigDecimal built below cannot fail on
        // format.
        checkOutPatientRefundReqParams(body,opBusinessOrderEntity,opRechargePaymentOrderEntity);

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqJF());
        if (null == serviceMerchantConfigEntity) {
            throw new OutreachException(NOT_CONFIG);
        }


        BaseResponse<String> baseResponse= outpatientPaymentRefund(opBusinessOrderEntity,opRechargePaymentOrderEntity,serviceMerchantConfigEntity,new BigDecimal(body.getRefundFee()));
        if (null == baseResponse){
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }
        // Any code other than "1" is reported with the generic failure message; the remote message
        // reaches only the log.
        if (!baseResponse.getCode().equals("1")) {
            log.error(ERROR_INFO,baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }

        opRechargePaymentOrderEntity.setRemark("his调用退款订单，发起退款");
        opRechargePaymentOrderEntity.setOrderType((byte)OrderTypeEnum.REFUND_ORDER.getValue().intValue());
        opRechargePaymentOrderEntity.setPayStatus((byte)PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());
        // Writes through updateByPrimaryKey on the entity loaded above. The inpatient paths use
        // updateByPrimaryKeySelective.
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);



        return   OutreachResponse.success(body.getRefundFee());
    }

    /**
     * Inpatient-deposit counterpart of refundforHis. It finds the deposit detail by its order
     * sequence, requires PAID status, finds the pay order by the deposit detail's id, checks
     * amount and channel, and uses the ZY merchant config. On a reply code of "1" only the pay
     * order is changed, to a refund order waiting for refund; the deposit detail keeps its status.
     */
    @Override
    public OutreachResponse<String> inHospitalRefundForHis(OutreachRequest<RefundReqVO> refundReqVO) throws OutreachException {
        RefundReqVO body = refundReqVO.getBody();
        if (null == body) {
            log.error("outpatientRefundForHis->退款请求参数为空");
            throw new OutreachException(REFUND_FAIL);
        }
        // 查询住院充值流水详情
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(body.getOrderNo());
        if (null == inpatientDepositDetailEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receiptId为:{}",body.getOrderNo());
            throw new OutreachException("退款失败，查询住院充值明细信息为空！");
        }
        // Compares through intValue(), so the result does not depend on the boxed types. For
        // example, a Byte 2 and an Integer 2 would be unequal under equals but are equal here.
        if(inpatientDepositDetailEntity.getStatus().intValue() != InpatientDepositDetailStatusEnum.PAID.getValue().intValue()){
            throw new OutreachException(NO_REFUND);
        }
        // 查询充值支付订单
        InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
        if (null == inpatientPayorderEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receiptId为:{}",body.getOrderNo());
            throw new OutreachException("退款失败，查询住院支付订单信息为空！");
        }
        // 参数校验
        checkInHospitalRefundRequestParams(body,inpatientDepositDetailEntity,inpatientPayorderEntity);
        // 查询商户配置并发起退款
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqZY());
        if (null == serviceMerchantConfigEntity) {
            throw new OutreachException(NOT_CONFIG);
        }
        // The refund amount is the caller's fee. The total amount sent is the deposit detail's
        // money, not the pay order's deal money that the fee was checked against.
        BaseResponse<String> baseResponse = inHospitalPaymentRefund(inpatientDepositDetailEntity,inpatientPayorderEntity,serviceMerchantConfigEntity,new BigDecimal(body.getRefundFee()));
        if (null == baseResponse){
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }

        if (!baseResponse.getCode().equals("1")) {
            log.error(ERROR_INFO,baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }

        inpatientPayorderEntity.setRemark("his调用退款订单，待退款");
        inpatientPayorderEntity.setOrderType((byte)OrderTypeEnum.REFUND_ORDER.getValue().intValue());
        inpatientPayorderEntity.setPayStatus((byte)PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        inpatientPayorderEntity.setUpdateTime(new Date());
        inpatientPayorderEntity.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());
        inpatientPayorderEntityMapper.updateByPrimaryKeySelective(inpatientPayorderEntity);

        return   OutreachResponse.success(body.getRefundFee());
    }

    /**
     * Copies the transaction id, date and time from the request so the caller can match the reply.
     * The private appointmentRefund never returns null, so isSuccess() is always reached here.
     */
    private RefundResponse<String> buildRefundResponse(RefundRequest<AppointmentRefundReq> refundRequest,BaseResponse<String> baseResponse) {
        RefundResponse refundResponse = new RefundResponse();
        refundResponse.setTransactionId(refundRequest.getTransactionId());
        refundResponse.setTransDate(refundRequest.getTransDate());
        refundResponse.setTransTime(refundRequest.getTransTime());
        if(baseResponse.isSuccess()){
            refundResponse.setIssucess("1");
            refundResponse.setMessage("操作成功");
            // On success the body carries the request's regFee. The amount actually sent for
            // refund was the record's payAmount.
            refundResponse.setBody(refundRequest.getBody().getRegFee());
        }else{
            refundResponse.setIssucess("0");
            refundResponse.setMessage("请求退款失败");
            refundResponse.setBody(null);
        }

        return refundResponse;


    }

    /**
     * Full refund of an appointment for the platform-side flow. Status and deadline failures throw
     * AppointmentRefundException; a missing merchant config, a null reply or a reply code other
     * than "1" are returned as a BaseResponse. Only after code "1" are the record and the pay
     * order updated. The pay order for the deal sequence is read again here rather than taken from
     * the parameter.
     */
    private BaseResponse<String> appointmentRefund(String payChannel, AppointmentPayorderEntity appointmentPayorderEntity, AppointmentRecordEntity appointmentRecordEntity, int refundChannelCode) throws AppointmentRefundException {

        if(!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentRefundException("当前状态不能退款！");
        }
        //获取当前时间同就诊时间比较，判断是否可以退款
        boolean overdueRefundDate;
        try {
            // LocalDate.toString() gives the ISO form yyyy-MM-dd for today's date. A false result
            // from DateUtils.judgeDate is treated as being past the refund deadline.
            overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        }catch (Exception e){
            throw new AppointmentRefundException("就诊日期类型错误，退款失败！");
        }
        if (!overdueRefundDate){
            throw new AppointmentRefundException("您已经超过了退款时间限制，当前时间不能退款！");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeq());
        // Returns an error response instead of throwing, so the public caller reports "0" with a
        // generic message.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error(NOT_CONFIG);
        }

        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();

        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        // Refuses the refund both when no pay order exists and when its deal sequence is null or
        // empty, because the remote refund needs that sequence as the deal trade number.
        if (payorderEntity ==null||payorderEntity.getDealSeq() == null ||"".equals(payorderEntity.getDealSeq())) {
            throw new AppointmentRefundException("DealSeq为空！");
        }
        RequestRefundOrderVoReq  requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(payChannel);
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
        // The total and refund amounts are both the record's payAmount, so this path always asks
        // for a full refund.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The signature covers the fields collected from the request as it stands at this point.
        // It must be computed after every field is set and before setSign; any field changed
        // afterwards would not be covered by it.
        Map<String,String>  map  = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);

        log.info("RefundServiceImpl.refund->start,发起退款请求参数requestRefundOrderVoReq为:{}",requestRefundOrderVoReq);
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}",baseResponse);
        //1表示退款申请成功
        if (baseResponse == null){
            log.error("RefundServiceImpl.appointmentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error(NETWORK_EXCEPTION);
        }
        if (!baseResponse.getCode().equals("1")) {
            log.error("RefundServiceImpl.appointmentRefund->发起退款失败，错误信息为：{}",baseResponse.getMsg());
            // A reply with a code other than "1" is passed back unchanged, and no rows are
            // written.
            return baseResponse;
        }

        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setRemark(HIS_ERROR_FAIL);
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // A fresh entity holding only the appointment id and the three refund fields is used, not
        // the loaded pay order.
        AppointmentPayorderEntity appointmentPayorder = new AppointmentPayorderEntity();
        appointmentPayorder.setSysAppointmentId(sysAppointmentId);
        appointmentPayorder.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorder.setRefundChannelCode((byte) refundChannelCode);
        appointmentPayorder.setRefundRemrak(HIS_ERROR_FAIL);
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorder);
        return baseResponse;
    }



    /**
     * Sends one request for every refund path. The signed request is serialized with fastjson and
     * posted to the configured refund URL, and the reply body is parsed into a BaseResponse. Any
     * exception, from the network or from parsing, is logged and turned into null, which every
     * caller treats as a network error.
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(),JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> baseResponse =  JSONObject.toJavaObject(JSONObject.parseObject(body),BaseResponse.class);
            return baseResponse;
        }catch (Exception e){
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}",e.getMessage());
            return null;
        }
    }

    /**
     * Checks are made in this order: PAY status, a non-blank fee, a fee that parses as a number, a
     * fee not above the pay order's deal money, a non-blank channel, and a channel equal to the
     * record's pay channel code. The first failure throws OutreachException with its own message.
     */
    private void checkRefundReqParams(RefundReqVO refundRequest, AppointmentPayorderEntity appointmentPayorderEntity, AppointmentRecordEntity appointmentRecordEntity) throws OutreachException {
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())){
            log.error(REFUND_AMOUNT_NULL);
            throw new OutreachException("退款失败，非可退款状态！");
        }
        BigDecimal dealMoney = appointmentPayorderEntity.getDealMoney();
        if (StringUtils.isBlank(refundRequest.getRefundFee())){
            log.error(REFUND_AMOUNT_NULL);
            throw new OutreachException(REFUND_AMOUNTS);
        }
        BigDecimal regFee = BigDecimal.ZERO;
        try {
            regFee = new BigDecimal(refundRequest.getRefundFee());
        }catch (NumberFormatException e){
            log.error("RefundServiceImpl.checkParams->退费金额格式不合法!,退费金额参数为：{}",refundRequest.getRefundFee());
            throw new OutreachException("退款失败，退费金额格式不合法！");
        }
        // compareTo ignores scale. With a deal money of 20.00, a fee of "20" compares equal and
        // passes, while "20.01" is larger and is refused. A fee of "0" or a negative fee is not
        // refused by this check.
        if (dealMoney.compareTo(regFee)  < 0){
            log.error("RefundServiceImpl.checkParams->退费金额大于缴费金额,退费金额参数为：{}",regFee.toString());
            throw new OutreachException(REFUND_AMOUNTS_FAIL);
        }

        String payChannel = appointmentRecordEntity.getPayChannelCode();
        if (StringUtils.isBlank(refundRequest.getPayChannel())){
            log.error(PAY_CHANNL_NULL);
            throw new OutreachException(PAY_CHANNL);
        }
        // Only the request side is trimmed, and the comparison is case-sensitive. A request
        // channel " A1 " matches a stored "A1", but "a1" does not.
        if (!refundRequest.getPayChannel().trim().equals(payChannel)){
            log.error("RefundServiceImpl.checkParams->支付渠道不匹配，支付渠道参数为:{}",refundRequest.getPayChannel());
            throw new OutreachException(PAY_CHANNL_MISMATCH);
        }
    }

    /**
     * Builds the same signed request as the private appointmentRefund, with two differences: the
     * pay channel comes from the stored record, and the refund amount is the caller's fee rather
     * than payAmount. The notify URL is the general refund one.
     */
    private RequestRefundOrderVoReq buildRefundReq(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity appointmentPayorderEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity, BigDecimal refundFee) {
        RequestRefundOrderVoReq  requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(refundFee);
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        Map<String,String>  map  = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        return  requestRefundOrderVoReq;
    }

    /**
     * Applies the appointment amount and channel rules to an outpatient payment order, without a
     * status check, since the caller has already required PAID. Money is compared against the
     * recharge payment order's deal money.
     */
    private void checkOutPatientRefundReqParams(RefundReqVO body, OpBusinessOrderEntity opBusinessOrderEntity,OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) throws OutreachException {
        BigDecimal dealMoney = opRechargePaymentOrderEntity.getDealMoney();
        if (StringUtils.isBlank(body.getRefundFee())){
            log.error(REFUND_AMOUNT_NULL);
            throw new OutreachException(REFUND_AMOUNTS);
        }
        BigDecimal regFee = BigDecimal.ZERO;
        try {
            regFee = new BigDecimal(body.getRefundFee());
        }catch (NumberFormatException e){
            log.error("RefundServiceImpl.checkParams->退费金额格式不合法!,退费金额参数为：{}",body.getRefundFee());
            throw new OutreachException("退款失败，退费金额格式不合法！");
        }
        if (dealMoney.compareTo(regFee)  < 0){
            log.error("RefundServiceImpl.checkParams->退费金额大于缴费金额,退费金额参数为：{}",regFee.toString());
            throw new OutreachException(REFUND_AMOUNTS_FAIL);
        }
        // The payment sequence is both what the request's channel must match and what
        // outpatientPaymentRefund sends as the pay channel.
        String payChannel = opRechargePaymentOrderEntity.getPaymentSeq();
        if (StringUtils.isBlank(body.getPayChannel())){
            log.error(PAY_CHANNL_NULL);
            throw new OutreachException(PAY_CHANNL);
        }
        if (!body.getPayChannel().trim().equals(payChannel)){
            log.error("RefundServiceImpl.checkParams->支付渠道不匹配，支付渠道参数为:{}",body.getPayChannel());
            throw new OutreachException(PAY_CHANNL_MISMATCH);
        }
    }

    /**
     * The out trade number is the outpatient id and the deal trade number is the payment order's
     * deal sequence. The total amount is the business order's money and the notify URL is the
     * outpatient-specific one. The reply is returned as it is, null included.
     */
    private BaseResponse<String> outpatientPaymentRefund(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity, BigDecimal refundFee) {
        //调用退款接口
        RequestRefundOrderVoReq  refundOrderVoReq = new RequestRefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(refundFee);
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        Map<String,String>  map  = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}",refundOrderVoReq);
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}",baseResponse);
        return baseResponse;
    }

    /**
     * Same rules as the outpatient check, but here the fee is parsed before the deal money is
     * read, and both the money and the channel come from the inpatient pay order.
     */
    private void checkInHospitalRefundRequestParams(RefundReqVO body,InpatientDepositDetailEntity inpatientDepositDetailEntity,InpatientPayorderEntity inpatientPayorderEntity) throws OutreachException {
        if (StringUtils.isBlank(body.getRefundFee())){
            log.error(REFUND_AMOUNT_NULL);
            throw new OutreachException(REFUND_AMOUNTS);
        }
        BigDecimal regFee = BigDecimal.ZERO;
        try {
            regFee = new BigDecimal(body.getRefundFee());
        }catch (NumberFormatException e){
            log.error("RefundServiceImpl.checkInHospiatlParams->退费金额格式不合法!,退费金额参数为：{}",body.getRefundFee());
            throw new OutreachException("退款失败，退费金额格式不合法！");
        }
        BigDecimal dealMoney = inpatientPayorderEntity.getDealMoney();
        if (dealMoney.compareTo(regFee)  < 0){
            log.error("RefundServiceImpl.checkInHospitalParams->退费金额大于缴费金额,退费金额参数为：{}",regFee.toString());
            throw new OutreachException(REFUND_AMOUNTS_FAIL);
        }
        String payChannel = inpatientPayorderEntity.getPaymentSeq();
        if (StringUtils.isBlank(body.getPayChannel())){
            log.error(PAY_CHANNL_NULL);
            throw new OutreachException(PAY_CHANNL);
        }
        if (!body.getPayChannel().trim().equals(payChannel)){
            log.error("RefundServiceImpl.checkInHospitalParams->支付渠道不匹配，支付渠道参数为:{}",body.getPayChannel());
            throw new OutreachException(PAY_CHANNL_MISMATCH);
        }
    }

    /**
     * The out trade number is the deposit detail's order sequence and the total amount is the
     * deposit detail's money. The notify URL is the inpatient-specific one. The reply is returned
     * as it is, null included.
     */
    private BaseResponse<String> inHospitalPaymentRefund(InpatientDepositDetailEntity inpatientDepositDetailEntity, InpatientPayorderEntity inpatientPayorderEntity, ServiceMerchantConfigEntity serviceMerchantConfigEntity, BigDecimal refundFee) {
        //调用退款接口
        RequestRefundOrderVoReq  refundOrderVoReq = new RequestRefundOrderVoReq();
        refundOrderVoReq.setPayChannel(inpatientPayorderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(inpatientDepositDetailEntity.getOrderSeq());
        refundOrderVoReq.setDealTradeNo(inpatientPayorderEntity.getDealSeq());
        refundOrderVoReq.setTotalAmount(inpatientDepositDetailEntity.getMoney());
        refundOrderVoReq.setRefundAmount(refundFee);
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getInHospitalRefundNotifyUrl());
        Map<String,String>  map  = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("inHospitalPaymentRefund->start，请求参数refundOrderVoReq为：{}",refundOrderVoReq);
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("inHospitalPaymentRefund->请求退款返回信息：baseResponse:{}",baseResponse);
        return baseResponse;
    }


    /**
     * Entry point for refunds that the hospital system starts. It picks a branch by transaction
     * type: GH for registration, JF for outpatient payment, ZY for inpatient deposit. A null
     * transaction type throws NullPointerException from the String switch, and an unknown one
     * throws OutreachException before anything is cached.
     */
    @Override
    public OutreachResponse<String> returnHisPay(HisRefundReqVO refundRequest) throws OutreachException, AppointmentException, OutpatientPaymentException {
        OutreachResponse<String> outreachResponse = new OutreachResponse<>();
        switch (refundRequest.getTransType()){
            // 1挂号退费  
            case "ZHJYGH": outreachResponse = refundHisAppointment(refundRequest); break; 
            
            // 2缴费退费  
            case "ZHJYJF": outreachResponse = refundHisPay(refundRequest); break; 
            
            // 3住院缴费退费  
            case "ZHJYZY": outreachResponse = refundHisHospitalization(refundRequest) ; break; 
            // 异常交易处理
            default:  throw new OutreachException("TransType不正确，请核实！");
        }
        // The two keys are the outer order number plus "HisReturn", holding the transaction type,
        // and the outer order number plus "id", holding the order number. Each expires after
        // 60*60*2 = 7200 seconds. They are also written when the branch returned an error
        // response, such as a missing config or a failed reply, because only a thrown exception
        // skips this code.
        jedisCluster.set(refundRequest.getOutOrderNo()+"HisReturn",refundRequest.getTransType());
        jedisCluster.expire(refundRequest.getOutOrderNo()+"HisReturn",60*60*2);
        jedisCluster.set(refundRequest.getOutOrderNo()+"id",refundRequest.getOrderNo());
        jedisCluster.expire(refundRequest.getOutOrderNo()+"id",60*60*2);
        return outreachResponse;
    }

    /**
     * Full refund of a registration for the hospital-started flow. Unlike refundforHis it has no
     * admission-date deadline check, and it uses the GH merchant config and the return-HIS notify
     * URL. After a reply code of "1" it writes the pay order, then the record, then the pay order
     * again. The response carries the remote code and message.
     */
    public OutreachResponse<String> refundHisAppointment(HisRefundReqVO refundRequest) throws AppointmentException {
        OutreachResponse<String> outreachResponse = new OutreachResponse<>();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(refundRequest.getOrderNo());
        // A missing record and a record with a null status are both reported as an empty record,
        // so the status comparison below never sees a null.
        if(appointmentRecordEntity==null || appointmentRecordEntity.getAppointStatus()==null ){
            throw new AppointmentException("当前挂号记录查询为空！");
        }else if(!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return OutreachResponse.error(NOT_CONFIG);
        }
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        // The update entity is prepared here but is written only after the remote service accepts
        // the refund.
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.HIS_REFUND.getValue().intValue());

        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        if (payorderEntity ==null||payorderEntity.getDealSeq() == null ||"".equals(payorderEntity.getDealSeq())) {
            throw new AppointmentException("DealSeq为空！");
        }
        RequestRefundOrderVoReq  requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        // The pay channel is a fixed literal here, whatever pay channel code the record holds.
        requestRefundOrderVoReq.setPayChannel("WECHAT");
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getReturnHisRefundNotifyUrl());
        Map<String,String>  map  = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("refund method--------> begain");
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        //1表示退款申请成功
        log.info("refund请求退款返回信息：baseResponse:{}",baseResponse);
        if (null == baseResponse){
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }
        if(!baseResponse.getCode().equals("1")) {
            log.error(ERROR_INFO,baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }
        // First update: the pay order is set to awaiting confirmation with channel HIS_REFUND.
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // Second update, using the same entity: the refund status becomes REFUND_AND_CONFIRMATION
        // with a refund time. The pay order therefore ends in this status, not in awaiting
        // confirmation.
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundTime(new Date());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        // On success, issucess holds the remote code, which is "1" at this point, and the message
        // is the remote message.
        outreachResponse.setIssucess(baseResponse.getCode());
        outreachResponse.setMessage(baseResponse.getMsg());
        return outreachResponse;
    }

    /**
     * Outpatient refund started by the hospital, either full or partial. It requires a PAID
     * business order and its recharge payment order, and uses the JF merchant config. The fee and
     * the paid money are both cut to three decimals before they are compared. A fee that is not
     * numeric throws NumberFormatException out of this method, because nothing here catches it.
     */
    public OutreachResponse<String> refundHisPay(HisRefundReqVO refundRequest) throws OutpatientPaymentException {
        OutreachResponse<String> outreachResponse = new OutreachResponse<>();
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(refundRequest.getOrderNo());
        if (null == opBusinessOrderEntity) {
            log.error("outpatientRefundForHis->查询订单信息失败，查询receptId为:{}", refundRequest.getOrderNo());
            throw new OutpatientPaymentException(REFUND_ORDER_ERROR);
        }
        if(!opBusinessOrderEntity.getStatus().equals(BusinessOrderStatusEnum.PAID.getValue())) {
            throw new OutpatientPaymentException(NO_REFUND);
        }
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(opBusinessOrderEntity.getOutPatientId());
        if (null == opRechargePaymentOrderEntity) {
            log.error("RoutpatientRefundForHis->查询订单信息失败，查询receptId为:{}", refundRequest.getOrderNo());
            throw new OutpatientPaymentException(REFUND_ORDER_ERROR);
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqJF());
        if (null == serviceMerchantConfigEntity) {
            throw new OutpatientPaymentException(NOT_CONFIG);
        }

        // 比较his传入的退款金额与支付金额是否一致
        BigDecimal payMoney = opBusinessOrderEntity.getMoney().setScale(3,RoundingMode.DOWN);
        // Values are truncated with RoundingMode.DOWN. For money 10.00: a fee of "9.9999" becomes
        // 9.999, a partial refund; "10.0004" becomes 10.000, a full refund; "0.0009" becomes 0.000
        // and is refused by the sign check below.
        BigDecimal refundFee = new BigDecimal(refundRequest.getRefundFee()).setScale(3,RoundingMode.DOWN);
        if (refundFee.signum() <= 0) {
            log.error("refundHisPay->退费金额不合法,退费金额参数为：{}", refundRequest.getRefundFee());
            throw new OutpatientPaymentException("退款失败，退费金额格式不合法！");
        }
        if (refundFee.compareTo(payMoney) > 0) {
            log.error("refundHisPay->退费金额大于缴费金额,退费金额参数为：{}", refundFee.toString());
            throw new OutpatientPaymentException(REFUND_AMOUNTS_FAIL);
        }

        RequestRefundOrderVoReq  refundOrderVoReq = new RequestRefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());

        // equals on BigDecimal also compares scale, and it works here because both values were set
        // to scale 3. A full refund reuses the outpatient id as the out trade number. A partial
        // refund sends the caller's refund serial number instead, so each partial refund has its
        // own number.
        if(payMoney.equals(refundFee)){
            refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
        }else {
            refundOrderVoReq.setOutTradeNo(refundRequest.getRefundSerialNo());
        }
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        // The total amount is the business order's unscaled money, while the refund amount is the
        // truncated fee.
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(refundFee);
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getReturnHisRefundNotifyUrl());
        Map<String,String>  map  = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("refund method--------> begain");
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        //1表示退款申请成功
        log.info("refund请求退款返回信息：baseResponse:{}",baseResponse);
        if (null == baseResponse){
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }
        if(!baseResponse.getCode().equals("1")) {
            log.error(ERROR_INFO,baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }
        // 全部退款调用接口待退款，部分退款调用接口部分退款
        if(payMoney.equals(refundFee)){
            opRechargePaymentOrderEntity.setRemark("his调用退款订单，发起退款");
            opRechargePaymentOrderEntity.setOrderType((byte)OrderTypeEnum.REFUND_ORDER.getValue().intValue());
            opRechargePaymentOrderEntity.setPayStatus((byte)PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        }else {
            opRechargePaymentOrderEntity.setRemark("his调用退款订单，发起部分退款");
        }
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());
        // updateByPrimaryKey is called whichever branch ran above, so both the full and the
        // partial refund record the update time and refund type.
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

        outreachResponse.setIssucess(baseResponse.getCode());
        outreachResponse.setMessage(baseResponse.getMsg());
        return outreachResponse;
    }

    /**
     * Inpatient-deposit refund started by the hospital, either full or partial. It requires a PAID
     * deposit detail and its pay order, and uses the ZY merchant config. It follows the same
     * truncation and comparison rules as refundHisPay, but takes the paid amount from the deposit
     * detail's money. A fee that is not numeric throws NumberFormatException, because nothing here
     * catches it.
     */
    public OutreachResponse<String> refundHisHospitalization(HisRefundReqVO refundRequest) throws OutreachException {
        OutreachResponse<String> outreachResponse = new OutreachResponse<>();
        // 查询住院充值流水详情
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(refundRequest.getOrderNo());
        if (null == inpatientDepositDetailEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receiptId为:{}",refundRequest.getOrderNo());
            throw new OutreachException("退款失败，查询住院充值明细信息为空！");
        }
        if(inpatientDepositDetailEntity.getStatus().intValue() != InpatientDepositDetailStatusEnum.PAID.getValue().intValue()){
            throw new OutreachException(NO_REFUND);
        }
        // 查询充值支付订单
        InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
        if (null == inpatientPayorderEntity) {
            log.error("RefundServiceImpl.checkParams->查询订单信息失败，查询receiptId为:{}",refundRequest.getOrderNo());
            throw new OutreachException("退款失败，查询住院支付订单信息为空！");
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqZY());
        if (null == serviceMerchantConfigEntity) {
            throw new OutreachException(NOT_CONFIG);
        }


        // 比较his传入的退款金额与支付金额是否一致
        BigDecimal payMoney = inpatientDepositDetailEntity.getMoney().setScale(3,RoundingMode.DOWN);
        BigDecimal refundFee = new BigDecimal(refundRequest.getRefundFee()).setScale(3,RoundingMode.DOWN);
        if (refundFee.signum() <= 0) {
            log.error("refundHisHospitalization->退费金额不合法,退费金额参数为：{}", refundRequest.getRefundFee());
            throw new OutreachException("退款失败，退费金额格式不合法！");
        }
        if (refundFee.compareTo(payMoney) > 0) {
            log.error("refundHisHospitalization->退费金额大于缴费金额,退费金额参数为：{}", refundFee.toString());
            throw new OutreachException(REFUND_AMOUNTS_FAIL);
        }

        RequestRefundOrderVoReq  refundOrderVoReq = new RequestRefundOrderVoReq();
        refundOrderVoReq.setPayChannel(inpatientPayorderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());

        // A full refund sends the deposit's order sequence as the out trade number. A partial
        // refund sends the caller's refund serial number instead.
        if(payMoney.equals(refundFee)){
            refundOrderVoReq.setOutTradeNo(inpatientDepositDetailEntity.getOrderSeq());
        }else {
            refundOrderVoReq.setOutTradeNo(refundRequest.getRefundSerialNo());
        }

        refundOrderVoReq.setDealTradeNo(inpatientPayorderEntity.getDealSeq());
        refundOrderVoReq.setTotalAmount(inpatientDepositDetailEntity.getMoney());
        refundOrderVoReq.setRefundAmount(refundFee);
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getReturnHisRefundNotifyUrl());
        Map<String,String>  map  = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("refund method--------> begain");
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        //1表示退款申请成功
        log.info("refund请求退款返回信息：baseResponse:{}",baseResponse);
        if (null == baseResponse){
            log.error(BASERESPONSE_NULL);
            return OutreachResponse.error(NETWORK_EXCEPTION);
        }
        if(!baseResponse.getCode().equals("1")) {
            log.error(ERROR_INFO,baseResponse.getMsg());
            return OutreachResponse.error(REQ_ERROR_FAIL);
        }
        // The response fields are filled before the pay order update. If the update throws, the
        // exception propagates and the filled response is never returned.
        outreachResponse.setIssucess(baseResponse.getCode());
        outreachResponse.setMessage(baseResponse.getMsg());
        // 全部退款调用接口待退款，部分退款调用接口部分退款
        if(payMoney.equals(refundFee)){
            inpatientPayorderEntity.setRemark("his调用退款订单，待退款");
            inpatientPayorderEntity.setOrderType((byte)OrderTypeEnum.REFUND_ORDER.getValue().intValue());
            inpatientPayorderEntity.setPayStatus((byte)PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        }else {
            inpatientPayorderEntity.setRemark("his调用退款订单部分退，待退款");
        }
        inpatientPayorderEntity.setUpdateTime(new Date());
        inpatientPayorderEntity.setRefundType(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue());
        inpatientPayorderEntityMapper.updateByPrimaryKeySelective(inpatientPayorderEntity);
        return outreachResponse;
    }


}

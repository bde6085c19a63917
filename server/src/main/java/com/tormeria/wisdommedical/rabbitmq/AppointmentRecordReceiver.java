/*
 * Polls the payment gateway for orders still unpaid and finishes them from two RabbitMQ listeners.
 * process handles order types 1 to 4 by asking payOrderApi for the order status. A success runs
 * the matching PayCallBackService callback. For types 1 to 3 a timeout closes the order, and any
 * other answer republishes the same PayOrder as the next delayed round. payCompensation handles
 * card-pay orders by querying through EncryptUtils and, on success, hands the status update to
 * ICardService on the task executor. PayOrder.number is the round counter for both chains: each
 * helper raises it before requeueing and reads NumberTimeEnum for the next delay.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.his.api.PayOrderApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.payOrder.CloseOrderReqVo;
import com.tormeria.his.pojo.vo.payOrder.CloseOrderResVo;
import com.tormeria.his.pojo.vo.payOrder.QueryOrderReqVo;
import com.tormeria.his.pojo.vo.payOrder.QueryOrderResVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.NumberTimeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.CardPayOrderMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.CardPayOrderEntity;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OrderBarcodeReq;
import com.tormeria.wisdommedical.model.PayOrder;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.pojo.vo.repsvo.queryOrderRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.OrderMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class AppointmentRecordReceiver {


    private static final Logger log = LoggerFactory.getLogger(AppointmentRecordReceiver.class);

    /**
     * Holds the appointment record whose stored status decides whether a round for types 1 and 2
     * does any work.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Supplies organ code, app id, merchant codes and the barcode query setting used in gateway
     * requests and callback payloads.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Used only to publish the next delayed round through OrderMqUtils.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private PayCallBackService payCallBackService;

    @Autowired
    private InHospitalService inHospitalService;

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    /**
     * Gives every gateway query and close request its own transaction id.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private PayOrderApi payOrderApi;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    EncryptUtils encryptUtils;

    @Autowired
    private CardPayOrderMapper cardPayOrderMapper;

    @Autowired
    private ICardService iCardService;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    /**
     * Runs the card-pay status updates of payCompensation off the listener thread, so the listener
     * returns before the update finishes.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Put on every callback payload that process builds, whatever the order type.
     */
    public static final String SERVICE_CODE = "ZHJY-APPOINTMENT";


    /**
     * Consumes the delayed pay-check messages. Blank payloads and types other than 1 to 4 are
     * ignored. Each message is one polling round for one order, and the next round is scheduled by
     * the query helpers, or by resendPayCheck when a payment callback fails.
     */
    @RabbitListener(queues = "wisdommedical.appointment.delayed.pay")
    @RabbitHandler
    public void process(String data) {
        try {
            log.info("查询支付状态rabbit mq:{}", JSON.toJSON(data));
            if (StringUtils.isNotBlank(data)) {
                PayOrder payOrder = JSON.parseObject(data, PayOrder.class);
                // orderNo serves as the gateway order number for query and close, and as the
                // sysAppointId key for types 1 and 2.
                int type = payOrder.getType();
                String orderNo = payOrder.getOrderNo();
                switch (type) {
                    //当日挂号
                    case 1:
                        // A round does work only while the record is WAIT_PAY; once a callback
                        // moves it on, later queued rounds end here without querying. A missing
                        // record throws inside the try and ends in the outer catch.
                        AppointmentRecordEntity dayAppointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId
                                (orderNo);
                        if (Objects.equals(dayAppointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum
                                .WAIT_PAY.getValue())) {
                            // Returns 1 for paid, 0 once the counter reached 8 without success,
                            // and 2 otherwise, in which case the next round is already queued.
                            queryOrderRes queryOrderRes = queryOrderStatus(payOrder);
                            //已超时，关闭订单
                            if (queryOrderRes.getI() == 0) {
                                // The close request mirrors the query: same channel, organ code
                                // and keyword style, with a fresh transaction id.
                                GatewayRequest<CloseOrderReqVo> closegatewayRequest = new GatewayRequest<CloseOrderReqVo>();
                                CloseOrderReqVo closeOrderReqVo = new CloseOrderReqVo();
                                closeOrderReqVo.setOrderNo(orderNo);
                                closegatewayRequest.setBody(closeOrderReqVo);
                                closegatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
                                closegatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
                                closegatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
                                closegatewayRequest.setKeyWord("closeOrderRequestVoReq");
                                closegatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
                                GatewayResponse<CloseOrderResVo> closeOrderResVoGatewayResponse =
                                        payOrderApi.closeOrder(closegatewayRequest);
                                log.info("关闭订单出参:{}", JSON.toJSON(closeOrderResVoGatewayResponse));
                                // A close that does not report SUCCESS is only logged and no
                                // further round is scheduled. A response without data throws and
                                // lands in the outer catch.
                                if (!Objects.equals("SUCCESS", closeOrderResVoGatewayResponse
                                        .getData().getStatus())) {
                                    System.out.println(closeOrderResVoGatewayResponse.getData().getStatus());
                                    log.error("关闭订单订单失败");
                                }
                            } else if (queryOrderRes.getI() == 1) {
                                try {
                                    log.info("=======>当日挂号支付开始回调");
                                    ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                                    responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                    // dealTradeNo is the gateway's payNo from this query, while
                                    // amount and pay time come from the queued message, not from
                                    // the gateway.
                                    responseNotifyRestVo.setDealTradeNo(queryOrderRes.getPayNo());
                                    responseNotifyRestVo.setOutTradeNo(payOrder.getOrderNo());
                                    responseNotifyRestVo.setTotalAmount(payOrder.getTotalAmount());
                                    responseNotifyRestVo.setPayChannel("WX");
                                    responseNotifyRestVo.setPayTime(payOrder.getPayTime());
                                    responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                    payCallBackService.dayAppointmentCallBack(responseNotifyRestVo);
                                } catch (AppointmentException e) {
                                    log.error("当日挂号充值回调异常", e);
                                    // Only AppointmentException leads to a retry. The order is
                                    // queued again, and if the record is still WAIT_PAY and paid,
                                    // the next round runs the callback again.
                                    resendPayCheck(payOrder);
                                }
                                log.info("=======>当日挂号支付回调结束");
                            }
                        }
                        break;

                    //预约挂号
                    case 2:
                        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId
                                (orderNo);
                        // Same flow as type 1, except that the callback payload is signed.
                        if (Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY
                                .getValue())) {
                            queryOrderRes queryOrderRes = queryOrderStatus(payOrder);
                            //已超时，关闭订单
                            if (queryOrderRes.getI() == 0) {
                                GatewayRequest<CloseOrderReqVo> closegatewayRequest = new GatewayRequest<CloseOrderReqVo>();
                                CloseOrderReqVo closeOrderReqVo = new CloseOrderReqVo();
                                closeOrderReqVo.setOrderNo(orderNo);
                                closegatewayRequest.setBody(closeOrderReqVo);
                                closegatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
                                closegatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
                                closegatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
                                closegatewayRequest.setKeyWord("closeOrderRequestVoReq");
                                closegatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
                                GatewayResponse<CloseOrderResVo> closeOrderResVoGatewayResponse =
                                        payOrderApi.closeOrder(closegatewayRequest);
                                log.info("关闭订单出参:{}", JSON.toJSON(closeOrderResVoGatewayResponse));
                                if (!Objects.equals("SUCCESS", closeOrderResVoGatewayResponse
                                        .getData().getStatus())) {
                                    System.out.println(closeOrderResVoGatewayResponse.getData().getStatus());
                                    log.error("关闭订单订单失败");
                                }
                            } else if (queryOrderRes.getI() == 1) {
                                try {
                                    log.info("=======>开始回调");
                                    ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                                    responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                    responseNotifyRestVo.setDealTradeNo(queryOrderRes.getPayNo());
                                    responseNotifyRestVo.setOutTradeNo(payOrder.getOrderNo());
                                    responseNotifyRestVo.setTotalAmount(payOrder.getTotalAmount());
                                    responseNotifyRestVo.setPayChannel("WX");
                                    responseNotifyRestVo.setPayTime(payOrder.getPayTime());
                                    responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                    // The sign is computed from the payload's keys and values
                                    // after every other field is set, so it covers them; a field
                                    // set after this line would be left out. The key is the
                                    // applyKey of the merchant config found by mchCode and
                                    // bizSysSeqGH. A missing config throws, and since that is not
                                    // an AppointmentException it reaches the outer catch without a
                                    // resend.
                                    responseNotifyRestVo.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(responseNotifyRestVo), serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH()).getApplyKey()));
                                    payCallBackService.appointmentCallBack(responseNotifyRestVo);
                                } catch (AppointmentException e) {
                                    log.error("预约挂号充值回调异常", e);
                                    resendPayCheck(payOrder);
                                }
                                log.info("=======>回调结束");
                            }
                        }
                        break;

                    case 3:
                        //住院预交金支付
                        //查询订单状态
                        queryOrderRes inQueryOrderRes = queryOrderStatus(payOrder);
                        // Unlike types 1 and 2 there is no stored status check, so every round of
                        // this type queries the gateway until it returns 0 or 1.
                        if (inQueryOrderRes.getI() == 0) {
                            //已超时，关闭订单
                            GatewayRequest<CloseOrderReqVo> closegatewayRequest = new GatewayRequest<CloseOrderReqVo>();
                            CloseOrderReqVo closeOrderReqVo = new CloseOrderReqVo();
                            closeOrderReqVo.setOrderNo(orderNo);
                            closegatewayRequest.setBody(closeOrderReqVo);
                            closegatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
                            closegatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
                            closegatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
                            closegatewayRequest.setKeyWord("closeOrderRequestVoReq");
                            closegatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
                            GatewayResponse<CloseOrderResVo> closeOrderResVoGatewayResponse =
                                    payOrderApi.closeOrder(closegatewayRequest);
                            log.info("关闭订单出参:{}", JSON.toJSON(closeOrderResVoGatewayResponse));
                            if (!Objects.equals("SUCCESS", closeOrderResVoGatewayResponse
                                    .getData().getStatus())) {
                                System.out.println(closeOrderResVoGatewayResponse.getData().getStatus());
                                log.error("关闭订单订单失败");
                            }
                        } else if (inQueryOrderRes.getI() == 1) {
                            //支付回调
                            log.info("=======》回调开始");
                            try {
                                ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                                responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                responseNotifyRestVo.setDealTradeNo(inQueryOrderRes.getPayNo());
                                responseNotifyRestVo.setOutTradeNo(payOrder.getOrderNo());
                                responseNotifyRestVo.setTotalAmount(payOrder.getTotalAmount());
                                responseNotifyRestVo.setPayChannel("WX");
                                responseNotifyRestVo.setPayTime(payOrder.getPayTime());
                                responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                // Only this payload carries the visit number from the message.
                                responseNotifyRestVo.setVisitNo(payOrder.getVisitNo());
                                payCallBackService.inHospDepositPayCallBack(responseNotifyRestVo);
                                log.info("========》回调结束");
                            } catch (InHospitalException e) {
                                log.error("住院预交金回调异常", e);
                                // On InHospitalException the order is queued again, as in the
                                // appointment branches.
                                resendPayCheck(payOrder);
                            }
                        }
                        break;
                    //门诊支付
                    case 4:
                        //查询订单状态
                        queryOrderRes outQueryOrderRes = outpatinetQueryOrderStatus(payOrder);
                        // Outpatient rounds use the limit of 17 in outpatinetQueryOrderStatus. A
                        // result of 0 closes nothing here, so an order that never succeeds simply
                        // stops being polled.
                        if (outQueryOrderRes.getI() == 1) {
                            log.info("=======》回调开始");
                            try {
                                ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                                responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                responseNotifyRestVo.setDealTradeNo(outQueryOrderRes.getPayNo());
                                responseNotifyRestVo.setOutTradeNo(payOrder.getOrderNo());
                                responseNotifyRestVo.setTotalAmount(payOrder.getTotalAmount());
                                responseNotifyRestVo.setPayChannel("WX");
                                responseNotifyRestVo.setPayTime(payOrder.getPayTime());
                                responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                payCallBackService.outpatientPaymentCallBack(responseNotifyRestVo);
                            } catch (OutpatientPaymentException e) {
                                // A failed outpatient callback is only logged and, unlike the
                                // other types, not queued again.
                                log.error("门诊缴费支付回调异常", e);
                            }
                            log.info("=======》回调结束");
                        }
                        break;
                }
            }

        } catch (Exception e) {
            // Any runtime failure in a round, such as a null record or close response, ends here
            // with only the message logged. The listener then returns normally, so the message is
            // not redelivered; a further round exists only if a helper had already queued one.
            log.error("监听到mq异常：{}", e.getMessage());
        }
    }


    /**
     * Consumes delayed payment-check messages. Each message names an order type and id; types 1,
     * 2 and 3 are handled, and any other type is dropped without logging.
     */
    @RabbitListener(queues = "wisdommedical.pay.compensation")
    @RabbitHandler
    public void payCompensation(String data) {
        log.info("查询支付状态rabbit mq:{}",JSON.toJSON(data));
        try {
            // Returns on null, empty or whitespace-only payloads.
            if(!StringUtils.isNotBlank(data)){
                return;
            }
            PayOrder payOrder = JSON.parseObject(data, PayOrder.class);

            int type = payOrder.getType();
            // id is the card-pay order's sysId; that order links to the appointment or outpatient
            // record checked below.
            String id = payOrder.getId();

            if(1==type){
                //挂号
                CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(id);
                // A missing card-pay order throws a NullPointerException here, which the outer
                // catch logs.
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cardPayOrderEntity.getAppointmentId());
                // A missing appointment is logged and dropped; no further round is queued for it.
                if(Objects.isNull(appointmentRecordEntity)){
                    log.error("mq处理挂号异常:{}",cardPayOrderEntity);
                    return;
                }

                //如果还是待付款状态
                if(Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())){
                    // Queries by the appointment's payTransationId. On a miss the helper has
                    // already queued the next compensation round, so nothing else is needed here.
                    boolean bool = this.queryOrderStatus(appointmentRecordEntity.getPayTransationId(),payOrder);
                    if(bool){
                        // The update runs asynchronously, and bool is always true inside the task
                        // because the task only starts when it is. Only InHospitalException is
                        // caught in the task, so other exceptions surface on the executor thread
                        // and never reach this method's catch.
                        taskExecutor.execute(()->{
                            UpdateStatusVoReq statusVoReq = new UpdateStatusVoReq();
                            statusVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                            statusVoReq.setSysId(id);
                            statusVoReq.setBool(bool);
                            statusVoReq.setPayType("WECHAT");
                            try {
                                iCardService.queryCardPayStatusAppoint(statusVoReq);
                            } catch (InHospitalException e) {
                                log.error("mq处理挂号异常",e);
                            }
                        });
                    }
                }
            }else if(2==type){
                //预约挂号
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cardPayOrderMapper.selectBySysId(id).getAppointmentId());
                if(Objects.isNull(appointmentRecordEntity)){
                    log.error("mq处理挂号异常:{}",appointmentRecordEntity);
                    return;
                }

                //如果还是待付款状态
                if(Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())){
                    boolean bool = this.queryOrderStatus(appointmentRecordEntity.getPayTransationId(),payOrder);
                    if(bool){
                        taskExecutor.execute(()->{
                            UpdateStatusVoReq statusVoReq = new UpdateStatusVoReq();
                            statusVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                            statusVoReq.setSysId(id);
                            statusVoReq.setBool(bool);
                            statusVoReq.setPayType("WECHAT");
                            try {
                                // The nested try gives AppointmentException and
                                // InHospitalException from queryCardPayStatusSubAppoint their own
                                // log messages.
                                try {
                                    iCardService.queryCardPayStatusSubAppoint(statusVoReq);
                                } catch (AppointmentException e) {
                                    log.error("mq预约挂号逻辑执行异常",e);
                                }
                            } catch (InHospitalException e) {
                                log.error("mq处理挂号异常",e);
                            }
                        });
                    }
                }
            }else if(3==type){
                //门诊处方缴纳
                CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(id);

                // Looks up the outpatient business order by the card-pay order's outpatientId; its
                // status, not an appointment status, gates this type.
                OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(cardPayOrderEntity.getOutpatientId());
                if(Objects.isNull(opBusinessOrderEntity)){
                    log.error("mq处理门诊缴费异常:{}",cardPayOrderEntity);
                    return;
                }

                if(Objects.equals(opBusinessOrderEntity.getStatus(), BusinessOrderStatusEnum.NOT_PAY.getValue())) {
                    // Uses the card-pay order's dealSeq as the trade number, which
                    // queryOrderStatus must be able to parse as a long.
                    boolean bool = this.queryOrderStatus(cardPayOrderEntity.getDealSeq(), payOrder);

                    if (bool) {
                        taskExecutor.execute(() -> {
                            // The request starts from the JSON in payOrder.data, then four fields
                            // are overwritten from the business order and the message id.
                            QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO = JSONObject.parseObject(payOrder.getData(), QueryOutPatientPayStatusReqVO.class);
                            queryOutPatientPayStatusReqVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
                            queryOutPatientPayStatusReqVO.setHospitalName(opBusinessOrderEntity.getOrganName());
                            queryOutPatientPayStatusReqVO.setClinicNo(opBusinessOrderEntity.getAdmId());
                            queryOutPatientPayStatusReqVO.setSysId(id);
                            try {
                                iCardService.queryCardPayStatusOutPatient(queryOutPatientPayStatusReqVO);
                            } catch (Exception e) {
                                log.error("mq处理门诊缴费异常",e);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Logs with the stack trace. The message is not redelivered, and no further round is
            // queued unless queryOrderStatus already sent one.
            log.error("mq处理异常",e);
        }
    }

    /**
     * 查看订单支付状态，并处理
     */
    public boolean queryOrderStatus(String outTradeNo,PayOrder payOrder){
        // Returns true only when the barcode query answers resultCode "0"; otherwise it schedules
        // the next compensation round and returns false.
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        // outTradeNo must be a decimal long; a null or non-numeric value throws
        // NumberFormatException out of this method.
        orderBarcodeReq.setOutTradeNo(Long.parseLong(outTradeNo));
        HashMap<String,Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}",map);
        HisPayRes hisPayRes = null;
        try {
            // A failed query is logged and leaves hisPayRes null, which falls through to the retry
            // path like an unpaid answer.
            hisPayRes = encryptUtils.queryPolymer("003", map, propertiesConstant.getOrderBarcode(), HisPayRes.class);
        }catch (Exception e){
            log.info("查询支付状态异常",e);
        }
        log.info("hisPayRes:{}", JSON.toJSONString(hisPayRes));
        if(hisPayRes != null && Objects.equals(hisPayRes.getResultCode(),"0")){
            return true;
        }

        // Raises the counter and requeues with the delay NumberTimeEnum maps to the new count, and
        // stops when that is null. For example number 2 becomes 3, and the message is sent with
        // the delay for 3. The counter is written back to the caller's PayOrder only when a round
        // is sent.
        int number = payOrder.getNumber();
        number++;
        Long display = NumberTimeEnum.getDisplay(number);
        if(Objects.nonNull(display)){
            payOrder.setNumber(number);
            // Uses the compensation sender, so the next round returns to payCompensation, not
            // process.
            OrderMqUtils.senderPayCompensation(rabbitTemplate, JSON.toJSONString(payOrder),display);
        }
        return false;
    }

    /**
     * 查询订单状态
     */
    public queryOrderRes queryOrderStatus(PayOrder payOrder) {
        queryOrderRes queryOrderRes = new queryOrderRes();
        GatewayRequest<QueryOrderReqVo> gatewayRequest = new GatewayRequest<QueryOrderReqVo>();
        QueryOrderReqVo queryOrderReqVo = new QueryOrderReqVo();
        queryOrderReqVo.setOrderNo(payOrder.getOrderNo());
        gatewayRequest.setBody(queryOrderReqVo);
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("queryOrderRequestVoReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        GatewayResponse<QueryOrderResVo> queryOrderResVoGatewayResponse = null;
        try {
            // A thrown query is logged and treated like an unpaid answer.
            queryOrderResVoGatewayResponse = payOrderApi.queryOrder(gatewayRequest);
        } catch (Exception e) {
            log.info("查询支付状态异常", e);
        }
        log.info("queryOrderResVoGatewayResponse:{}", JSON.toJSONString(queryOrderResVoGatewayResponse));
        // A failed query (no response, or one without data) counts as unpaid.
        QueryOrderResVo queryOrderResVo = queryOrderResVoGatewayResponse == null ? null : queryOrderResVoGatewayResponse.getData();
        // payNo is copied even when unpaid; process reads it only after a result of 1.
        queryOrderRes.setPayNo(queryOrderResVo == null ? null : queryOrderResVo.getPayNo());
        //执行回调
        if (queryOrderResVo != null && "SUCCESS".equals(queryOrderResVo.getStatus())) {
            log.info("支付状态" + queryOrderResVo.getStatus());
            queryOrderRes.setI(1);
            return queryOrderRes;
        } else if ((queryOrderResVo == null || !Objects.equals("SUCCESS",
                queryOrderResVo.getStatus())) && payOrder.getNumber() >= 8) {
            // Reached with number 8 or more and no success, so the order counts as timed out. The
            // counter is checked before it is raised, so a message sent with 8 still gets one
            // query.
            queryOrderRes.setI(0);
            return queryOrderRes;
        } else {
            // Here the read count is below 8, so the check below always passes. For example a
            // round read with 7 queues one with 8, and that round returns 0 unless paid.
            int number = payOrder.getNumber() + 1;
            Long display = NumberTimeEnum.getDisplay(number);
            if (number <= 8) {
                payOrder.setNumber(number);
                OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), display);
            }
        }
        queryOrderRes.setI(2);
        return queryOrderRes;
    }

    /**
     * 查询门诊订单支付状态
     */
    public queryOrderRes outpatinetQueryOrderStatus(PayOrder payOrder) {
        // Same query as queryOrderStatus, with the give-up limit raised from 8 to 17. A round read
        // with 16 queues one with 17, and a round read with 17 that is still unpaid returns 0.
        queryOrderRes queryOrderRes = new queryOrderRes();
        GatewayRequest<QueryOrderReqVo> gatewayRequest = new GatewayRequest<QueryOrderReqVo>();
        QueryOrderReqVo queryOrderReqVo = new QueryOrderReqVo();
        queryOrderReqVo.setOrderNo(payOrder.getOrderNo());
        gatewayRequest.setBody(queryOrderReqVo);
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("queryOrderRequestVoReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        GatewayResponse<QueryOrderResVo> queryOrderResVoGatewayResponse = null;
        try {
            queryOrderResVoGatewayResponse = payOrderApi.queryOrder(gatewayRequest);
        } catch (Exception e) {
            log.info("查询支付状态异常", e);
        }
        log.info("queryOrderResVoGatewayResponse:{}", JSON.toJSONString(queryOrderResVoGatewayResponse));
        QueryOrderResVo queryOrderResVo = queryOrderResVoGatewayResponse == null ? null : queryOrderResVoGatewayResponse.getData();
        queryOrderRes.setPayNo(queryOrderResVo == null ? null : queryOrderResVo.getPayNo());
        //执行回调
        if (queryOrderResVo != null && "SUCCESS".equals(queryOrderResVo.getStatus())) {
            log.info("支付状态" + queryOrderResVo.getStatus());
            queryOrderRes.setI(1);
            return queryOrderRes;
        } else if ((queryOrderResVo == null || !Objects.equals("SUCCESS",
                queryOrderResVo.getStatus())) && payOrder.getNumber() >= 17) {
            queryOrderRes.setI(0);
            return queryOrderRes;
        } else {
            int number = payOrder.getNumber() + 1;
            Long display = NumberTimeEnum.getDisplay(number);
            // The check always passes, because the branch above took counts of 17 and more.
            if (number <= 17) {
                payOrder.setNumber(number);
                OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), display);
            }
        }
        queryOrderRes.setI(2);
        return queryOrderRes;
    }

    /**
     * Re-sends the order to the delayed queue after a failed payment callback. A null delay from
     * NumberTimeEnum ends the chain.
     */
    private void resendPayCheck(PayOrder payOrder) {
        // There is no upper count here; only NumberTimeEnum returning null for the new count stops
        // these retries. A paid order makes the query return 1 before the limit is read, so
        // repeated callback failures keep cycling through here.
        int number = payOrder.getNumber() + 1;
        Long display = NumberTimeEnum.getDisplay(number);
        if (Objects.nonNull(display)) {
            payOrder.setNumber(number);
            OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), display);
        }
    }

}

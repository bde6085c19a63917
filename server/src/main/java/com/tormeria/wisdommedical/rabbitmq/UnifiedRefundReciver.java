/*
 * Consumes refund-status messages from a RabbitMQ queue, each a JSON PayRefundOrder, and asks the
 * HIS payment gateway whether that refund has finished. process parses the message, runs
 * queryOrderStatus for types 1 to 4, and on SUCCESS builds a ResponseRefundNotifyRestVo and hands
 * it to the RefundCallBackService method for that type. While the refund is not SUCCESS,
 * queryOrderStatus raises the attempt counter inside the message and re-publishes it with a delay
 * taken from NumberTimeEnum, so this same listener receives it again later. Types 1 and 2 set a
 * sign on the callback using an apply key from the merchant config table, while types 3 and 4 send
 * it without setting a sign.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.api.PayOrderApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.payOrder.QueryRefundReqVo;
import com.tormeria.his.pojo.vo.payOrder.QueryRefundResVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.NumberTimeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRefundOrder;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.RefundCallBackService;
import com.tormeria.wisdommedical.util.OrderMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 *@Description 统一退费消息消费 用于延迟获取退费状态
 */

@Component
public class UnifiedRefundReciver {
    private static final Logger  log = LoggerFactory.getLogger(UnifiedRefundReciver.class);
    /**
     * Supplies a fresh transaction id for each gateway refund query.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Supplies the app id, organ code, merchant code and the two business system sequences used
     * for queries and signing.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Used only to re-publish a message for a delayed re-check of the same refund.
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
     * Gateway client whose queryRefund reports the refund status for an order and refund order
     * pair.
     */
    @Autowired
    private PayOrderApi payOrderApi;

    /**
     * Read once per signed callback to fetch the apply key, keyed by merchant code and business
     * system sequence.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Sent as serviceCode on every refund callback built by this listener.
     */
    public static final String SERVICE_CODE = "ZHJY-APPOINTMENT";

    /**
     * Receives each refund confirmed as SUCCESS, with one method per message type.
     */
    @Autowired
    private RefundCallBackService refundCallBackService;

    /**
     * Handles refund status checks. Type 1 is day registration, 2 appointment, 3 in-hospital and 4
     * outpatient. A blank body or any other type is dropped without a query. Each type runs its
     * callback only after the gateway reports SUCCESS.
     */
    @RabbitListener(queues  = RabbitMqConfig.REFUND_QUEUE_NAME)
    @RabbitHandler
    public void process(String  data ) {
        // Any exception thrown below, from JSON parsing, the gateway, signing or a callback, ends
        // in the outer catch and is only logged, so it never propagates to the listener container.
        try {
            log.info("查询退费状态rabbit mq:{}", JSON.toJSON(data));
            if (StringUtils.isNotBlank(data)){
                // The number field counts earlier checks of this refund, so a re-published message
                // resumes counting where the previous attempt stopped.
                PayRefundOrder payRefundOrder = JSON.parseObject(data, PayRefundOrder.class) ;
                int type = payRefundOrder.getType();
                String orderNo = payRefundOrder.getOrderNo();
                switch (type){
                    case 1: //日间挂号
                         // queryOrderStatus schedules the next check itself when the refund is not
                         // yet done, so a false result needs no handling here.
                         boolean  dayBool = queryOrderStatus(payRefundOrder);
                         if(dayBool){
                             try {
                                 log.info("============》退费回调开始");
                                 // All callback values come from the queued message or from
                                 // configuration, none from the gateway response, so the message
                                 // must carry the full order data.
                                 ResponseRefundNotifyRestVo responseNotifyRestVo =new ResponseRefundNotifyRestVo();
                                 responseNotifyRestVo.setDealTradeNo(payRefundOrder.getDealTradeNo());
                                 responseNotifyRestVo.setRefundNo(payRefundOrder.getRefundOrderNo());
                                 // The apply id comes from configuration rather than from the
                                 // message.
                                 responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                 responseNotifyRestVo.setRefundTime(payRefundOrder.getRefundTime());
                                 // Refund money and total amount both take the message's total
                                 // amount.
                                 responseNotifyRestVo.setRefundMoney(payRefundOrder.getTotalAmount());
                                 responseNotifyRestVo.setPayChannel(payRefundOrder.getPayChannel());
                                 responseNotifyRestVo.setOutTradeNo(payRefundOrder.getOrderNo());
                                 responseNotifyRestVo.setTotalAmount(payRefundOrder.getTotalAmount());
                                 // The service code has to be set before the sign line below,
                                 // which builds the sign from the fields already on the object;
                                 // the day type looks up its key with getBizSysSeq.
                                 responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                 // A callback exception is only logged. This message is not sent
                                 // again, because its status query already succeeded.
                                 responseNotifyRestVo.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(responseNotifyRestVo), serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq()).getApplyKey()));
                                 // Only AppointmentException is handled here; any other exception
                                 // from signing or this call, such as a missing merchant config
                                 // row, reaches the outer catch and skips the end log.
                                 refundCallBackService.dayRegistRefundCallBack(responseNotifyRestVo);
                             } catch (AppointmentException e) {
                                 log.error("预约挂号退费回调异常");
                             }
                             log.info("============》退费回调结束");
                         }
                        break;
                    case 2: //预约挂号
                        // Same flow as the day type, and likewise a false result has already
                        // scheduled the next check.
                        boolean   appoinBool = queryOrderStatus(payRefundOrder);
                            if (appoinBool) {
                                try {
                                    log.info("============》退费回调开始");
                                    ResponseRefundNotifyRestVo responseNotifyRestVo = new ResponseRefundNotifyRestVo();
                                    responseNotifyRestVo.setDealTradeNo(payRefundOrder.getDealTradeNo());
                                    responseNotifyRestVo.setRefundNo(payRefundOrder.getRefundOrderNo());
                                    responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                                    responseNotifyRestVo.setRefundTime(payRefundOrder.getRefundTime());
                                    responseNotifyRestVo.setRefundMoney(payRefundOrder.getTotalAmount());
                                    responseNotifyRestVo.setPayChannel(payRefundOrder.getPayChannel());
                                    responseNotifyRestVo.setOutTradeNo(payRefundOrder.getOrderNo());
                                    responseNotifyRestVo.setTotalAmount(payRefundOrder.getTotalAmount());
                                    responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                                    // Unlike the day type, the key is looked up with
                                    // getBizSysSeqGH, so appointment refunds are signed with a
                                    // different merchant config's apply key.
                                    responseNotifyRestVo.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(responseNotifyRestVo), serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH()).getApplyKey()));
                                    refundCallBackService.appointRefundCallBack(responseNotifyRestVo);
                                } catch (AppointmentException e) {
                                    log.error("预约挂号退费回调异常");
                                }
                                log.info("============》退费回调结束");
                            }
                        break;
                    case 3:  //住院缴费
                        // In-hospital refunds follow the same query-then-callback order, but the
                        // callback is built without a sign.
                        boolean inHosBool =  queryOrderStatus(payRefundOrder);
                        if(inHosBool){
                            log.info("============》退费回调开始");
                            ResponseRefundNotifyRestVo responseNotifyRestVo =new ResponseRefundNotifyRestVo();
                            responseNotifyRestVo.setDealTradeNo(payRefundOrder.getDealTradeNo());
                            responseNotifyRestVo.setRefundNo(payRefundOrder.getRefundOrderNo());
                            responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                            // In-hospital refunds use the current time as the refund time. The
                            // other types use the message's refundTime.
                            responseNotifyRestVo.setRefundTime(new Date());
                            responseNotifyRestVo.setRefundMoney(payRefundOrder.getTotalAmount());
                            responseNotifyRestVo.setPayChannel(payRefundOrder.getPayChannel());
                            responseNotifyRestVo.setOutTradeNo(payRefundOrder.getOrderNo());
                            responseNotifyRestVo.setTotalAmount(payRefundOrder.getTotalAmount());
                            responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                            // Only InHospitalException is caught locally; other exceptions go to
                            // the outer catch.
                            try {
                                refundCallBackService.inHospitalRefundCallBack(responseNotifyRestVo);
                            } catch (InHospitalException e) {
                                log.error("退费回调异常");
                            }
                            log.info("============》退费回调结束");
                        }

                        break;
                    case 4: //门诊缴费
                        // Outpatient refunds use the message's refundTime and, like type 3, set no
                        // sign.
                        boolean  outpatientBool = queryOrderStatus(payRefundOrder);
                        if(outpatientBool){
                            log.info("============》退费回调开始");
                            ResponseRefundNotifyRestVo responseNotifyRestVo =new ResponseRefundNotifyRestVo();
                            responseNotifyRestVo.setDealTradeNo(payRefundOrder.getDealTradeNo());
                            responseNotifyRestVo.setRefundNo(payRefundOrder.getRefundOrderNo());
                            responseNotifyRestVo.setApplyId(propertiesConstant.getAppId());
                            responseNotifyRestVo.setRefundTime(payRefundOrder.getRefundTime());
                            responseNotifyRestVo.setRefundMoney(payRefundOrder.getTotalAmount());
                            responseNotifyRestVo.setPayChannel(payRefundOrder.getPayChannel());
                            responseNotifyRestVo.setOutTradeNo(payRefundOrder.getOrderNo());
                            responseNotifyRestVo.setTotalAmount(payRefundOrder.getTotalAmount());
                            responseNotifyRestVo.setServiceCode(SERVICE_CODE);
                            // Only OutpatientPaymentException is caught here, and its stack trace
                            // is printed as well as logged.
                            try {
                                refundCallBackService.outpatientRefundCallBack(responseNotifyRestVo);
                            } catch (OutpatientPaymentException e) {
                                e.printStackTrace();
                                log.error("退费回调异常");
                            }
                            log.info("============》退费回调结束");
                        }
                        break;
                    default:
                        break;
                }
            }

        }catch (Exception e){
            // This catch also covers a body that is not valid PayRefundOrder JSON, so a malformed
            // message is logged and dropped without a status query.
            e.printStackTrace();
            log.error("监听到mq异常：{}",e);
        }

    }

    /**
    *@Description 查询退费状态
     */
    public boolean  queryOrderStatus( PayRefundOrder payRefundOrder){
        // The query is identified by both the order number and the refund order number taken from
        // the message.
        GatewayRequest<QueryRefundReqVo>  gatewayRequest = new GatewayRequest<>();
        QueryRefundReqVo queryRefundReqVo = new QueryRefundReqVo();
        queryRefundReqVo.setOrderNo(payRefundOrder.getOrderNo()); //订单号
        queryRefundReqVo.setRefundOrderNo(payRefundOrder.getRefundOrderNo());

        gatewayRequest.setBody(queryRefundReqVo);
        // Channel and channel name both carry the USER_APPLETS value.
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("queryRefundRequestVoReq");
        // Each query gets a new snowflake id, so every attempt carries its own transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        //发送请求获取状态
        GatewayResponse<QueryRefundResVo> queryRefundResVoGatewayResponse=null;
        // A gateway exception is swallowed here, so a failed call takes the same re-check path as
        // an unfinished refund.
        try {
            queryRefundResVoGatewayResponse = payOrderApi.queryRefund(gatewayRequest);
        } catch (Exception e) {
            log.info("查询支付状态异常", e);
        }
        // When the gateway call threw, the logged response is null.
        log.info("queryOrderResVoGatewayResponse:{}", JSON.toJSONString(queryRefundResVoGatewayResponse));
        // The refund counts as done only if the response and its data are present and the status
        // equals "SUCCESS" exactly; any other status, a null data or a null response means not
        // done.
        if(queryRefundResVoGatewayResponse != null && queryRefundResVoGatewayResponse.getData() != null
                && "SUCCESS".equals(queryRefundResVoGatewayResponse.getData().getStatus())){
            log.info("退费状态为SUCCESS");
            // 退款成功
            return true;
        }else{
            // 未成功则按次数延迟后重新查询，最多8次
            int number = payRefundOrder.getNumber()+1;
            // The delay for each attempt is looked up in NumberTimeEnum by attempt number.
            Long display = NumberTimeEnum.getDisplay(number);

            // Once the count passes 8, nothing is sent and false is returned, so the refund is
            // left unconfirmed and its callback never runs.
            if(number<= 8){
                // The count must be stored before serialising, so the next delivery continues from
                // it.
                payRefundOrder.setNumber(number);
                // The whole order is re-sent so that the trade number, amounts and channel are
                // still there when a later check succeeds.
                OrderMqUtils.senderDelayedRefundNo(rabbitTemplate, JSON.toJSONString(payRefundOrder), display);
            }
        }
        // False is returned after a re-check is scheduled as well, so the caller cannot tell a
        // scheduled retry from an exhausted one.
        return false;
    }



}

/*
 * Handles messages from a RabbitMQ queue, each carrying a JSON PaymentMark. For each one it asks
 * the HIS front machine whether the order has been paid and, if so, runs the matching payment
 * callback. A Redis value stored under the order id gates the work: with no value, nothing is
 * queried. A successful query with pay state "2" is copied into a PayCallBackVO and handed to one
 * of four PayCallBackServiceImpl methods, chosen by the message's mark.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.pojo.vo.appoint.QueryPayOrderReq;
import com.tormeria.his.pojo.vo.appoint.QueryPayOrderResData;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.pojo.vo.PayCallBackVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PaymentMark;
import com.tormeria.wisdommedical.service.impl.PayCallBackServiceImpl;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class DelayedPayOrderReceiver {

    private static final Logger log = LoggerFactory.getLogger(DelayedPayOrderReceiver.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    PayCallBackServiceImpl payCallBackService;

    /**
     * 延迟消息：向HIS查询支付订单状态，已支付时补发支付回调
     */
    @RabbitListener(queues = "wisdommedical.appointment.pay_ycsrmyy")
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) {

        // Blank payloads are dropped without a log line or an error.
        if (StringUtils.isNotBlank(rabbitMqDelayedOrderVoStr)) {
            log.info("MQ支付订单id:{}", rabbitMqDelayedOrderVoStr);
            PaymentMark mq = JSON.parseObject(rabbitMqDelayedOrderVoStr, PaymentMark.class);
            // Only the presence of a value under the raw order id matters; its content is not
            // used. The key is not removed here, so a repeated message for the same order repeats
            // the HIS query.
            String value = redisTemplate.opsForValue().get(mq.getOrderId());
            log.info("支付订单value:{}", value);
            // redis存在订单号时请求HIS查询订单
            if (StringUtils.isNotBlank(value)) {
                QueryPayOrderReq queryPayOrderReq = new QueryPayOrderReq();
                queryPayOrderReq.setOrderId(mq.getOrderId());

                GatewayRequest<QueryPayOrderReq> queryPayOrderGatewayRequest = new GatewayRequest<>();
                queryPayOrderGatewayRequest.setBody(queryPayOrderReq);
                queryPayOrderGatewayRequest.setChannelName("PATIENT_WX");
                queryPayOrderGatewayRequest.setChannel("PATIENT_WX");
                queryPayOrderGatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
                // The organ code comes from configuration and, passed on to requestHis, selects
                // the front-machine endpoint. keyWord and organCode are not part of what
                // requestHis forwards.
                queryPayOrderGatewayRequest.setKeyWord("PayRegistrationReq");
                // This id stays on the request object only. requestHis sends the separate id drawn
                // for its first argument, and the two calls to nextId yield different values.
                queryPayOrderGatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
                log.info("查询支付订单queryPayOrder:{}", JSON.toJSONString(queryPayOrderGatewayRequest));
                // This instance is created with new rather than injected, yet it still reaches the
                // mappers and the Redis client through the static fields that the Spring bean
                // filled. The class argument makes the response data a QueryPayOrderResData.
                GatewayResponse<QueryPayOrderResData> queryPayOrderRes = new GateWayCommonUtil<QueryPayOrderResData>()
                        .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                                queryPayOrderGatewayRequest.getOrganCode(),
                                RouteEnum.QUERY_PAY_ORDER.getValue(),
                                queryPayOrderGatewayRequest,
                                QueryPayOrderResData.class);

                log.info("查询支付订单结果queryPayOrderRes:{}", JSON.toJSONString(queryPayOrderRes));
                // Code "1" is taken as success. An error response ("0") or any other code ends
                // handling, and nothing is retried here.
                if (Objects.equals(queryPayOrderRes.getCode(), "1")) {
                    QueryPayOrderResData queryPayOrderResData = queryPayOrderRes.getData();
                    // 交易成功为2
                    if (Objects.nonNull(queryPayOrderResData) && Objects.equals(queryPayOrderResData.getPayState(), "2")) {
                        PayCallBackVO resHisDTO = new PayCallBackVO();
                        resHisDTO.setCcxlsh(queryPayOrderResData.getCcxlsh());
                        // The order number comes from the message, not from HIS; the other fields
                        // are copied as HIS returned them.
                        resHisDTO.setCddh(mq.getOrderId());
                        resHisDTO.setDjysj(queryPayOrderResData.getPayTime());
                        resHisDTO.setMzfje(queryPayOrderResData.getMzfje());
                        resHisDTO.setCshid(queryPayOrderResData.getCshid());
                        resHisDTO.setCjrwym(queryPayOrderResData.getCjrwym());
                        resHisDTO.setCjylsh(queryPayOrderResData.getCjylsh());
                        resHisDTO.setCzffid(queryPayOrderResData.getCzffid());

                        // A mark outside 1 to 4, or a null mark, matches no branch, so no callback
                        // runs and the message is still consumed.
                        String mark = mq.getMark();
                        try {
                            // 等于1是当日号源挂号回调
                            if (Objects.equals(mark, "1")) {

                                payCallBackService.newDayAppointmentCallBack(resHisDTO);
                                // 等于2是预约挂号回调
                            } else if (Objects.equals(mark, "2")) {

                                payCallBackService.newAppointmentCallBack(resHisDTO);
                                // 等于3是门诊缴费回调
                            } else if (Objects.equals(mark, "3")) {

                                payCallBackService.newOutpatientPaymentCallBack(resHisDTO);
                                // 等于4是住院缴费回调
                            } else if (Objects.equals(mark, "4")) {

                                payCallBackService.newInHospDepositPayCallBack(resHisDTO);
                            }
                        } catch (Exception e) {
                            // A failing callback is logged with its cause and the message is
                            // acknowledged: a rethrow would requeue it at once, again and again,
                            // and no delayed route leads back to this queue.
                            log.error("支付回调失败 orderId:{} mark:{}", mq.getOrderId(), mark, e);
                        }
                    }
                }
            }
        }
    }
}

/*
 * Polls for the outcome of a refund, driven by messages on the refund queue that each carry a
 * refund trace number. Each delivery makes one query through EncryptUtils. A result code of "0"
 * updates the appointment's pay status through the mapper. Any other outcome re-sends the trace
 * through RefundMqUtils until 20 attempts are counted. The only state shared between deliveries
 * for the same trace is a Redis counter keyed by the trace.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.RefundReq;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.RefundMqUtils;

import java.util.HashMap;
import java.util.Objects;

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
 * 挂号退款自动查询消息接收者.
 *
 */

@Component
public class RefundAppointmentRecordReceiver {

    private static final Logger log = LoggerFactory.getLogger(RefundAppointmentRecordReceiver.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Performs the refund query, with the "005" code and the refund-query address from
     * propertiesConstant selecting what is asked.
     */
    @Autowired
    EncryptUtils encryptUtils;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * redis封装.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * 退款查询次数计数key前缀.
     */
    private final String REFUND_QUERY_TIMES = "ORDER_QUERY_TIMES:";

    /**
     * 监听退款队列,查询退款结果,成功则修改订单支付状态,否则延时重试.
     *
     * @param rabbitMqDelayedOrderVoStr 退款流水号
     */

    @RabbitListener(queues = RabbitMqConfig.REFUND_QUEUE_NAME)
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) {
        log.info("Fetch appointment info from rabbit mq： " + rabbitMqDelayedOrderVoStr);
        // A blank or empty message is dropped with no query, no counter change and no retry.
        if (StringUtils.isNotBlank(rabbitMqDelayedOrderVoStr)) {
            RefundReq refundReq = new RefundReq();
            refundReq.setTrace(rabbitMqDelayedOrderVoStr);
            log.info("退款请求参数为:{}", JSON.toJSONString(refundReq));
            HashMap<String, Object> map = new HashMap<>();
            map.put("refundReq",refundReq);
            // The result stays null when the query throws, which sends the flow down the retry
            // branch.
            HisPayRes res = null;
            try {
                res =encryptUtils.queryPolymer("005",map,propertiesConstant.getRefundQuery(),HisPayRes.class);
            } catch (Exception e) {
                log.error("退款查询出现异常", e);
            }
            // The counter rises on every delivery, success or not, before the outcome is checked,
            // so the first delivery for a trace returns 1. Only the limit branch deletes the key.
            Long increment = redisTemplate.opsForValue().increment(REFUND_QUERY_TIMES.concat(rabbitMqDelayedOrderVoStr), 1L);
            if (res != null && Objects.equals(res.getResultCode(),"0")){
                // Only result code "0" updates the pay status. Any other code, or a failed query,
                // takes the retry path.
                appointmentRecordMapper.updatePayStatus(rabbitMqDelayedOrderVoStr);
            }  else {
                // Worked count: failed deliveries 1 to 19 each re-send the trace. The 20th failure
                // gets 20, which is not below the limit, so retries stop.
                if (increment < 20) { //再次延时查询
                    RefundMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, rabbitMqDelayedOrderVoStr);
                } else {// 查询次数已达上限
                    // Removing the counter means a later message for the same trace counts again
                    // from 1.
                    redisTemplate.delete(REFUND_QUERY_TIMES.concat(rabbitMqDelayedOrderVoStr));
                }
            }
        }
    }
}

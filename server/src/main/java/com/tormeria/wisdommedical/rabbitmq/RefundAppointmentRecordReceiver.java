/*
 * Checks whether an appointment refund has gone through, driven by delayed messages whose body is
 * the order key. Each message sends one query through encryptUtils.queryPolymer, and a result code
 * of "0" leads to updatePayStatus for that order. Attempts per order are counted in a Redis key. A
 * failed attempt resends the key through RefundMqUtils until the count reaches 20, and then the
 * counter is deleted.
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

@Component
public class RefundAppointmentRecordReceiver {

    private static final Logger log = LoggerFactory.getLogger(RefundAppointmentRecordReceiver.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    EncryptUtils encryptUtils;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * The per-order counter key is this prefix followed by the raw message body, so order "A1" is
     * counted under "ORDER_QUERY_TIMES:A1".
     */
    private final String REFUND_QUERY_TIMES = "ORDER_QUERY_TIMES:";


    /**
     * The message body is the order key itself. A blank body is ignored.
     */
    @RabbitListener(queues = "wisdommedical.appointment.refund")
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) {
        log.info("Fetch appointment info from rabbit mq： " + rabbitMqDelayedOrderVoStr);
        try{
            if (StringUtils.isNotBlank(rabbitMqDelayedOrderVoStr)) {
                RefundReq refundReq = new RefundReq();
                // The message string is passed unchanged as the request trace, so the query looks
                // up exactly the key that was queued.
                refundReq.setTrace(rabbitMqDelayedOrderVoStr);
                log.info("退款请求参数为:{}",JSON.toJSONString(refundReq));
                HashMap<String,Object> map=new HashMap<>();
                map.put("refundReq",refundReq);
                HisPayRes res = null;
                try {
                    // A failing query only leaves res null. That case falls into the retry branch,
                    // so an exception counts as one failed attempt, the same as a non-zero result
                    // code.
                    res = encryptUtils.queryPolymer("005", map, propertiesConstant.getRefundQuery(), HisPayRes.class);
                } catch (Exception e) {
                    log.error("退款查询出现异常", e);
                }
                //每次将该键加1
                Long increment = redisTemplate.opsForValue().increment(REFUND_QUERY_TIMES.concat(rabbitMqDelayedOrderVoStr), 1L);
                // The counter has already been incremented at this point, so a successful query
                // also consumes one count.
                if(res != null && Objects.equals(res.getResultCode(),"0")){
                    appointmentRecordMapper.updatePayStatus(rabbitMqDelayedOrderVoStr);
                }else{
                    //未达到20次则继续延时查询，否则清除计数
                    if(increment<20L){
                        // At most 20 queries run. After the 20th failure the key is removed, so a
                        // later message for the same order starts again from one.
                        RefundMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate,rabbitMqDelayedOrderVoStr);
                    }else{
                        redisTemplate.delete(REFUND_QUERY_TIMES.concat(rabbitMqDelayedOrderVoStr));
                    }
                }

            }
        }catch (Exception e){
            // Errors outside the inner query, such as from Redis or the mapper, are only logged
            // here. Nothing is rethrown to the listener container.
            log.error("退款查询出现异常:{}",e);
        }
    }
}

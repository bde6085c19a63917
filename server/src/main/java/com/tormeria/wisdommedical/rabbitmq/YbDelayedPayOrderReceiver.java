/*
 * Handles delayed medical insurance messages by revoking the insurance settlement for an
 * outpatient. process parses the JSON message into a YbPayMedicalOrder and, when its id is "1",
 * calls ybMedicalPayment. That method reads the cached settlement request from Redis and passes it
 * to MedicalService to revoke. A revoke that throws is resent to the delayed queue, while a blank
 * cache entry or a failed revoke result is only logged.
 */
package com.tormeria.wisdommedical.rabbitmq;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.YbPayMedicalOrder;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 医保缴费与撤销消息队列
 */
@Component
public class YbDelayedPayOrderReceiver {

    private static final Logger log = LoggerFactory.getLogger(YbDelayedPayOrderReceiver.class);


    @Autowired
    MedicalService medicalService;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private RabbitTemplate rabbitTemplate;


    //redis缓存键前缀
    private  final   String  redisKeyExpenseDetails = "fymx";     //费用明细缓存
    private  final   String  redisKeyMedicareRecords = "ybjl";    //医保结算记录缓存
    private   final   String  redisKeyPaymentDetails = "jfxq";    //调用结算接口之前的缴费信息缓存
    private   final   String  redisKeyMedicalInsuranceWithdrawal = "ybcx";    //医保退款操作记录


    /**
     * 医保订单消息队列
     * @param rabbitMqYbPayment
     */
    @RabbitListener(queues = RabbitMqConfig.DELAYED_QUEUE_NAME1)
    @RabbitHandler
    public void process(String rabbitMqYbPayment) {
        try {
            log.info("rabbitMqYbPayment->{}", JSON.toJSONString(rabbitMqYbPayment,SerializerFeature.WriteMapNullValue));
            //取出医保订单对象
            YbPayMedicalOrder ybPayMedicalOrder= JSON.parseObject(rabbitMqYbPayment,YbPayMedicalOrder.class);
            log.info("mq对象内容为->{}", JSON.toJSONString(ybPayMedicalOrder));

            // Hutool's BeanUtil.isEmpty is true for a null parse result or an object whose fields
            // are all null, so such messages end here before the id is read.
            if(BeanUtil.isEmpty(ybPayMedicalOrder)){
                log.error("当前mq对象为空");
                return;
            }
            // Messages with any id other than "1" are consumed without action; a null id throws
            // and is caught by the outer handler.
            if(ybPayMedicalOrder.getId().equals("1")){
                // A failed revoke is logged and the message is sent again through the delayed
                // queue, until the cached record under "ybjl" lapses.
                try {
                    ybMedicalPayment(ybPayMedicalOrder);
                } catch (Exception e) {
                    log.error("医保订单撤销异常,稍后重试->{}", rabbitMqYbPayment, e);
                    RabbitMqUtils.senderYbDelayedOrderOutTradeNo(rabbitTemplate, rabbitMqYbPayment);
                }
            }
        } catch (Exception e) {
            // Other exceptions (an unreadable message) are logged and swallowed, so the listener
            // returns normally.
            log.error("mq出现严重异常->{}",e);
        }

    }

    private void ybMedicalPayment(YbPayMedicalOrder ybPayMedicalOrder) {
        // The cache key is the settlement-record prefix plus the outpatient id; for example,
        // outpatient id 1001 reads key ybjl1001.
        String s = redisTemplate.opsForValue().get(redisKeyMedicareRecords + ybPayMedicalOrder.getOutPatientId());
        // A blank cache value returns without throwing, so no retry message is sent for it.
        if(StrUtil.isBlank(s)){
            log.error("redis内获取医保撤销信息为空 无法进行订单撤销");
            return;
        }
        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSONObject.parseObject(s, CreatePayMedicalOrderRequest.class);


        // The revoke result is a message string; only the exact cost-detail revoke failure text
        // counts as failure, and any other return is logged as success.
        String s1 = medicalService.medicalRevokeorder(createPayMedicalOrderRequest);
        if ("费用明细撤销失败".equals(s1)){
            log.error("mq缴费订单撤销失败!");
            return;
        }else{
            log.info("医保订单撤销成功-------开始修改订单状态");

          }

    }

}

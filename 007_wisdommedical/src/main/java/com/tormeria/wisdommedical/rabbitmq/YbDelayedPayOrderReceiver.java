/*
 * Handles delayed messages for medical-insurance payment orders. Each message is parsed into
 * YbPayMedicalOrder, and only orders whose id is the string "1" go on. The cached revoke request
 * is read from Redis under "ybjl" plus the outpatient id and passed to
 * MedicalService.medicalRevokeorder. Only thrown exceptions lead to a re-send through
 * RabbitMqUtils. A missing cache entry or a failure result is logged and the message is dropped.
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
 * @description : 延时订单队列消费者
 **/
@Component
public class YbDelayedPayOrderReceiver {

    private static final Logger log = LoggerFactory.getLogger(YbDelayedPayOrderReceiver.class);

    @Autowired
    MedicalService medicalService;

    /**
     * Holds the cached medicare record JSON that ybMedicalPayment reads back as the revoke
     * request.
     */
    @Autowired
    private StringRedisTemplate redisTemplate; //redis存储操作类,spirngboot提供的



    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    /**
     * Used only when ybMedicalPayment throws, to put the same message back on the delayed queue.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    private final String redisKeyExpenseDetails = "fymx"; //费用明细

    private final String redisKeyMedicareRecords = "ybjl"; //医保记录

    private final String redisKeyPaymentDetails = "jfxq"; //缴费详情

    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx"; //医保撤销

    /**
     * 延迟订单到期后撤销医保订单
     */
    @RabbitListener(queues = {"wisdommedical.appointment.delayed.order.lyzgyy1_pro"})
    @RabbitHandler
    public void process(String rabbitMqYbPayment) {
        // Every exception is caught and logged; a failed revoke is sent again through the delayed
        // queue.
        try {
            // Passing a String to toJSONString logs it as a quoted, escaped JSON string rather
            // than as raw text.
            log.info("rabbitMqYbPayment->{}", JSON.toJSONString(rabbitMqYbPayment, SerializerFeature.WriteMapNullValue));
            //转换类型
            YbPayMedicalOrder ybPayMedicalOrder = JSON.parseObject(rabbitMqYbPayment, YbPayMedicalOrder.class);
            log.info("mq对象内容为->{}",JSON.toJSONString(ybPayMedicalOrder));
            //判断是否为空
            if(BeanUtil.isEmpty(ybPayMedicalOrder)){
                // An empty order object is dropped here and not re-sent.
                log.error("当前mq对象为空");
                return;
            }
            // The order id doubles as a flag: only the exact string "1" continues, so a null or
            // any other value returns quietly.
            if(!"1".equals(ybPayMedicalOrder.getId())){ //没有走缴费流程的订单,提前退出
                return;
            }
            //走医保订单执行逻辑
            try {
                ybMedicalPayment(ybPayMedicalOrder);
            } catch (Exception e) {
                log.error("医保订单撤销异常,稍后重试->{}", rabbitMqYbPayment, e);
                // The raw message text is re-sent, not the parsed object, so a retry sees exactly
                // the same input.
                RabbitMqUtils.senderYbDelayedOrderOutTradeNo(rabbitTemplate, rabbitMqYbPayment);
            }
        }catch (Exception e){
            log.error("mq出现严重异常->{}",e);
        }
    }

    /*
        撤销医保订单
    */
    private void ybMedicalPayment(YbPayMedicalOrder ybPayMedicalOrder){
        // 从缓存中取医保记录, key = ybjl + 门诊病人id
        String medicareRecordJson = redisTemplate.opsForValue().get(redisKeyMedicareRecords + ybPayMedicalOrder.getOutPatientId());
        // A blank cache entry returns normally instead of throwing, so process does not re-send
        // and this order is never revoked by the queue.
        if(StrUtil.isBlank(medicareRecordJson)){
            log.error("redis内获取医保撤销信息为空 无法进行订单撤销");
            return;
        }
        // The cached JSON must match CreatePayMedicalOrderRequest, which is sent as-is to the
        // revoke call.
        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSONObject.parseObject(medicareRecordJson,CreatePayMedicalOrderRequest.class);
        //请求撤销接口
        String result = medicalService.medicalRevokeorder(createPayMedicalOrderRequest);
       //判断是否撤销成功

        if("费用明细撤销失败".equals(result)){
            // This failure result also returns normally, so it is logged but not retried; only
            // exceptions from the revoke call lead to a re-send.
            log.error("mq缴费订单撤销失败!");
            return;
        }
        // Any result other than the exact failure string counts as success.
        log.info("医保订单撤销成功-------开始修改订单状态");

    }

}

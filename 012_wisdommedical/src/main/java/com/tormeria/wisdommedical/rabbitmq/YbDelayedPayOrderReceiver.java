/*
 * Consumes delayed RabbitMQ messages for medical insurance payment orders and revokes the pending
 * insurance payment. The JSON body is parsed into YbPayMedicalOrder, and messages whose id is not
 * "1" are dropped. For the rest, the revoke request cached in Redis under "ybjl" plus the
 * outpatient ID is parsed and passed to MedicalService.medicalRevokeorder. The outcome is only
 * logged, and exceptions are logged and swallowed inside the listener.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 医保待缴延迟订单撤销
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

    private final String redisKeyExpenseDetails = "fymx";
    //医保撤销信息缓存key前缀
    private final String redisKeyMedicareRecords = "ybjl";
    private final String redisKeyPaymentDetails = "jfxq";
    //医保待缴撤销
    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx";


    /**
     * 监听医保延迟撤销订单消息
     */
    @RabbitListener(queues = "wisdommedical.appointment.delayed.order.kzsrmyy_yb")
    @RabbitHandler
    public void process(String rabbitMqYbPayment) {
        try {
            log.info("rabbitMqYbPayment->{}", JSON.toJSONString(rabbitMqYbPayment, SerializerFeature.WriteMapNullValue));
            YbPayMedicalOrder ybPayMedicalOrder = JSON.parseObject(rabbitMqYbPayment, YbPayMedicalOrder.class);
            log.info("mq对象内容为->{}",JSON.toJSONString(ybPayMedicalOrder));
            if (BeanUtil.isEmpty(ybPayMedicalOrder)) {
                log.error("当前mq对象为空");
                return ;
            }
            // 只处理id为"1"的消息
            if(!"1".equals(ybPayMedicalOrder.getId())){
                return ;
            }
            ybMedicalPayment(ybPayMedicalOrder);
            return ;
        } catch (Exception e) {
            log.error("mq出现严重异常->{}", e);
            return ;
        }
    }



    /**
     * 医保是否缴费撤销的方法
     */
    private void ybMedicalPayment(YbPayMedicalOrder ybPayMedicalOrder){
        // The cache key is the prefix followed directly by the outpatient ID: outpatient ID
        // "10086" reads key "ybjl10086", and a null ID gives "ybjlnull".
        String medicareRecordsJson = redisTemplate.opsForValue().get(redisKeyMedicareRecords + ybPayMedicalOrder.getOutPatientId());

        // With no cached revoke request there is nothing to send, so the method only logs and the
        // order stays unrevoked.
        if (StrUtil.isBlank(medicareRecordsJson)) {
            log.error("redis内获取医保撤销信息为空 无法进行订单撤销");
        } else {
            CreatePayMedicalOrderRequest param = JSONObject.parseObject(medicareRecordsJson, CreatePayMedicalOrderRequest.class);
            //医保缴费撤销
            String result = medicalService.medicalRevokeorder(param);

            // Failure is recognised only by this exact result string; any other result, including
            // null, takes the success branch.
            if ("费用明细撤销失败".equals(result)) {
                log.error("mq缴费订单撤销失败!");
                return ;
            } else {
                log.info("医保订单撤销成功-------开始修改订单状态");

            }
        }
    }
}

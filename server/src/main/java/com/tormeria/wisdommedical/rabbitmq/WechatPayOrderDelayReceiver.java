/*
 * Polls the WeChat pay order status from a delayed queue and reschedules itself while the query
 * fails. Each message is the string outTradeNo&&businessType&&attempt; business type 12 looks up
 * an outpatient order and 14 an inpatient deposit. handlePayOrderStatus stops when the local
 * status is above 1; otherwise it asks WechatPayService and, on a null or unsuccessful response,
 * sends the next attempt with the delay NumberTimeEnum gives for it, up to attempt 10.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.WxPayOrderStatusVo;
import com.tormeria.wisdommedical.service.WechatPayService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *  查询支付更新状态
 */
@Component
public class WechatPayOrderDelayReceiver {

    private static final Logger log = LoggerFactory.getLogger(WechatPayOrderDelayReceiver.class);

    @Resource
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Resource
    private WechatPayService wechatPayService;
    @Resource
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    @Autowired
    private RabbitTemplate rabbitTemplate;
    @RabbitListener(queues = RabbitMqConfig.WECHAT_PAY_ORDER_QUERY_STATUS_QUEUE_NAME)
    @RabbitHandler
    public void process(String payOrderInfoStr){
        try{
            log.info("进入延迟消息=====小程序支付订单查询任务======入参{}",payOrderInfoStr);
            // StringUtils.split drops empty tokens, so a message with fewer than three parts
            // throws when indexed and the catch logs it.
            String[] split = StringUtils.split(payOrderInfoStr,"&&");
            String outTradeNo = split[0];
            String businessType = split[1];
            String number = split[2];
            log.info("outTradeNo={},businessType={}",outTradeNo,businessType);
            // The type 12 and 14 checks are separate ifs; any other type falls through to the
            // completion log without querying.
            if(businessType.equals("12")){
                OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outTradeNo);
                if(handlePayOrderStatus(outTradeNo, businessType, opBusinessOrderEntity.getStatus(), Integer.parseInt(number))){
                    return ;
                }
            }
            //住院缴费处理
            if(businessType.equals("14")){
                InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(outTradeNo);
                if(handlePayOrderStatus(outTradeNo, businessType,inpatientDepositDetailEntity.getStatus().byteValue(), Integer.parseInt(number))){
                    return ;
                }
            }
            log.info("支付回调补偿消息处理完毕");
        }catch (Exception e){
            log.error("支付回调补偿消息处理异常",e);
        }
    }

    /**
     * Returns true only when the local status shows the order as paid; after a query, successful
     * or not, it returns false and the caller goes on to log completion.
     */
    private boolean handlePayOrderStatus(String outTradeNo, String businessType, int status, int times) {
        // 状态大于1视为已支付，不再查询
        if(status > 1){
            log.info("订单已确认支付，不做处理");
            return true;
        }
        WxPayOrderStatusVo wxPayOrderStatusVo = new WxPayOrderStatusVo();
        wxPayOrderStatusVo.setOutTradeNo(outTradeNo);
        wxPayOrderStatusVo.setBusinessType(Integer.parseInt(businessType));
        BaseResponse payOrderStatus = wechatPayService.getPayOrderStatus(wxPayOrderStatusVo);
        if (null == payOrderStatus || !payOrderStatus.isSuccess()){
            int number = times + 1;
            // Example: attempt 3 fails, so number is 4, the delay is 6000 ms and the new message
            // ends in &&4; when number reaches 11 nothing is sent and polling stops.
            Long display = NumberTimeEnum.getDisplay(number);
            if(number <= 10){
                String opBusiness = outTradeNo + "&&" + businessType + "&&" + (number);
                RabbitMqUtils.wechatPayOrderDelayQuery(rabbitTemplate, opBusiness,display);
            }
        }
        return false;
    }
}

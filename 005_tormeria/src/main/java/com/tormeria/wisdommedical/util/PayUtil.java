/*
 * Wraps three calls to the hospital system API (a WeChat payment, a second payment call and a
 * payment order status query), each in a GatewayRequest carrying the body, the channel name set as
 * both channel and channelName, the configured organ code, a keyword naming the body type and a
 * fresh snowflake transaction id. Each method returns the response data only when the response
 * exists, its code is "1" and its data is non-null, and returns null otherwise, leaving the cause
 * only in the log. toPay also records the exchange in a business result row, inserting it before
 * the call and updating it after.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.pojo.vo.appoint.AllPayReq;
import com.tormeria.his.pojo.vo.appoint.AppointOrderStatusReq;
import com.tormeria.his.pojo.vo.appoint.AppointOrderStatusRes;
import com.tormeria.his.pojo.vo.appoint.PayReq;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.model.BusinessResultEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description:支付 查询
 */
@Component
public class PayUtil {
    private static final Logger log = LoggerFactory.getLogger(PayUtil.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointApi appointApi;

    @Autowired
    private BusinessResultMapper businessResultMapper;
    /**
     * 发起微信支付
     */
    public String weChatPay(PayReq payReq, String channelName) {
        // 支付请求入参
        GatewayRequest<PayReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(payReq);
        gatewayRequest.setChannel(channelName);
        gatewayRequest.setChannelName(channelName);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("PayReq");
        // A new id is drawn on every call, so a retry of the same payment goes out under a
        // different transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【发起微信支付】请求入参：" + gatewayRequest);

        GatewayResponse<String> gatewayResponse = appointApi.weChatPay(gatewayRequest);
        log.info("【发起微信支付】请求出参：" + gatewayResponse);
        // The checks run in this order so that getCode and getData are never reached on a null
        // response; all three failures return null, so a caller cannot tell them apart without the
        // log.
        if (gatewayResponse == null) {
            log.error("【发起微信支付】comfirmPayNew -> his请求无响应");
            return null;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【发起微信支付】comfirmPayNew -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return null;
        }
        if (gatewayResponse.getData() == null) {
            log.error("【发起微信支付】comfirmPayNew -> his响应实体异常");
            return null;
        }
        return gatewayResponse.getData();
    }

    /**
     * 支付宝支付
     */
    public String toPay(AllPayReq payReq, String channelName) {
        // 支付请求入参
        GatewayRequest<AllPayReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(payReq);
        gatewayRequest.setChannel(channelName);
        gatewayRequest.setChannelName(channelName);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("PayReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【发起支付宝支付】请求入参：" + gatewayRequest);
        // The row is written before the remote call, so a record of the request exists even if
        // allPay throws; in that case the row keeps only the channel, business type and request.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(channelName);
        // The enum value becomes a Byte through its string form, so it must be a whole number
        // within the byte range or the constructor throws NumberFormatException.
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        GatewayResponse<String> gatewayResponse = appointApi.allPay(gatewayRequest);
        // On a null response these fields stay unset, and since the update is selective the stored
        // columns for them are left as they were.
        if (gatewayResponse != null) {
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        }
        businessResultEntity.setStatus(new Byte("0"));
        // The update locates the row by its primary key, so the key must be on the entity after
        // insertSelective; status is set to 0 whatever the response was.
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        log.info("【发起支付宝支付】请求出参：" + gatewayResponse);
        if (gatewayResponse == null) {
            log.error("【发起支付宝支付】comfirmPayNew -> his请求无响应");
            return null;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【发起支付宝支付】comfirmPayNew -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return null;
        }
        if (gatewayResponse.getData() == null) {
            log.error("【发起支付宝支付】comfirmPayNew -> his响应实体异常");
            return null;
        }
        return gatewayResponse.getData();
    }

    /**
     * 查询微信支付宝支付的结果
     */
    public AppointOrderStatusRes orderStatusQuery(String hisTradeNo, String channel) {
        // Only the HIS trade number goes in the body; the keyword names the body type as in the
        // payment methods.
        GatewayRequest<AppointOrderStatusReq> gatewayRequest = new GatewayRequest<>();
        AppointOrderStatusReq appointOrderStatusReq = new AppointOrderStatusReq();
        appointOrderStatusReq.setHisTradeNo(hisTradeNo);
        gatewayRequest.setBody(appointOrderStatusReq);
        gatewayRequest.setChannel(channel);
        gatewayRequest.setChannelName(channel);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("AppointOrderStatusReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【his查询支付订单状态】请求入参：" + gatewayRequest);

        GatewayResponse<AppointOrderStatusRes> gatewayResponse = appointApi.orderStatusQuery(gatewayRequest);
        log.info("【his查询支付订单状态】请求出参：" + gatewayResponse);
        if (gatewayResponse == null) {
            log.error("【his查询支付订单状态】orderStatusQuery -> his请求无响应");
            return null;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【his查询支付订单状态】orderStatusQuery -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return null;
        }
        if (gatewayResponse.getData() == null) {
            log.error("【his查询支付订单状态】orderStatusQuery -> his响应实体异常");
            return null;
        }
        return gatewayResponse.getData();
    }


}

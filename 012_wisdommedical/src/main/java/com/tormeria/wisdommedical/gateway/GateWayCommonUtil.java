/*
 * Forwards a gateway request to a hospital front-end service and wraps that service's JSON reply
 * in a GatewayResponse. Both requestHis overloads first resolve the target URL with
 * getHisBusinessUrl. They then copy the transaction id and the request's channel, channel name and
 * body into a FrontRequest, POST it as JSON through HttpKit, and parse the reply into a
 * FrontResponse. getHisBusinessUrl joins an organ-level base URL with a business-level path from
 * two tables and stores the result in the Redis cluster under organCode_businessCode. The mappers
 * and the cluster are reached through static fields that init fills after injection, so lookups
 * depend on init having run first.
 */
package com.tormeria.wisdommedical.gateway;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.base.GatewayRequest;
import com.tormeria.his.model.base.GatewayResponse;
import com.tormeria.wisdommedical.mapper.HisBusinessConfigMapper;
import com.tormeria.wisdommedical.mapper.HisBusinessUrlEntityMapper;
import com.tormeria.wisdommedical.model.HisBusinessConfigEntity;
import com.tormeria.wisdommedical.model.HisBusinessUrlEntity;
import com.tormeria.wisdommedical.util.HttpKit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import redis.clients.jedis.JedisCluster;

/**
 * 请求前置机后置机接口
 */
@Service
public class GateWayCommonUtil<T> {

    private static final Logger log = LoggerFactory.getLogger(GateWayCommonUtil.class);

    @Autowired
    private HisBusinessUrlEntityMapper hisBusinessUrlEntityAutowMapper;

    @Autowired
    private HisBusinessConfigMapper hisBusinessConfigAutowMapper;

    @Autowired
    private JedisCluster jedisAutowCluster;

    /**
     * These static copies are shared by every instance and stay null until init runs;
     * getHisBusinessUrl reads only these, not the injected fields.
     */
    private static HisBusinessUrlEntityMapper hisBusinessUrlEntityMapper;
    private static HisBusinessConfigMapper hisBusinessConfigMapper;

    private static JedisCluster jedisCluster;

    /**
     * 将注入的实例赋给静态字段
     */
    @PostConstruct
    public void init() {
        hisBusinessUrlEntityMapper = hisBusinessUrlEntityAutowMapper;
        hisBusinessConfigMapper = hisBusinessConfigAutowMapper;
        jedisCluster = jedisAutowCluster;
    }

    /**
     * 请求His前置机公共方法
     * <p>
     * 必传字段：
     * orgCode机构编码
     * businessCode业务编码
     */
    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest, Class clazz) {
        GatewayResponse<T> gatewayResponse = new GatewayResponse<>();
        FrontResponse<T> frontResponse = new FrontResponse<>();
        try {
            //根据机构编码、业务编码获取接口请求
            GatewayResponse<String> baseResponse = this.getHisBusinessUrl(transactionId, organCode, businessCode, false);
            // A code of "0" marks failure, so the lookup's message is returned with the caller's
            // transaction id and no HTTP call is made.
            if (baseResponse.getCode().equals("0")) {
                return GatewayResponse.specialError(baseResponse.getMsg(), transactionId);
            }
            //网关请求前置机接口
            FrontRequest frontRequest = new FrontRequest();
            frontRequest.setTransactionId(transactionId);
            frontRequest.setChannel(gatewayRequest.getChannel());
            frontRequest.setChannelName(gatewayRequest.getChannelName());

            frontRequest.setBody(gatewayRequest.getBody());

            // The data is the full endpoint, the base URL with the business path appended.
            String url = baseResponse.getData();
            String result = "";
            log.info("请求前置机服务入参："+ JSONObject.toJSONString(frontRequest));
            result = HttpKit.jsonPost(url, JSONObject.toJSONString(frontRequest));
            log.info("请求前置机服务出参："+ result);
            // The anonymous TypeReference is given clazz as its type argument, so fastjson binds
            // the body of FrontResponse<T> to that class instead of leaving it untyped.
            TypeReference<FrontResponse<T>> typeReference = new TypeReference<FrontResponse<T>>(clazz) {
            };
            frontResponse = JSONObject.parseObject(result, typeReference.getType());
            // The front-end service also uses code "0" for failure; its message is passed back to
            // the caller.
            if (frontResponse.getCode().equals("0")) {
                return GatewayResponse.specialError(frontResponse.getMessage(), transactionId);
            }
        } catch (Exception e) {
            log.error("请求his前置机出现异常信息为 - >{}",e.getMessage());
            return GatewayResponse.specialError("请求hsi前置机出现异常", transactionId);
        }
        // On success the transaction id comes from the front-end reply, not from the caller's
        // argument.
        return GatewayResponse.specialSuccess(frontResponse.getBody(), frontResponse.getTransactionId());
    }

    /**
     * 请求His前置机公共方法
     * <p>
     * 必传字段：
     * orgCode机构编码
     * businessCode业务编码
     */
    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest) {
        GatewayResponse<T> gatewayResponse = new GatewayResponse<>();
        FrontResponse<T> frontResponse = new FrontResponse<>();
        try {
            //根据机构编码、业务编码获取接口请求
            GatewayResponse<String> baseResponse = this.getHisBusinessUrl(transactionId, organCode, businessCode, false);
            if (baseResponse.getCode().equals("0")) {
                return GatewayResponse.specialError(baseResponse.getMsg(), transactionId);
            }
            //网关请求前置机接口
            FrontRequest frontRequest = new FrontRequest();
            frontRequest.setTransactionId(transactionId);
            frontRequest.setChannel(gatewayRequest.getChannel());
            frontRequest.setChannelName(gatewayRequest.getChannelName());

            frontRequest.setBody(gatewayRequest.getBody());

            String url = baseResponse.getData();
            String result = "";
            log.info("请求前置机服务入参："+ JSONObject.toJSONString(frontRequest));
            result = HttpKit.jsonPost(url, JSONObject.toJSONString(frontRequest));
            log.info("请求前置机服务出参："+ result);
            // The raw FrontResponse class is used here, so the body is not bound to any specific
            // class.
            frontResponse = JSONObject.parseObject(result, FrontResponse.class);
            if (frontResponse.getCode().equals("0")) {
                return GatewayResponse.specialError(frontResponse.getMessage(), transactionId);
            }
        } catch (Exception e) {
            // Here the stack trace goes to standard error instead of the logger; the caller still
            // gets the same generic error.
            e.printStackTrace();
            return GatewayResponse.specialError("请求hsi前置机出现异常", transactionId);
        }
        return GatewayResponse.specialSuccess(frontResponse.getBody(), frontResponse.getTransactionId());
    }
    
    
    /**
     * 获取前置机数据查询接口地址
     *
     * @param transactionId
     * @param organCode
     * @return
     */
    public GatewayResponse<String> getHisBusinessUrl(String transactionId, String organCode, String businessCode, boolean redisOpen) {
        String url = "";
        // With redisOpen true the cache is tried first; both requestHis overloads pass false, so
        // they always read the tables and then rewrite the cache.
        if(redisOpen){
            log.info("redis获取到前置机接口地址key："+ organCode + businessCode);
            // The key joins the two codes with an underscore; for example, organ "1001" and
            // business "Q1" give "1001_Q1".
            url = jedisCluster.get(organCode + "_" + businessCode);
            log.info("redis获取到前置机接口地址value："+ url);
            // A missing or empty cached value falls through to the database lookup.
            if (!StringUtils.isEmpty(url)) {
                return GatewayResponse.specialSuccess(url, transactionId);
            }
        }

        //获取前置机的域名地址
        HisBusinessUrlEntity hisBusinessUrlEntity = hisBusinessUrlEntityMapper.selectOne(new QueryWrapper<HisBusinessUrlEntity>()
                .eq("organ_code", organCode)
                .eq("status", new Byte("1"))
        );
        // Spring's isEmpty(Object) is true for null, so this fires when no active row exists for
        // the organ.
        if (StringUtils.isEmpty(hisBusinessUrlEntity)) {
            return GatewayResponse.specialError("获取前置机服务域名失败", transactionId);
        }

        //获取前置机接口地址
        HisBusinessConfigEntity hisBusinessConfig = hisBusinessConfigMapper.selectOne(new QueryWrapper<HisBusinessConfigEntity>()
                .eq("organ_code", organCode)
                .eq("business_code", businessCode)
        );

        if (StringUtils.isEmpty(hisBusinessConfig)) {
            return GatewayResponse.specialError("获取前置机服务接口地址失败", transactionId);
        }
        //放入到缓存
        url = hisBusinessUrlEntity.getHisFrontUrl().concat(hisBusinessConfig.getHisConfig());
        // The entry is written with no expiry and is overwritten on every database lookup.
        jedisCluster.set(organCode + "_" + businessCode, url);
        return GatewayResponse.specialSuccess(url, transactionId);
    }
}

/*
 * Builds a request to the HIS front end and returns the reply as a GatewayResponse. It first finds
 * the target URL from two database tables, keyed by organ code and business code, and writes the
 * result to Redis. It then copies channel, body and transaction ID from a GatewayRequest into a
 * FrontRequest, posts it as JSON and parses the reply. Spring injects the mappers and the Redis
 * cluster into instance fields, and init copies them into static fields that the methods use. A
 * code of "0" from the URL lookup or from the front end becomes an error response, and any
 * exception becomes a generic error response instead of being thrown.
 */
package com.tormeria.wisdommedical.gateway;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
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

@Service
public class GateWayCommonUtil <T>{

    private static final Logger log = LoggerFactory.getLogger(GateWayCommonUtil.class);

    @Autowired
    private HisBusinessUrlEntityMapper hisBusinessUrlEntityAutowMapper;

    @Autowired
    private HisBusinessConfigMapper hisBusinessConfigAutowMapper;

    @Autowired
    private JedisCluster jedisAutowCluster;

    /**
     * These static copies are filled only by init. Before that they are null, and any lookup
     * through them fails.
     */
    private static HisBusinessUrlEntityMapper hisBusinessUrlEntityMapper;

    private static HisBusinessConfigMapper hisBusinessConfigMapper;

    private static JedisCluster jedisCluster;

    /**
     * Runs once, after Spring has injected the instance fields. Without it the static fields would
     * stay null.
     */
    @PostConstruct
    public void init(){
        hisBusinessUrlEntityMapper = hisBusinessUrlEntityAutowMapper;
        hisBusinessConfigMapper = hisBusinessConfigAutowMapper;
        jedisCluster = jedisAutowCluster;
    }


    /**
     * @description 请求 HIS 前置机
     * @params transactionId
     * @params organCode 机构代码
     * @paras businessCode HIS前置机路由
     * @params gatewayRequest
     * @params clazz解析返回类
     * @return GatewayResponse
     */
    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest, Class clazz) {
        // This initial value is never returned, because every path replaces it before returning.
        GatewayResponse<T> tResponse = new GatewayResponse<>();


        FrontResponse<T> frontResponse = new FrontResponse<>();
        try {

            // Passing false skips the Redis read, so every call queries the database and rewrites
            // the cached URL.
            GatewayResponse<String> baseResponse = getHisBusinessUrl(transactionId, organCode, businessCode, false);
            // "0" marks failure here, and the lookup's own message is passed on to the caller.
            if (baseResponse.getCode().equals("0")) {
                return GatewayResponse.specialError(baseResponse.getMsg(), transactionId);
            }

            FrontRequest frontRequest = new FrontRequest();
            frontRequest.setTransactionId(transactionId);
            frontRequest.setChannel(gatewayRequest.getChannel());
            frontRequest.setChannelName(gatewayRequest.getChannelName());
            frontRequest.setBody(gatewayRequest.getBody());

            String url = baseResponse.getData();
            String result = "";
            log.info("请求前置机服务入参：" + JSONObject.toJSONString(frontRequest));
            result = HttpKit.jsonPost(url, JSONObject.toJSONString(frontRequest));
            log.info("请求前置机服务出参：" + result);

            // The TypeReference is given clazz as the actual type argument, so fastjson fills T in
            // FrontResponse<T> with clazz. The body is then deserialized into that class rather
            // than left untyped.
            TypeReference<FrontResponse<T>> typeReference = new TypeReference<FrontResponse<T>>(clazz){};
            frontResponse = JSONObject.parseObject(result, typeReference.getType());

            // A reply with no code would throw NullPointerException here. The catch below turns it
            // into the generic error.
            if (frontResponse.getCode().equals("0")) {
                return GatewayResponse.specialError(frontResponse.getMessage(), transactionId);
            }

        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            log.error("请求his前置机出现异常信息为 - >{}", e.getMessage());
            return GatewayResponse.specialError("请求hsi前置机出现异常", transactionId);
        }
        // On success, the transaction ID comes from the front end's reply, not from the caller's
        // argument.
        tResponse = GatewayResponse.specialSuccess(frontResponse.getBody(), frontResponse.getTransactionId());
        return tResponse;
    }

    /**
     * @description 请求 HIS 前置机
     * @params transactionId
     * @params organCode 机构代码
     * @paras businessCode HIS前置机路由
     * @params gatewayRequest
     * @return GatewayResponse
     */
    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest) {
        GatewayResponse<T> tResponse = new GatewayResponse<>();

        FrontResponse<T> frontResponse = new FrontResponse<>();
        try {

            GatewayResponse<String> baseResponse = getHisBusinessUrl(transactionId, organCode, businessCode, false);
            if (baseResponse.getCode().equals("0")) {
                return GatewayResponse.specialError(baseResponse.getMsg(), transactionId);
            }

            FrontRequest frontRequest = new FrontRequest();
            frontRequest.setTransactionId(transactionId);
            frontRequest.setChannel(gatewayRequest.getChannel());
            frontRequest.setChannelName(gatewayRequest.getChannelName());
            frontRequest.setBody(gatewayRequest.getBody());

            String url = baseResponse.getData();
            String result = "";
            log.info("请求前置机服务入参：" + JSONObject.toJSONString(frontRequest));
            result = HttpKit.jsonPost(url, JSONObject.toJSONString(frontRequest));
            log.info("请求前置机服务出参：" + result);

            // This overload parses with the raw FrontResponse class, so the body keeps fastjson's
            // untyped form, a JSONObject for a JSON object. Callers must convert it themselves.
            frontResponse = JSONObject.parseObject(result, FrontResponse.class);

            if (frontResponse.getCode().equals("0")) {
                return GatewayResponse.specialError(frontResponse.getMessage(), transactionId);
            }

        } catch (Exception e) {
            // The failure goes to standard error through printStackTrace rather than to the
            // logger.
            e.printStackTrace();
            return GatewayResponse.specialError("请求hsi前置机出现异常", transactionId);
        }

        tResponse = GatewayResponse.specialSuccess(frontResponse.getBody(), frontResponse.getTransactionId());
        return tResponse;

    }

    /**
     * @description 获取 HIS 前置机接口地址
     * @params transactionId
     * @params organCode 机构代码
     * @params businessCode HIS前置机路由
     * @params redisOpen 是否先从redis读取
     */
    public GatewayResponse<String> getHisBusinessUrl(String transactionId, String organCode, String businessCode, boolean redisOpen) {

        String url = "";

        // The cache key is organCode + "_" + businessCode. For example, organ "A1" and business
        // "getTimeInfo" give "A1_getTimeInfo".
        if (redisOpen) {
            log.info("redis获取到前置机接口地址key：" + organCode + businessCode);
            url = jedisCluster.get(organCode + "_" + businessCode);
            log.info("redis获取到前置机接口地址value：" + url);
            // A missing or empty cached value falls through to the database lookup instead of
            // returning.
            if (!StringUtils.isEmpty(url)) {
                return GatewayResponse.specialSuccess(url, transactionId);
            }
        }

        //获取前置机主域名
        HisBusinessUrlEntity hisBusinessUrlEntity = hisBusinessUrlEntityMapper.selectOne(new QueryWrapper<HisBusinessUrlEntity>().eq("organ_code", organCode).eq("status", new Byte("1")));
        // With an object argument, StringUtils.isEmpty is true only for null, so this is a null
        // check on the row.
        if (StringUtils.isEmpty(hisBusinessUrlEntity)) {
            return GatewayResponse.specialError("获取前置机服务域名失败", transactionId);
        }

        //获取前置机子域名
        HisBusinessConfigEntity hisBusinessConfig = hisBusinessConfigMapper.selectOne(new QueryWrapper<HisBusinessConfigEntity>().eq("organ_code", organCode).eq("business_code", businessCode));
        if (StringUtils.isEmpty(hisBusinessConfig)) {
            return GatewayResponse.specialError("获取前置机服务接口地址失败", transactionId);
        }

        // Plain string concatenation with no separator added: base "X/" plus config "y" gives
        // "X/y".
        url = hisBusinessUrlEntity.getHisFrontUrl().concat(hisBusinessConfig.getHisConfig());
        // Stored with no expiry, so the entry stays until a later lookup overwrites it.
        jedisCluster.set(organCode + "_" + businessCode, url);
        return GatewayResponse.specialSuccess(url, transactionId);
    }




}

/*
 * Resolves the HIS front-machine endpoint for an organ and business code, posts a request there
 * and unwraps the reply into a GatewayResponse. Both requestHis overloads call getHisBusinessUrl,
 * build a FrontRequest from the caller's GatewayRequest, post it as JSON and turn the
 * FrontResponse into a success or an error. The mappers and the Redis client sit in static fields
 * that init fills when Spring creates the bean, so instances made with new share them; before that
 * they are null.
 */
package com.tormeria.wisdommedical.gateway;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.utils.JsonUtil;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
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

/**
 * 网关请求前置机公共类
 */
@Service
public class GateWayCommonUtil <T> {

    private static final Logger log = LoggerFactory.getLogger(GateWayCommonUtil.class);

    @Autowired
    private HisBusinessUrlEntityMapper hisBusinessUrlEntityAutowMapper;

    @Autowired
    private HisBusinessConfigMapper hisBusinessConfigAutowMapper;

    @Autowired
    private JedisCluster jedisAutowCluster;

    private static HisBusinessUrlEntityMapper hisBusinessUrlEntityMapper;

    private static HisBusinessConfigMapper hisBusinessConfigMapper;

    private static JedisCluster jedisCluster;

   /**
    * Copies the injected beans into the statics. Each Spring-managed instance overwrites the same
    * fields, and without this step the static lookups below have no mapper or Redis client.
    */
   @PostConstruct
    public void init(){
        hisBusinessUrlEntityMapper = this.hisBusinessUrlEntityAutowMapper;
        hisBusinessConfigMapper = this.hisBusinessConfigAutowMapper;
        jedisCluster = this.jedisAutowCluster;

   }

    /**
     * 请求前置机服务
     * @param transactionId  流水号
     * @param organCode  医院
     * @param businessCode  业务名称
     * @param gatewayRequest 请求参数
     * @param clazz 泛型
     * @return
     */
    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest, Class clazz){
        GatewayResponse<T> gatewayResponse = new GatewayResponse<>();

        FrontResponse<T> frontResponse =  new FrontResponse<>();
        try{
            // redisOpen is passed as false, so the cached address is never read here. A lookup
            // failure (code "0") returns before any HTTP call and carries the caller's
            // transactionId.
            GatewayResponse<String> baseResponse = getHisBusinessUrl(transactionId,organCode,businessCode,false);
            if(baseResponse.getCode().equals("0")){
                return GatewayResponse.specialError(baseResponse.getMsg(),transactionId);
            }
            // Only transactionId, channel, channelName and body reach the front machine; organCode
            // serves only to pick the endpoint.
            FrontRequest frontRequest = new FrontRequest();
            frontRequest.setTransactionId(transactionId);
            frontRequest.setChannel(gatewayRequest.getChannel());
            frontRequest.setChannelName(gatewayRequest.getChannelName());
            frontRequest.setBody(gatewayRequest.getBody());

            String result = "";
            String url = baseResponse.getData();
            log.info("请求前置机服务入参："+ JSONObject.toJSONString(frontRequest));
            result=HttpKit.jsonPost(url,JsonUtil.convertObject(frontRequest));
            log.info("请求前置机服务出参："+result);

            // Supplying clazz as the actual type argument makes fastjson build the body as that
            // class, for example QueryPayOrderResData, rather than as an untyped JSON object.
            TypeReference<FrontResponse<T>> typeReference = new TypeReference<FrontResponse<T>>(clazz) {};
            frontResponse = JSONObject.parseObject(result, typeReference.getType());

            // A null code throws NullPointerException, which lands in the catch below along with
            // any failure of the lookup, the post or the parse.
            if(frontResponse.getCode().equals("0")){
                return GatewayResponse.specialError(frontResponse.getMessage(),transactionId);
            }
        }catch(Exception e){
            log.info("请求hsi前置机出现异常："+e.getMessage());
            return GatewayResponse.specialError("请求hsi前置机出现异常",transactionId);
        }

        // On success the front machine's transactionId is returned, not the caller's.
        return GatewayResponse.specialSuccess(frontResponse.getBody(),frontResponse.getTransactionId());
    }

    /**
     * Same flow without a class. The reply is parsed against the raw FrontResponse, so the body
     * stays in fastjson's untyped form (a JSONObject for a JSON object) and is not converted to a
     * T. Failures print a stack trace instead of being logged.
     */
    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest){
        GatewayResponse<T> gatewayResponse = new GatewayResponse<>();

        FrontResponse<T> frontResponse =  new FrontResponse<>();
        try{
            GatewayResponse<String> baseResponse = getHisBusinessUrl(transactionId,organCode,businessCode,false);
            if(baseResponse.getCode().equals("0")){
                return GatewayResponse.specialError(baseResponse.getMsg(),transactionId);
            }
            FrontRequest frontRequest = new FrontRequest();
            frontRequest.setTransactionId(transactionId);
            frontRequest.setChannel(gatewayRequest.getChannel());
            frontRequest.setChannelName(gatewayRequest.getChannelName());
            frontRequest.setBody(gatewayRequest.getBody());

            String result = "";
            String url = baseResponse.getData();
            log.info("请求前置机服务入参："+ JSONObject.toJSONString(frontRequest));
            result=HttpKit.jsonPost(url,JSONObject.toJSONString(frontRequest));
            log.info("请求前置机服务出参："+result);

            frontResponse = JSONObject.parseObject(result, FrontResponse.class);

            if(frontResponse.getCode().equals("0")){
                return GatewayResponse.specialError(frontResponse.getMessage(),transactionId);
            }
        }catch(Exception e){
            e.printStackTrace();
            return GatewayResponse.specialError("请求hsi前置机出现异常",transactionId);
        }

        return GatewayResponse.specialSuccess(frontResponse.getBody(),frontResponse.getTransactionId());
    }

    /**
     * The organ's row with status 1 gives the base address, and the organ's row for this business
     * code gives the path. They are joined by plain concatenation, so base "A/" and path "b" give
     * "A/b". With redisOpen set, a non-empty cached value is returned before the tables are read.
     */
    public GatewayResponse<String> getHisBusinessUrl(String transactionId,String organCode, String businessCode, boolean redisOpen){

        String url = "";

        if(redisOpen){
            log.info("redis获取到前置机接口地址key："+organCode + businessCode);
             // Organ "H01" and business "queryPayOrder" use the key "H01_queryPayOrder".
             url = jedisCluster.get(organCode + "_" + businessCode);
            log.info("redis获取到前置机接口地址value："+url);
            if(!StringUtils.isEmpty(url)){
                return GatewayResponse.specialSuccess(url,transactionId);
            }
        }


       HisBusinessUrlEntity hisBusinessUrlEntity = hisBusinessUrlEntityMapper.selectOne(new QueryWrapper<HisBusinessUrlEntity>()
                .eq("organ_code",organCode).eq("status",new Byte("1")));

       if(StringUtils.isEmpty(hisBusinessUrlEntity)){
           return GatewayResponse.specialError("获取前置机服务域名失败",transactionId);
       }

       HisBusinessConfigEntity hisBusinessConfig = hisBusinessConfigMapper.selectOne(new QueryWrapper<HisBusinessConfigEntity>()
                .eq("organ_code",organCode).eq("business_code",businessCode));

       if(StringUtils.isEmpty(hisBusinessConfig)){
           return GatewayResponse.specialError("获取前置机服务接口地址失败",transactionId);
       }else{
           url = hisBusinessUrlEntity.getHisFrontUrl().concat(hisBusinessConfig.getHisConfig());

           // The address is cached on every table lookup, whether or not redisOpen is set, and
           // with no expiry. Callers that pass redisOpen keep the old value after either table
           // changes, until the key is rewritten.
           jedisCluster.set(organCode + "_" + businessCode , url);
       }

        return GatewayResponse.specialSuccess(url,transactionId);
    }

}

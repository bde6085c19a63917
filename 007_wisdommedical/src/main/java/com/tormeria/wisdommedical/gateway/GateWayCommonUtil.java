/*
 * Resolves a hospital front-end service address for an organ code and business code, posts the
 * caller's request there as JSON, and maps the reply into a GatewayResponse. The address is built
 * from two database rows: a per-organ domain and a per-organ-and-business path. It is then written
 * to the Redis cluster under "organCode_businessCode". Both requestHis overloads pass redisOpen as
 * false, so they never read that cache. The static fields are only filled by init after Spring
 * injection, and calls made before that would find them null.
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

@Service
public class GateWayCommonUtil<T> {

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
     * Every instance of this bean assigns the same static fields, so the last one initialised
     * supplies the mappers and cluster used by all calls.
     */
    @PostConstruct
    public void init() {
        /*依赖注入完成后，初始化操作数据库对象和redis操作工具类实现独立调用*/
        hisBusinessUrlEntityMapper = hisBusinessUrlEntityAutowMapper;
        hisBusinessConfigMapper = hisBusinessConfigAutowMapper;
        jedisCluster = jedisAutowCluster;
    }

    /**
     * Typed overload: clazz fills in T, so the front response body is turned into that class.
     * Failures are logged through the logger rather than printed.
     */
    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest, Class clazz) {

        GatewayResponse<T> gatewayResponse = new GatewayResponse();
        FrontResponse<T> frontResponse = new FrontResponse();
        try {
            GatewayResponse<String> baseResponse = this.getHisBusinessUrl(transactionId, organCode, businessCode, false);
            // A lookup result whose code is "0" is passed straight back as an error, carrying the
            // lookup's own message.
            if (baseResponse.getCode().equals("0")) {
                return gatewayResponse.specialError(baseResponse.getMsg(), transactionId);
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
            // The anonymous subclass receives clazz as the actual type argument, so for clazz = X
            // the parse target becomes FrontResponse<X>.
            TypeReference<FrontResponse<T>> typeReference =
                    new TypeReference<FrontResponse<T>>(clazz) {
                    };
            frontResponse = JSONObject.parseObject(result, typeReference.getType());

            // Code "0" from the front service means failure, and its message is forwarded. Any
            // exception from the HTTP call, the parse, or a null code lands in the catch below and
            // becomes a generic error.
            if (frontResponse.getCode().equals("0")) {
                return gatewayResponse.specialError(frontResponse.getMessage(), transactionId);
            }
        } catch (Exception e) {
            log.error("请求his前置机出现异常信息为 - >{}", e.getMessage());
            return gatewayResponse.specialError("请求hsi前置机出现异常", transactionId);
        }
        // On success the transaction id comes from the front response, not from the caller's
        // argument.
        return gatewayResponse.specialSuccess(frontResponse.getBody(), frontResponse.getTransactionId());
    }


    /**
     * Untyped overload: parses into a raw FrontResponse, so the body is not converted to any
     * specific class before it is returned as T.
     */
    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest) {

        GatewayResponse<T> gatewayResponse = new GatewayResponse();
        FrontResponse<T> frontResponse = new FrontResponse();
        try {
            GatewayResponse<String> baseResponse = this.getHisBusinessUrl(transactionId, organCode, businessCode, false);
            if (baseResponse.getCode().equals("0")) {
                return gatewayResponse.specialError(baseResponse.getMsg(), transactionId);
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
            frontResponse = JSONObject.parseObject(result, FrontResponse.class);

            if (frontResponse.getCode().equals("0")) {
                return gatewayResponse.specialError(frontResponse.getMessage(), transactionId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return gatewayResponse.specialError("请求hsi前置机出现异常", transactionId);
        }
        return gatewayResponse.specialSuccess(frontResponse.getBody(), frontResponse.getTransactionId());
    }


    /**
     * Tries the cache first only when redisOpen is true. It then reads the active domain row and
     * the business path row, concatenates them, and caches the result. For organ "A1" and business
     * "B2" the cache key is "A1_B2".
     */
    public GatewayResponse<String> getHisBusinessUrl(String transactionId, String organCode, String businessCode, boolean redisOpen) {

        String url = "";

        if (redisOpen) {

            log.info("redis获取到前置机接口地址key：" + organCode + businessCode);

            // 通过redis获取前置机接口包含的域名
            url = jedisCluster.get(organCode + "_" + businessCode);

            log.info("redis获取到前置机接口地址value：" + url);

            // A missing or empty cached value falls through to the database lookup.
            if (!StringUtils.isEmpty(url)) {

                return GatewayResponse.specialSuccess(url, transactionId);

            }

        }

        // 根据请求所属到机构获取his前置机域名
        HisBusinessUrlEntity hisBusinessUrlEntity = hisBusinessUrlEntityMapper.selectOne(new QueryWrapper<HisBusinessUrlEntity>()
                .eq("organ_code", organCode)
                .eq("status", new Byte("1")));

        // isEmpty(Object) is true for null here, which catches an organ with no row of status 1.
        // MyBatis-Plus selectOne fails if several rows match, and that failure is not caught in
        // this method.
        if (StringUtils.isEmpty(hisBusinessUrlEntity)) {
            return GatewayResponse.specialError("获取前置机服务域名失败", transactionId);
        }

        // 根据所属机构和 请求类型 获取请求his前置机的接口

        HisBusinessConfigEntity hisBusinessConfig = hisBusinessConfigMapper.selectOne(new QueryWrapper<HisBusinessConfigEntity>()
                .eq("organ_code", organCode)
                .eq("business_code", businessCode));

        // A null result means no path is configured for this organ and business pair.
        if (StringUtils.isEmpty(hisBusinessConfig)) {
            return GatewayResponse.specialError("获取前置机服务接口地址失败", transactionId);
        }
        // 将接口和域名进行组装
        url = hisBusinessUrlEntity.getHisFrontUrl().concat(hisBusinessConfig.getHisConfig());

        // Set with no expiry and regardless of redisOpen. A changed database row is not seen by
        // cached readers until this key is overwritten or removed.
        jedisCluster.set(organCode + "_" + businessCode, url);

        return GatewayResponse.specialSuccess(url, transactionId);
    }

}

/*
 * Gets and renews per-user Alipay OAuth tokens and uses them to call the Alipay energy-send API.
 * getOauthToken exchanges a one-time auth code and stores the returned refresh token in Redis
 * under "ali_access_token:" plus the user id. refreshToken reads that stored value, trades it for
 * a new token set and overwrites the entry. snergySend first calls refreshToken and signs its
 * request with the fresh access token, so getOauthToken must have succeeded for a user before
 * either of the other two can. Each call builds its own SDK client with JSON format, GBK charset
 * and RSA2 signing.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipayEcoCityserviceCityserviceEnergySendRequest;
import com.alipay.api.request.AlipaySystemOauthTokenRequest;
import com.alipay.api.response.AlipayEcoCityserviceCityserviceEnergySendResponse;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.ali.AliCommonUrlVo;
import com.tormeria.wisdommedical.service.AliClientService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class AliClientServiceImpl implements AliClientService {


    private static final Logger log = LoggerFactory.getLogger(AliClientServiceImpl.class);

    /**
     * Shared store linking the three methods: one entry per user holding the refresh token, not
     * the access token, despite the key prefix.
     */
    @Autowired
    private JedisCluster jedisCluster;


    @Override
    public BaseResponse<AlipaySystemOauthTokenResponse> getOauthToken(String userId,String authCode) {

        // StringUtils.isEmpty treats both null and "" as empty, so no key is ever written for an
        // empty user id.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(authCode)){
            return BaseResponse.error("userId或者authCode不可为空");
        }


        AlipayClient alipayClient =
                new DefaultAlipayClient(AliCommonUrlVo.ALI_SERVER_URL,
                        AliCommonUrlVo.APP_ID,
                        AliCommonUrlVo.PRIVATE_KEY,
                        "json",
                        "GBK",
                        AliCommonUrlVo.ALIPAY_PUBLIC_KEY,
                        "RSA2");

        AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
        // First-time exchange: the auth code is single-use, so calling again with the same code is
        // expected to come back as a failure response rather than an exception.
        request.setGrantType("authorization_code");
        request.setCode(authCode);

        try {
            AlipaySystemOauthTokenResponse response = alipayClient.execute(request);

            // only the result code is logged, the response carries the tokens
            log.info("获取access_token返回:"+ response.getCode() + " " + response.getSubMsg());

            if (response.isSuccess()){
                // The refresh token is stored so that later refreshToken calls can mint access
                // tokens without a new auth code; the access token itself lives only in the
                // returned response.
                jedisCluster.set("ali_access_token:"+userId,response.getRefreshToken());
                return BaseResponse.success(response);
            } else {
                return BaseResponse.error(response.getSubMsg());
            }

        } catch (AlipayApiException e) {
           return BaseResponse.error("获取access_token阿里服务响应异常");
        }
    }

    @Override
    public BaseResponse<AlipaySystemOauthTokenResponse> refreshToken(String userId) {

        // userId is not checked here; a null id builds the key "ali_access_token:null", which
        // getOauthToken never writes, so the call ends in the not-authorised error.
        String token = jedisCluster.get("ali_access_token:" + userId);

        if (StringUtils.isEmpty(token)){
            return BaseResponse.error(userId+"用户未进行授权获取access_token失败");
        }

        AlipayClient alipayClient =
                new DefaultAlipayClient(AliCommonUrlVo.ALI_SERVER_URL,
                        AliCommonUrlVo.APP_ID,
                        AliCommonUrlVo.PRIVATE_KEY,
                        "json",
                        "GBK",
                        AliCommonUrlVo.ALIPAY_PUBLIC_KEY,
                        "RSA2");

        AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
        request.setGrantType("refresh_token");
        request.setRefreshToken(token);

        try {
            AlipaySystemOauthTokenResponse response = alipayClient.execute(request);

            // only the result code is logged, the response carries the tokens
            log.info("刷新access_token返回参数"+ response.getCode() + " " + response.getSubMsg());

            if (response.isSuccess()){
                // The entry is overwritten with the refresh token from this response, so the next
                // refresh uses the latest one.
                jedisCluster.set("ali_access_token:"+userId, response.getRefreshToken());
                return BaseResponse.success(response);
            } else {
                return BaseResponse.error(userId+"刷新access_token失败:"+response.getSubMsg());
            }

        } catch (AlipayApiException e) {
            return BaseResponse.error("刷新access_token阿里服务响应异常");
        }

    }


    @Override
    public BaseResponse<AlipayEcoCityserviceCityserviceEnergySendResponse> snergySend(String userId, Map<String,Object> map) {

        // A refresh happens on every send, so each send costs two remote calls and also rotates
        // the stored refresh token.
        BaseResponse<AlipaySystemOauthTokenResponse> refreshToken = refreshToken(userId);
        if (!refreshToken.isSuccess()){
            return BaseResponse.error(refreshToken.getMsg());
        }

        AlipayClient alipayClient =
                new DefaultAlipayClient(AliCommonUrlVo.ALI_SERVER_URL,
                        AliCommonUrlVo.APP_ID,
                        AliCommonUrlVo.PRIVATE_KEY,
                        "json",
                        "GBK",
                        AliCommonUrlVo.ALIPAY_PUBLIC_KEY,
                        "RSA2");
        AlipayEcoCityserviceCityserviceEnergySendRequest request = new AlipayEcoCityserviceCityserviceEnergySendRequest();

        // The map is sent as-is as the JSON business content, and its keys must match the fields
        // the energy-send API expects.
        request.setBizContent(JSON.toJSONString(map));

        try {
            // getData is only read after isSuccess returned true, which is when refreshToken put
            // the token response into it.
            AlipayEcoCityserviceCityserviceEnergySendResponse response = alipayClient.execute(request, refreshToken.getData().getAccessToken());

            if (response.isSuccess()){
                return BaseResponse.success(response);
            } else {
                return BaseResponse.error(userId+"发送能量失败:"+response.getSubMsg());
            }

        } catch (AlipayApiException e) {
           // The exception detail is not passed on; the caller only sees this fixed message.
           return BaseResponse.error("发送能量阿里服务响应异常");
        }
    }
}

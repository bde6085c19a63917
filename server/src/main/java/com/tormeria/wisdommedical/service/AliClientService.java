package com.tormeria.wisdommedical.service;

import com.alipay.api.response.AlipayEcoCityserviceCityserviceEnergySendResponse;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.tormeria.framework.response.BaseResponse;

import java.util.Map;

/**
 * Alipay OAuth token calls (by auth code or by refresh token) and city-service energy message
 * sending. Every result comes back wrapped in a BaseResponse.
 */
public interface AliClientService {
    /**
     * <p>功能描述：获取openid</p>
     *
     * @param appid      应用的appid
     * @param authCode   授权码
     * @return
     */
    BaseResponse<AlipaySystemOauthTokenResponse> getOauthToken(String appid, String authCode);

    /**
     * <p>功能描述：刷新令牌</p>
     *
     * @param refreshToken  刷新令牌
     * @return
     */
    BaseResponse<AlipaySystemOauthTokenResponse> refreshToken(String refreshToken);

    /**
     * <p>功能描述：服务消息推送</p>
     *
     * @param toUserId 接收人openId
     * @param params   消息体 json
     */
    BaseResponse<AlipayEcoCityserviceCityserviceEnergySendResponse> snergySend(String toUserId, Map<String, Object> params);

}

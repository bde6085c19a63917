/*
 * Produces a WeChat mini-program scheme link in two HTTP calls: it fetches an access token with
 * the configured app id and secret, then posts the caller's request body to generatescheme with
 * that token. A new token is requested on every call, and nothing is cached. An empty token reply,
 * or one carrying an errcode, ends the flow early with a WxSchemeRes built locally.
 */
package com.tormeria.wisdommedical.controller.WxminiApplet;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson2.JSON;
import com.tormeria.wisdommedical.pojo.vo.wx.WxAccessTokenReq;
import com.tormeria.wisdommedical.pojo.vo.wx.WxAccessTokenRes;
import com.tormeria.wisdommedical.pojo.vo.wx.WxSchemeReq;
import com.tormeria.wisdommedical.pojo.vo.wx.WxSchemeRes;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "微信小程序")
@RequestMapping("/api/v1/wx")
public class WxAppletController {

    private static final Logger log = LoggerFactory.getLogger(WxAppletController.class);

    /**
     * Base URL of the WeChat API. Paths beginning with "/" are appended to it directly.
     */
    @Value("${wx.api-url}")
    private String wxApiUrl;

    @Value("${projprops.appId}")
    private String appId;

    @Value("${wx.app-secret}")
    private String appSecret;

    /**
     * 获取微信accessToken
     */
    private WxAccessTokenRes getAccessToken(WxAccessTokenReq accessTokenReq) {
        log.info("请求微信获取accessToken入参为->appId={}, grantType={}", accessTokenReq.getAppId(),
                accessTokenReq.getGrantType());
        // Query values are concatenated without URL encoding.
        String accessToken = HttpUtil.get(wxApiUrl + "/cgi-bin/token?grant_type="
                + accessTokenReq.getGrantType() + "&appid=" + accessTokenReq.getAppId() + "&secret=" + accessTokenReq.getSecret());
        WxAccessTokenRes wxAccessTokenRes = JSON.parseObject(accessToken, WxAccessTokenRes.class);
        // The null checks cover a reply that parses to nothing. The secret is kept out of both log
        // lines.
        log.info("请求微信获取accessToken出参为->errcode={}, errmsg={}",
                wxAccessTokenRes == null ? null : wxAccessTokenRes.getErrcode(),
                wxAccessTokenRes == null ? null : wxAccessTokenRes.getErrmsg());
        return wxAccessTokenRes;
    }


    /**
     * 获取Scheme码
     */
    @ApiOperation(value = "获取scheme码", notes = "获取scheme码")
    @PostMapping("/getWxScheme")
    public WxSchemeRes getWxScheme(@RequestBody WxSchemeReq wxSchemeReq) {
        WxAccessTokenReq wxAccessTokenReq = new WxAccessTokenReq();
        wxAccessTokenReq.setAppId(appId);
        wxAccessTokenReq.setSecret(appSecret);
        // client_credential is the grant type the WeChat token endpoint takes for server-side
        // tokens.
        wxAccessTokenReq.setGrantType("client_credential");
      WxAccessTokenRes accessToken = getAccessToken(wxAccessTokenReq);
      // BeanUtil.isEmpty is true for null and for an object whose fields are all null, so a failed
      // or empty token reply yields a WxSchemeRes with nothing set.
      if(BeanUtil.isEmpty(accessToken)){
        return new WxSchemeRes();
      }
      // Errcode is a string here. Any non-blank value is copied with errmsg into the response, and
      // the scheme request is skipped.
      if(StrUtil.isNotBlank(accessToken.getErrcode())){
        WxSchemeRes wxSchemeRes = new WxSchemeRes();
        wxSchemeRes.setErrmsg(accessToken.getErrmsg());
        wxSchemeRes.setErrcode(accessToken.getErrcode());
        return wxSchemeRes;
      }
      log.info("请求微信获取获取scheme码入参为->{}", JSON.toJSONString(wxSchemeReq));
        String post = HttpUtil.post(wxApiUrl + "/wxa/generatescheme?access_token="+accessToken.getAccess_token()
                , JSON.toJSONString(wxSchemeReq));
        log.info("请求微信获取获取scheme码出参为->{}", JSON.toJSONString(post));
        // The WeChat reply, errors included, is mapped straight onto WxSchemeRes.
        WxSchemeRes wxSchemeRes = JSON.parseObject(post, WxSchemeRes.class);
        return wxSchemeRes;
    }
}

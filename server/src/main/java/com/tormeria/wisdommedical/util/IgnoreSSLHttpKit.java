package com.tormeria.wisdommedical.util;

import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.ssl.TrustAnyHostnameVerifier;

import java.util.Map;

/**
 * 忽略 SSL 证书校验的 HTTP 请求工具（信任任意证书与主机名），返回响应体
 */
public class IgnoreSSLHttpKit {

    /**
     * GET 请求，参数拼接到 url
     */
    public static String get(String url, Map<String, String> params) {
        return HttpRequest.get(url).setHostnameVerifier(new TrustAnyHostnameVerifier()).formStr(params).execute().body();
    }

    /**
     * 以 application/json 提交 POST 请求
     */
    public static String jsonPost(String url, String json) {
        return HttpRequest.post(url).setHostnameVerifier(new TrustAnyHostnameVerifier())
                .body(json, ContentType.JSON.toString()).execute().body();
    }
}

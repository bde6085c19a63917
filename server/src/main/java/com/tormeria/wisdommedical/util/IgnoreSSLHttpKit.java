/*
 * GET and JSON POST helpers that return the response body, with each request set to the JDK's
 * default hostname verifier and SSL socket factory.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP 请求工具（https 按 JDK 默认信任库校验证书与主机名），返回响应体
 */
public class IgnoreSSLHttpKit {

    /**
     * GET 请求，参数拼接到 url
     */
    public static String get(String url, Map<String, String> params) {
        // Setting both defaults on every request makes HTTPS here follow the JVM-wide trust
        // settings. formStr adds the map to the query string.
        return HttpRequest.get(url).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()).formStr(params).execute().body();
    }

    /**
     * 以 application/json 提交 POST 请求
     */
    public static String jsonPost(String url, String json) {
        return HttpRequest.post(url).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory())
                .body(json, ContentType.JSON.toString()).execute().body();
    }
}

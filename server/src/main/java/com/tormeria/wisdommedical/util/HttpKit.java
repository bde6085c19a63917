/*
 * Thin HTTP helpers that return the response body as a string. The GET variants use hutool's
 * HttpRequest, and jsonPost hands the call to the framework's HttpKit of the same name.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.http.HttpRequest;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * HTTP 请求工具（hutool 实现），返回响应体
 */
public class HttpKit {

    /**
     * GET 请求
     */
    public static String get(String url) throws KeyManagementException, NoSuchAlgorithmException,
            NoSuchProviderException, IOException, ExecutionException, InterruptedException {
        return HttpRequest.get(url).execute().body();
    }

    /**
     * GET 请求，参数拼接到 url
     */
    public static String get(String url, Map<String, String> params) throws KeyManagementException,
            NoSuchAlgorithmException, NoSuchProviderException, IOException, ExecutionException, InterruptedException {
        // For a GET request, hutool appends the map to the URL as a query string, so {a=1, b=2}
        // adds ?a=1&b=2.
        return HttpRequest.get(url).formStr(params).execute().body();
    }

    /**
     * GET 请求（url 已带参数）
     */
    public static String sendGet(String url) {
        return HttpRequest.get(url).execute().body();
    }

    /**
     * 以 application/json 提交 POST 请求
     */
    public static String jsonPost(String url, String json) throws IOException, ExecutionException, InterruptedException {
        // The fully qualified name is needed because this class has the same simple name, HttpKit.
        return com.tormeria.framework.utils.HttpKit.jsonPost(url, json);
    }
}

/*
 * Sends a POST with a JSON body and caller-supplied headers, and returns the raw response body as
 * text.
 */
package com.tormeria.wisdommedical.sfsdk.util;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 向MRDS服务器发起HTTP请求
 */
public class HttpUtils {

    /**
     * 以JSON体POST参数，带上请求头，返回响应体
     */
    public static String postWithJson(String url, Object params, Map<String, Object> headers) {
        HttpRequest request = HttpRequest.post(url).body(JSONObject.toJSONString(params), "application/json;charset=UTF-8");
        // The headers map must not be null, and String.valueOf turns a null header value into the
        // text "null".
        headers.forEach((name, value) -> request.header(name, String.valueOf(value)));
        return request.execute().body();
    }
}

package com.tormeria.wisdommedical.util;

import cn.hutool.http.HttpRequest;

/**
 * HTTP POST 工具（hutool 实现），返回响应体
 */
public class HttpUtils {

    /**
     * 以 application/json（UTF-8）提交 POST 请求
     */
    public static String post(String url, String json) {
        return doPost(url, json, "UTF-8", "application/json");
    }

    /**
     * 按指定编码与内容类型提交 POST 请求
     */
    public static String doPost(String url, String body, String charset, String mimeType) {
        return HttpRequest.post(url).charset(charset).body(body, mimeType + ";charset=" + charset).execute().body();
    }
}

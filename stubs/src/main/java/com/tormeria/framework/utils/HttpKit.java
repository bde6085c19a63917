// Stand-in for the maker's framework library (not served by any registry): only the members this program calls.
package com.tormeria.framework.utils;

import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;

public class HttpKit {

    /**
     * 以 application/json 提交 POST 请求，返回响应体
     */
    public static String jsonPost(String url, String json) {
        return HttpRequest.post(url).body(json, ContentType.JSON.toString()).execute().body();
    }
}

/*
 * Posts URL-encoded form parameters to a given URL with Apache HttpClient and returns the response
 * body as UTF-8 text.
 */
package com.tormeria.wisdommedical.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 百度健康开放接口调用工具
 */
public class RenCiUtils {

    /**
     * 以表单（application/x-www-form-urlencoded, UTF-8）POST 调用接口，返回响应体
     */
    public static String executeApi(String url, List<NameValuePair> params) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        // A fresh client is made per call, and try-with-resources closes the response first, then
        // the client.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            // The body is returned whatever the HTTP status, so callers must check its content.
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}

/*
 * Supports WeChat Pay V2 requests: object2Map turns a bean into a sorted string map,
 * generateSignature signs such a map with the API key, and mapToXml renders it as the request
 * body.
 */
package com.tormeria.wisdommedical.util.wx;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.crypto.SecureUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付（V2）工具：对象转 Map、MD5 签名、Map 转 XML
 */
public class WXPayUtil {

    /**
     * 对象非空属性转 Map
     */
    public static Map<String, String> object2Map(Object obj) {
        Map<String, String> map = new TreeMap<>();
        // Null properties are dropped, and property names are kept as written rather than
        // converted to underscore form.
        BeanUtil.beanToMap(obj, false, true).forEach((k, v) -> map.put(k, String.valueOf(v)));
        return map;
    }

    /**
     * 签名：按 key 升序拼接 k=v&...&key=API密钥（空值与 sign 不参与），MD5 后转大写
     */
    public static String generateSignature(Map<String, String> data, String key) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(data).forEach((k, v) -> {
            // Values are trimmed and blank ones are skipped, so {b= 2 , a=1, c= } with key K signs
            // the string a=1&b=2&key=K.
            if (!"sign".equals(k) && v != null && !v.trim().isEmpty()) {
                sb.append(k).append('=').append(v.trim()).append('&');
            }
        });
        sb.append("key=").append(key);
        return SecureUtil.md5(sb.toString()).toUpperCase();
    }

    /**
     * Map 转 XML：&lt;xml&gt;&lt;k&gt;v&lt;/k&gt;...&lt;/xml&gt;
     */
    public static String mapToXml(Map<String, String> data) {
        StringBuilder sb = new StringBuilder("<xml>");
        // Each value goes inside CDATA, so special characters need no escaping. Elements follow
        // the map's own iteration order.
        data.forEach((k, v) -> sb.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        return sb.append("</xml>").toString();
    }
}

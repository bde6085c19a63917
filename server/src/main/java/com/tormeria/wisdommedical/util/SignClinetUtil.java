/*
 * Signs a string map: the entries, sorted by key, are joined as k=v with & between them, then
 * hashed to uppercase MD5 hex.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.crypto.SecureUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 外联请求验签：参数按 key 升序拼接 key=value&...，MD5 后转大写
 */
public class SignClinetUtil {

    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts the keys, so {b=2, a=1} joins as a=1&b=2. No secret key is
        // appended here.
        new TreeMap<>(params).forEach((k, v) -> {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(v);
        });
        return SecureUtil.md5(sb.toString()).toUpperCase();
    }
}

/*
 * Produces and checks payment signatures. getKeyAndValue flattens a request object into a sorted
 * string map. createSign turns such a map plus a merchant key into an uppercase MD5. checkSign
 * recomputes that signature and compares it with the map's own sign entry. getNonceStr supplies a
 * random 32-character value for requests.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付平台签名工具：参数按 key 升序拼接 key=value&...&key=商户密钥，MD5 后转大写
 */
public class SignUtil {

    private static final String SIGN = "sign";

    /**
     * 32 位随机字符串
     */
    public static String getNonceStr() {
        return RandomUtil.randomString(32);
    }

    /**
     * 对象非空属性转 Map（属性名 -> 字符串值）
     */
    public static Map<String, String> getKeyAndValue(Object obj) {
        Map<String, String> map = new TreeMap<>();
        // The loop walks from the object's own class up to, but not including, Object, so
        // inherited fields are included.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // This is needed to read private fields.
                field.setAccessible(true);
                try {
                    Object value = field.get(obj);
                    if (value != null) {
                        // Subclass fields are visited first, so on a name clash with a superclass
                        // field the subclass value is kept. Null values are left out.
                        map.putIfAbsent(field.getName(), toText(value));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /**
     * 金额取原样数字，时间取 yyyy-MM-dd HH:mm:ss
     */
    private static String toText(Object value) {
        if (value instanceof BigDecimal) {
            // toPlainString writes 1E+2 as 100, which keeps scientific notation out of the signed
            // text.
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            return DateUtils.dateToFullString((Date) value);
        }
        return String.valueOf(value);
    }

    /**
     * 生成签名：空值、sign 及 excludeKeys 不参与签名
     */
    public static String createSign(Map<String, String> params, String key, String... excludeKeys) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue();
            // Example: {b=2, a=1, c empty, sign=X} with key K signs the string a=1&b=2&key=K.
            if (value == null || value.isEmpty() || SIGN.equals(entry.getKey())
                    || Arrays.asList(excludeKeys).contains(entry.getKey())) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        sb.append("key=").append(key);
        return SecureUtil.md5(sb.toString()).toUpperCase();
    }

    /**
     * 校验参数中的 sign
     */
    public static boolean checkSign(Map<String, String> params, String key) {
        String sign = params.get(SIGN);
        // createSign skips the sign entry, so the recomputed value matches only if the rest of the
        // map is unchanged. A map without a sign entry always fails.
        return sign != null && sign.equals(createSign(params, key));
    }
}

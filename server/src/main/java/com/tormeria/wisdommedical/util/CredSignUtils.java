/*
 * Computes a request signature. Parameters are sorted by key and written as key=value pairs with
 * no separator, the secret key is appended, and the result is hashed with SHA-256 and returned as
 * hex. main builds a sample map, turning a list field into the MD5 hex of its JSON text before
 * signing, and prints the result.
 */
package com.tormeria.wisdommedical.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class CredSignUtils {


    /**
     *
     * 1. 将参入参数按key做升序，形式为：key1=value1key2=value2key3=value3......
     * 2. 在上面的字符串末尾拼接key组成源字符串（eg:key1=value1key2=value2key3=value3...keyN=valueNkey）
     * 3. sha256哈希，然后hex，获得签名
     *
     * @param req 参与签名的入参
     * @param key 等同于密钥，需保密
     * @return 最终签名
     */
    public static String getSign(Map<String, Object> req, String key) {
        // Holds only the string forms of the values; the signature is built from the builder, not
        // from this map.
        Map<String, String> kvMap = new HashMap<>();
        List<String> sortedKeys = new ArrayList<>(req.keySet());
        // Natural String order is case-sensitive, so uppercase keys sort before lowercase ones;
        // e.g. "st", "ad", "fr" become "ad", "fr", "st".
        Collections.sort(sortedKeys);
        StringBuilder signBuilder = new StringBuilder();
        for (String k : sortedKeys) {
            // String.valueOf turns a null value into the text "null", so a null parameter still
            // contributes "k=null".
            kvMap.put(k, String.valueOf(req.get(k)));
            // Pairs are joined with nothing between them, e.g. {b=2, a=1} with key K gives the
            // source "a=1b=2K".
            signBuilder.append(String.format("%s=%s", k, kvMap.get(k)));
        }
        String sign = signBuilder.toString();
        String signWithKey = sign + key;
        // Produces 64 lowercase hex characters.
        String encodedHash = DigestUtils.sha256Hex(signWithKey);
        return encodedHash;
    }


    /**
     * 签名示例
     * @param args 启动参数
     */
    public static void main(String[] args) {
        Map<String, Object> req = new HashMap<>();
        List<String> idCards = new ArrayList<>();
        idCards.add("420a0523b4d5f03c5ff194aa8badfa12");
        idCards.add("420a0523b4d5f03c5ff194aa8badfa15");
        String idCardsJson = new Gson().toJson(idCards);
        // A list value enters the signature only as the MD5 hex of its JSON text.
        String idCardsMd5 = DigestUtils.md5Hex(idCardsJson);
        req.put("fr", "bd");
        req.put("i", idCardsMd5);
        req.put("c", "b0baee9d279d34fa1dfd71aadb908c3f");
        req.put("st", "1663171200");
        req.put("et", "1662739199");
        req.put("sn", "2092a52184b72b58c895b59c658144c1");
        req.put("ad", "26368098");
        req.put("timestamp", "1652450757");
        String sign = getSign(req, "YOUR_ACCESS_KEY");
        System.out.println("最终输出结果是:");
        System.out.println(sign);
    }
}

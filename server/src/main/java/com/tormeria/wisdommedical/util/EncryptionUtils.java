/*
 * Holds a private key injected by Spring into a static field, so static callers can RSA-encrypt
 * text with that key and get the result back as Base64.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 敏感信息加密：用本院私钥（his.privateKey）RSA 加密，HIS 以本院公钥解密
 */
@Component
public class EncryptionUtils {

    private static String privateKey;

    @Value("${his.privateKey}")
    public void setPrivateKey(String key) {
        EncryptionUtils.privateKey = key;
    }

    /**
     * 私钥加密，返回 Base64
     */
    public static String privateKeyEncrypt(String text) {
        // This only works after Spring has built this bean and run the setter; until then
        // privateKey is null.
        return new RSA(privateKey, null).encryptBase64(text, KeyType.PrivateKey);
    }
}

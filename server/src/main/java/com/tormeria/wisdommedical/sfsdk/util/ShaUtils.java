/*
 * Computes a SHA-512 digest of the given text as a hexadecimal string through Hutool.
 */
package com.tormeria.wisdommedical.sfsdk.util;

import cn.hutool.crypto.digest.DigestUtil;

/**
 * SHA摘要
 */
public class ShaUtils {

    /**
     * SHA-512摘要，返回小写十六进制串
     */
    public static String sha512(String text) {
        return DigestUtil.sha512Hex(text);
    }
}

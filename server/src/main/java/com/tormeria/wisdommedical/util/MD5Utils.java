/*
 * Returns the lowercase 32-character hexadecimal MD5 of a string's UTF-8 bytes, using
 * commons-codec.
 */
package com.tormeria.wisdommedical.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 工具
 */
public class MD5Utils {

    /**
     * 字符串的 MD5（32 位小写十六进制）
     */
    public static String string2MD5(String str) {
        return DigestUtils.md5Hex(str);
    }
}

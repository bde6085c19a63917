/*
 * Masks an ID-card number so only its first six and last four characters stay visible.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.util.DesensitizedUtil;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 身份证号脱敏：保留前6位和后4位
     */
    public static String idEncrypt(String idCard) {
        return DesensitizedUtil.idCardNum(idCard, 6, 4);
    }
}

/*
 * Derives gender and age from an ID card number and masks the number for display, all through
 * hutool's IdcardUtil and DesensitizedUtil.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.util.DesensitizedUtil;
import cn.hutool.core.util.IdcardUtil;

/**
 * 身份证号工具
 */
public class IdCardUtils {

    /**
     * 性别：1 男，2 女
     */
    public static String judgeGender(String idCard) {
        // Any gender code other than 1 maps to "2".
        return IdcardUtil.getGenderByIdCard(idCard) == 1 ? "1" : "2";
    }

    /**
     * 周岁年龄
     */
    public static int countAge(String idCard) {
        return IdcardUtil.getAgeByIdCard(idCard);
    }

    /**
     * 脱敏：保留前6位和后4位
     */
    public static String desensitizedIdNumber(String idCard) {
        // For an 18-character number, the first 6 and last 4 characters stay and the middle 8 are
        // masked.
        return DesensitizedUtil.idCardNum(idCard, 6, 4);
    }
}

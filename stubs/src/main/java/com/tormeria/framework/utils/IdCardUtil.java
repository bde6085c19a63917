// Stand-in for the maker's framework library (not served by any registry): only the members this program calls.
package com.tormeria.framework.utils;

import java.time.LocalDate;
import java.time.Period;

/**
 * 身份证号解析（18 位，兼容 15 位旧号）
 */
public class IdCardUtil {

    /**
     * 出生日期 yyyyMMdd
     */
    public static String getBirthByIdCard(String idCard) {
        String id = idCard.trim();
        if (id.length() == 15) {
            return "19" + id.substring(6, 12);
        }
        return id.substring(6, 14);
    }

    /**
     * 出生日期 yyyy-MM-dd
     */
    public static String getBirthByIdCard2(String idCard) {
        String birth = getBirthByIdCard(idCard);
        return birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6, 8);
    }

    /**
     * 周岁年龄
     */
    public static int getAgeByIdCard(String idCard) {
        return Period.between(LocalDate.parse(getBirthByIdCard2(idCard)), LocalDate.now()).getYears();
    }

    /**
     * 性别：顺序码（倒数第二位，15 位号为末位）奇数为 "M"（男），偶数为 "F"（女）
     */
    public static String getGenderByIdCard(String idCard) {
        String id = idCard.trim();
        char c = id.length() == 15 ? id.charAt(14) : id.charAt(16);
        return (c - '0') % 2 == 1 ? "M" : "F";
    }
}

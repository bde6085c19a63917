/*
 * Builds reference numbers from a prefix, the current second and six random digits.
 */
package com.tormeria.wisdommedical.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机编号工具
 */
public class RandomUtil {

    /**
     * 生成编号：前缀 + yyyyMMddHHmmss + 6 位随机数
     */
    public static String kzNumber(String prefix) {
        // A new SimpleDateFormat is made per call, so the thread-unsafe formatter is never shared.
        // %06d pads the random number, so 4213 becomes 004213 and the part after the prefix is
        // always 20 characters.
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
    }
}

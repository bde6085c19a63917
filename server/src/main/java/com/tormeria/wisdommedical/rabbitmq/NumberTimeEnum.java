/*
 * Maps a retry count from 1 to 17 to a delay in milliseconds for delayed-queue polling; for
 * example, count 4 gives 6000 ms and count 15 gives 180000 ms, three minutes.
 */
package com.tormeria.wisdommedical.rabbitmq;

import java.util.HashMap;
import java.util.Map;

/**
 * 延迟队列 时间轮询
 */
public enum NumberTimeEnum {

    //  第 1：次（值越小轮询频率越高，距离第十号则越来老长） （毫秒）
    ONE(1, Long.valueOf("8000")),
    TWO(2, Long.valueOf("4000")),
    THREE(3, Long.valueOf("5000")),
    FOUR(4, Long.valueOf("6000")),
    FIVE(5, Long.valueOf("9000")),
    SIX(6, Long.valueOf("20000")),
    SEVEN(7, Long.valueOf("40000")),
    EIGHT(8, Long.valueOf("60000")),
    NINE(9, Long.valueOf("70000")),
    TEN(10, Long.valueOf("70000")),
    ELEVEN(11, Long.valueOf("80000")),
    TWELVE(12, Long.valueOf("120000")),
    THIRTEEN(13, Long.valueOf("120000")),
    FOURTEEN(14, Long.valueOf("120000")),
    //  第 15：次 （三分钟）
    FIFTEEN(15, Long.valueOf("180000")),
    SIXTEEN(16, Long.valueOf("180000")),
    SEVTEEN(17, Long.valueOf("180000")),

    ;

    private Integer value;
    /**
     * display holds the delay in milliseconds, not display text.
     */
    private Long display;

    // 构建一个 键为 value值 ，值为enmu 的map，方便根据 value值 获取对应的 enum
    private static Map<Integer, NumberTimeEnum> valueMap = new HashMap<>();

    static {
        // Keys the map by each constant's count; the counts are distinct, so no entry is
        // overwritten.
        for (NumberTimeEnum enums : NumberTimeEnum.values()) {
            valueMap.put(enums.value, enums);
        }
    }

    NumberTimeEnum(Integer value, Long display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return value;
    }

    public Long getDisplay() {
        return display;
    }


    /**
     * 根据 value值 获取 对应的 枚举显示值
     *
     * @param value
     * @return
     */
    public static Long getDisplay(Integer value) {
        // Scans all constants in order; a count with no constant, such as 0 or 18, or a null
        // argument returns null.
        for (NumberTimeEnum enums : NumberTimeEnum.values()) {
            if (enums.getValue().equals(value)) {
                return enums.getDisplay();
            }
        }
        return null;
    }
}

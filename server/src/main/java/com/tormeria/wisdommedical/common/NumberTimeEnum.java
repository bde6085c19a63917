/*
 * Associates each integer key from 1 to 17 with a fixed Long value, and the static getDisplay
 * lookup returns that value by scanning the constants in declaration order. The values never fall
 * as the key rises: keys 5, 6 and 7 give 7000, 10000 and 30000, and keys 12 to 14 all give 120000.
 */
package com.tormeria.wisdommedical.common;

import java.util.HashMap;
import java.util.Map;

public enum NumberTimeEnum {
    ONE(1,Long.valueOf("3000")),
    TWO(2, Long.valueOf("3000")),
    THREE(3, Long.valueOf("5000")),
    FOUR(4, Long.valueOf("5000")),
    FIVE(5, Long.valueOf("7000")),
    SIX(6, Long.valueOf("10000")),
    SEVEN(7, Long.valueOf("30000")),
    EIGHT(8, Long.valueOf("60000")),
    NINE(9, Long.valueOf("70000")),
    TEN(10, Long.valueOf("70000")),
    ELEVEN(11, Long.valueOf("80000")),
    TWELVE(12, Long.valueOf("120000")),
    THIRTEEN(13, Long.valueOf("120000")),
    FOURTEEN(14, Long.valueOf("120000")),
    FIFTEEN(15, Long.valueOf("180000")),
    SIXTEEN(16, Long.valueOf("180000")),
    SEVTEEN(17, Long.valueOf("180000"));
    ;


    private Integer value;
    private Long display;
    /**
     * Filled once in the static block with one entry per constant, keyed by its integer; if two
     * constants ever shared a key, the later one would replace the earlier.
     */
    private static Map<Integer, NumberTimeEnum> valueMap;

    static {
        valueMap = new HashMap<Integer, NumberTimeEnum>();
        for (NumberTimeEnum item : values()) {
            valueMap.put(item.value, item);
        }
    }

    private NumberTimeEnum(Integer value, Long display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return this.value;
    }

    public Long getDisplay() {
        return this.display;
    }


    /**
     * Compares with Integer.equals, so equal numbers match even outside the small boxed-Integer
     * cache where == would fail. A null or unknown key such as 18 returns null, so a caller that
     * unboxes the result must check for null first.
     */
    public static Long getDisplay(Integer value) {
        for (NumberTimeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.display;
            }
        }
        return null;
    }


}

/*
 * Maps sequence numbers 1 to 8 to fixed Long values, with several numbers sharing the same value;
 * the static getDisplay(Integer) looks one up by its number.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 序号对应的时间值
 */
public enum NumberTimeEnum {
    ONE(1,10000L),
    TWO(2,5000L),
    THREE(3,5000L),
    FOUR(4,5000L),
    FIVE(5,10000L),
    SIX(6,30000L),
    SEVEN(7,60000L),
    EIGHT(8,180000L),
    ;

    private Integer value;
    private Long display;

    /**
     * 按value索引的枚举映射。
     */
    private static Map<Integer, NumberTimeEnum> valueMap = new HashMap();

    static{
        for(NumberTimeEnum e: NumberTimeEnum.values()){
            valueMap.put(e.value, e);
        }
    }

    NumberTimeEnum(Integer value, Long display){
        this.value = value;
        this.display = display;
    }

    public Integer getValue(){
        return this.value;
    }

    public Long getDisplay(){
        return this.display;
    }

    /**
     * Integer.equals compares by value, so any boxed 6 returns 30000L, while null or a number
     * outside 1 to 8, such as 9, returns null.
     */
    public static Long getDisplay(final Integer value){
        for(NumberTimeEnum e: NumberTimeEnum.values()){
            if(e.value.equals(value)) {
                return e.display;
            }
        }
        return null;
    }

}

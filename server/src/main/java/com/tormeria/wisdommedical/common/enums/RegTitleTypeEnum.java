/*
 * Maps doctor title entries to pairs of strings and offers a static lookup from the first string
 * of a pair to the second. Each constant's first constructor argument is stored as value and its
 * second as display.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 接口返回date.docTitleCode字段描述
 */

public enum RegTitleTypeEnum {
    DOC_DIRECTOR("主任医师", "02"),
    DOC_DEPUTY_DIRECTOR("副主任医师", "03"),
    DOC_INDICATION("主治医师", "04"),
    DOC_PROFESSOR("知名专家", "05"),
    DOC_GENERAL("一般医师", "07");
    private String value;
    private String display;
    private static Map<String, RegTitleTypeEnum> valueMap = new HashMap<String, RegTitleTypeEnum>();

    RegTitleTypeEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Linear scan using String.equals against value, so matching is exact and case sensitive; no
     * match, or a null argument, returns null.
     */
    public static String getDisplay(String value) {
        for (RegTitleTypeEnum e : RegTitleTypeEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.getDisplay();
            }
        }
        return null;
    }

    static {
        for (RegTitleTypeEnum e : RegTitleTypeEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

}

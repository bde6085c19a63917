// Stand-in for the maker's framework library (not served by any registry): only the members this program calls.
package com.tormeria.framework.utils;

public class StringUtil {

    /**
     * null、空串或只含空白字符时为 true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}

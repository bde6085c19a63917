// Stand-in for the maker's framework library (not served by any registry): only the members this program calls.
package com.tormeria.framework.utils;

import java.util.UUID;

public class UUIDUtils {

    /**
     * 32 位无横线 UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

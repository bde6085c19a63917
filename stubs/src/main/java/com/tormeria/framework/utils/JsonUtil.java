// Stand-in for the maker's framework library (not served by any registry): only the members this program calls.
package com.tormeria.framework.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    /**
     * 对象转 JSON 字符串
     */
    public static String convertObject(Object object) {
        return JSON.toJSONString(object);
    }
}

/*
 * Returns a random UUID with its four hyphens removed, which leaves 32 hex characters.
 */
package com.tormeria.wisdommedical.util;

import java.util.UUID;

/**
 * @des 链路追踪 trace_id 生成
 */
public class TraceIdUtil {

    public static String getTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

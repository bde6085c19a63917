/*
 * Carries a result code and message pair, both plain Strings.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class HisPayRes {
    private String resultCode;
    private String resultMsg;
}

/*
 * Generic envelope pairing an appId with a typed data payload.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class BaseMoveResponse<T> {
    private String appId;
    private T data;
}

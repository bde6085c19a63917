/*
 * Generic envelope carrying data with errno, errmsg and a separate msg.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class CommonResponse<T> {
    private T data;
    private String errmsg;
    private Integer errno;
    private String msg;
}

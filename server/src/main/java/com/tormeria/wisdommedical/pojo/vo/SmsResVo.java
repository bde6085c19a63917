/*
 * Plain holder of a numeric code, a message and a data string.
 */
package com.tormeria.wisdommedical.pojo.vo;

/**
 * 获取实体
 * @ClassName SmsResVo.java
 */
public class SmsResVo {
    private Integer code;
    private String msg;
    private String data;
}

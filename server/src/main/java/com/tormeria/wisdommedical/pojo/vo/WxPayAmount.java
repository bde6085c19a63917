/*
 * Because total is an Integer of fen, its maximum is 2147483647, about 21.47 million yuan.
 * currency is free text.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class WxPayAmount {
    /** 金额，单位分 */
    private Integer total;
    private String currency;
}

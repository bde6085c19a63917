/*
 * Pairs a temporary order token with a user identifier; Lombok supplies the accessors.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

/**
 * 
 * 返回参数
 *
 */
@Data
public class PaymentWappayParamRes {

    private String orderToken;              //临时订单号
    private String userNo;                  //用户唯一标识
}

/*
 * Token reply in which errcode is a String and access_token gets the accessor getAccess_token from
 * Lombok.
 */
package com.tormeria.wisdommedical.pojo.vo.wx;

import lombok.Data;

@Data
public class WxAccessTokenRes {
    private String access_token;
    private String errcode;
    private String errmsg;
}

/*
 * Reply carrying an error code and message, or an openlink string.
 */
package com.tormeria.wisdommedical.pojo.vo.wx;

import lombok.Data;

@Data
public class WxSchemeRes {
    private String errcode;
    private String errmsg;
    private String openlink;
}

/*
 * Credentials for an access token request: app id, grant type and secret.
 */
package com.tormeria.wisdommedical.pojo.vo.wx;

import lombok.Data;

@Data
public class WxAccessTokenReq {
    private String appId;
    private String grantType;
    private String secret;
}

/*
 * Holds one user registration record with token, userId and personal details, all kept as Strings.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class MedicalConsortiumEntity {
    /**
     * createTime is a String, not a Date.
     */
    private String createTime;

    private String token;
    private String userId;
    /**
     * 证件号码, 由请求拷贝而来, 用于查询该用户是否已注册
     */
    private String identitycard;
    private String hospitalCode;
    private String username;
    private String certificateType;
    private String sex;
    private String mobileZone;
    private String telecom;
}

/*
 * Bundles the credentials, timestamp, recipient, content or template values and options of one SMS
 * send request; outside this package, instances come only from the builder.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 获取实体
 * @ClassName SmsVo.java
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SmsVo {
    /**
     * The capitalized field names give Lombok accessors such as getSecretName and setSecretName.
     */
    private String SecretName;
    private String SecretKey;
    private Long TimeStamp;
    private String Mobile;
    private String Content;
    private String TemplateId;
    private String TemplateVars;
    private String ExtCode;
    private String SignName;
    private String Timing;
    private String CustomId;

}

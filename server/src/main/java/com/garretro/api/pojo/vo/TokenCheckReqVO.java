/*
 * Lombok @Data input with token, channelCode and a nullable boxed Boolean customerFlag.
 */
package com.garretro.api.pojo.vo;

import lombok.Data;

/**
 * token校验入参
 */
@Data
public class TokenCheckReqVO {
    private Boolean customerFlag;
    private String token;
    private String channelCode;
}

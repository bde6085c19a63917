/*
 * Keeps hisRequest, hisResponse and platformResponse as Strings beside errorCode, errorMsg, and
 * Byte status and businessType codes.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class BusinessResultEntity {
    private Byte businessType;
    private String channelCode;
    private String errorCode;
    private String errorMsg;
    private String hisRequest;
    private String hisResponse;
    private Long id;
    private String platformResponse;
    private Byte status;
    private String transationId;
}

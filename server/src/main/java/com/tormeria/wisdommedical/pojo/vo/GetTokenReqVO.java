/*
 * A request body holding only the client code, with Lombok supplying getters, setters and
 * toString.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class GetTokenReqVO {
    @ApiModelProperty(" 【必填】客户端编码，例：WX_DZ_70008")
    private String clientCode;
}

/*
 * Plain request holder pairing a card number with a settlement number, with Lombok generating
 * accessors, equality and toString.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class GetGuideInfoReqDTO {

    /**
     * 患者id
     */
    @ApiModelProperty("患者id")
    private String cardNo;

    /**
     * 结算编号
     */
    @ApiModelProperty("结算编号")
    private String settleNo;

}

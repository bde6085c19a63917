/*
 * Carries channel code, hospital code and card number for a card top-up; no field is validated.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class RechargeCardToHosReqVo {
    @ApiModelProperty("渠道code")
    private String channelCode;
    @ApiModelProperty("医院code")
    private String hosCode;
    @ApiModelProperty("卡号")
    private String cardNo;


}

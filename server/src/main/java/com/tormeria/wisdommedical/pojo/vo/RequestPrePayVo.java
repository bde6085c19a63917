/*
 * Carries a card top-up request: card, amount, payment mode, bank details, serial number and user,
 * all as strings with Lombok-generated accessors and builder.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestPrePayVo {

    @ApiModelProperty("卡号")
    private String cardNo;

    /**
     * The amount is text, not a number, so no format is enforced here.
     */
    @ApiModelProperty("充值金额")
    private String amt;

    @ApiModelProperty("支付模式")
    private String payMode;

    @ApiModelProperty("银行账号")
    private String bankNo;

    @ApiModelProperty("银行名")
    private String bankName;

    @ApiModelProperty("流水号")
    private String flowNo;

    @ApiModelProperty("用户id")
    private String userID;
}

/*
 * Holds a payment request as plain strings, with Lombok generating the getters, setters, builder
 * and both constructors so callers or frameworks can fill it.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description : 缴费Vo
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestPayVo {
    private String cardNo;
    //挂号 门诊流水号
    private String clinicNo;
    //病人合同类型
    private String pactCode;
    private String userID;
    private String flowNo;
    //缴费方式

    private String payMode;
    //银行账号
    private String bankNo;
    //银行名
    private String bankName;
    //金额
    private String money;
    //处方号
    @ApiModelProperty("传空默认全部支付 017返回结果 RecipeNo,RecipeSeq| RecipeNo,RecipeSeq|RecipeNo,RecipeSeq")
    private String recipeID;
    //缴费类别
    private String PayType;
    /**
     * The capitalised names PayType and PowerPayChannel still get Lombok accessors getPayType and
     * getPowerPayChannel.
     */
    private String PowerPayChannel;

}

package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 请求挂号参数
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RequestRegVo {
    /**
     * 卡号
     */
    @ApiModelProperty(value = "\u5361\u53f7")
    private String cardNo;
    /**
     * 排班独立键
     */
    @ApiModelProperty(value = "\u6392\u73edid")
    private String schemaID;
    /**
     * 合同单位
     */
    private String pactCode;
    /**
     * 操作员编号
     */
    private String userID;
    /**
     * 流水号
     */
    private String flowNo;
    /**
     * 挂号级别
     */
    private String regLv;
    /**
     * 挂号缴费方式
     */
    private String payMode;
    /**
     * 付款成功后的联行号
     */
    private String bankCode;
    /**
     * 付款成功后的商户号
     */
    private String bankName;
    /**
     * 付款成功后的付费类型码
     */
    private String payType;
    /**
     * 付款成功后的支付渠道编码
     */
    private String powerPayChannel;
}

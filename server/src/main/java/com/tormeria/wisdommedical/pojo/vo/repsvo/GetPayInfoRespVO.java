/*
 * Response payload for payment information: total amount, payment order number, visit number,
 * patient card number and transaction time, with each field marked required in the Swagger docs.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Lombok generates the accessors; createTime is a primitive long, so it reads 0 when never set.
 */
@Data
public class GetPayInfoRespVO {
    /**
     * 总费用
     */
    @ApiModelProperty(value = "费用总计", required = true)
    private String amount;

    /**
     * 支付订单号
     */
    @ApiModelProperty(value = "支付订单号", required = true)
    private String outPatientId;

    /**
     * 就诊号
     */
    @ApiModelProperty(value = "就诊号", required = true)
    private String admId;

    /**
     * 患者卡号
     */
    @ApiModelProperty(value = "患者卡号", required = true)
    private String cardNo;

    /**
     * 交易日期
     */
    @ApiModelProperty(value = "交易日期,时间戳", required = true, example = "82822222222")
    private long createTime;

}

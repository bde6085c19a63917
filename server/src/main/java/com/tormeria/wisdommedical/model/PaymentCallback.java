/*
 * Maps table payment_callback via MyBatis-Plus, with callbackId as the String primary key marked
 * by @TableId.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.math.BigDecimal;

@TableName("payment_callback")
@Data
public class PaymentCallback {
    private String callbackStr;
    private String remark;
    private Integer status;

    /**
     * amount is a BigDecimal, while status is an Integer code.
     */
    private BigDecimal amount;
    @TableId
    private String callbackId;
    private String orderId;
    private String paymentChannel;
}

/*
 * MyBatis-Plus entity for table wechat_pay_bill, mapping seven columns through Lombok accessors.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("wechat_pay_bill")
@Data
public class WechatPayBill {
    private String currency;
    private String isAllRefund;
    private String payer;
    private String sceneInfo;
    /**
     * total is the only numeric field; isAllRefund is a String, not a Boolean.
     */
    private Integer total;
    private String transactionsAffiliated;
    private String transactionNo;
}

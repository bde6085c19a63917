/*
 * Payment callback data; payTime is a String while updateTime is a Date, so the two cannot be
 * compared directly.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;
import java.util.Date;

@Data
public class InHospDepostPayCallDTO {
    private String bankTradeNo;
    private String dealSeq;
    private String merchantId;
    private String payBillNo;
    /**
     * payStatus is a Byte, so its codes must fit from -128 to 127.
     */
    private Byte payStatus;
    private String payTime;
    private String paymentSeq;
    private String receiptId;
    private String remark;
    private Date updateTime;

    private String inpatientIepositId;
    private String orderSeq;
}

/*
 * Refund input made of an ID number, an out trade number, a pay auth number and a reason.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class PayRefunVo {
    private String idNo;
    private String outtradeno;
    private String payAuthNo;
    private String refundReason;
}

/*
 * Holds refund data: order numbers, amounts and an appointment id.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class RefundOrder {

    /**
     *  订单号
     */
    private   String orderNo;

    /**
     *  退款单号
     */
    private  String RefundOrderNo;

    /**
     *  订单金额
     */
    private  String TotalFee;

    /**
     *  退款金额
     */
    private  String RefundFee;

    /**
     * Unset ints read as 0.
     */
    private  int type;

    private  int number;

    private  String  sysAppointmentId;

}

/*
 * Order check request with cardNo, outPatientId, payBillNo, sysAppointmentId and transType.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class CheckOrderReqVo {
    private String cardNo;
    private String outPatientId;
    private String payBillNo;
    private String sysAppointmentId;
    private String transType;
}

/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for these request
 * fields, which identify the transaction, hospital, account, schedule item, patient, visit type
 * and insurance category; none of them is validated.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class MedicalInsurInfoReqVo {

    /**
     * 交易号
     */
    private String transactionId;

    /**
     * 门户平台医院编码
     */
    private String hospitalId;
    /**
     * 账户编码 user_id
     */
    private String userId;
    /**
     * 排班主键id
     */
    private String scheduleItemCode;
    /**
     * 患者id
     */
    private String patientId;
    /**
     * 门（急）诊号
     */
    private String ioType;

    /**
     * 医保类别
     */
    private String payModeCode;

}

/*
 * Holds one outpatient business order as used by OpBusinessOrderEntityMapper, which finds it by
 * id, outPatientId or receiptId, and whose selectByCardNoAndUserId takes this class itself as the
 * filter argument.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class OpBusinessOrderEntity {
    private String admId;
    private String admIds;
    private String admTime;
    private Byte admType;
    private String cardId;
    private String cardNo;
    private String channelCode;
    private Date createTime;
    private String deptCode;
    private String deptName;
    private String docCode;
    private String docName;
    private String eleStr;
    private String hisYbMedorgord;
    private String hospitalCode;
    private Long id;
    private String idCard;
    private BigDecimal money;
    private String organCode;
    private String organName;
    private String outPatientId;
    private String patientAge;
    private Integer patientGender;
    private String patientId;
    private String patientName;
    private String patientOrganId;
    private Date payTime;
    /**
     * The mapper's updateReceiptIdByOutPatientId changes this value for a given outPatientId.
     */
    private String receiptId;
    private String remark;
    /**
     * status is an Integer here, while most other entities use Byte codes.
     */
    private Integer status;
    private Date updateTime;
    private String userId;
}

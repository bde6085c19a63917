/*
 * Order check result; totalAmount is BigDecimal while deductMoney and rechargeMoney stay strings,
 * and detailList holds OutpatientOrderRecordDetailVO lines.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;
import java.math.BigDecimal;

@Data
public class CheckOrderResVo {
    private Integer appointStatus;
    private String deductMoney;
    private List<OutpatientOrderRecordDetailVO> detailList;
    private Integer orderStatus;
    private String patientIdCard;
    private String patientName;
    private String payBillNo;
    private String receiptId;
    private String rechargeMoney;
    private String refundFlag;
    private String remark;
    private BigDecimal totalAmount;
    /**
     * totalNum is set on its own, not derived from detailList's size.
     */
    private Integer totalNum;
}

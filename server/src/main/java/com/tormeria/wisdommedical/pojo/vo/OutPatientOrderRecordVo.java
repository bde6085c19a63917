/*
 * Holds one order's header data with its OutPatientOrderRecordDetailVo lines. amount is text while
 * each line's price is a BigDecimal, so comparing a summed list against amount needs parsing. age
 * and sex are Integers.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;

@Data
public class OutPatientOrderRecordVo {
    private String outPatientId;
    private String createTime;
    private String payTime;
    private List<OutPatientOrderRecordDetailVo> outPatientOrderRecordDetailVoList;

    private String admDate;
    private Integer age;
    private String amount;
    private String deptName;
    private String docName;
    private String patientName;
    private Integer sex;
}

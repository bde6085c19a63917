/*
 * Visit-level payment detail: patient, card, department, doctor and dates, with a list of
 * PayItemResVo lines. amount and age are strings here, unlike OutPatientOrderRecordVo, where age
 * is an Integer.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;
import java.util.List;

@Data
public class GetPayItemRespVO {
    private String admDate;
    private String admId;
    private String amount;
    private String cardNo;
    private String createTime;
    private String deptName;
    private String docName;
    private String outPatientId;
    private List<PayItemResVo> payItemResVoList;

    private String age;
    private String cardTypeName;
    private String name;
    private String sex;
}

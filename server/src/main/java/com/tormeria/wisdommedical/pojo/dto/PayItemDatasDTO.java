/*
 * Payment item bundle for one patient and visit: identity, department and doctor fields, plus a
 * list of PayItemResVo.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;
import java.util.List;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo;

@Data
public class PayItemDatasDTO {
    private String admDate;
    /**
     * admId holds one id beside the admIds list; neither is derived from the other.
     */
    private String admId;
    private List<String> admIds;
    private String admType;
    private String age;
    private String amount;
    private String cardId;
    private String cardNo;
    private String deptCode;
    private String deptName;
    private String docCode;
    private String docName;
    /**
     * feeIds is one String, unlike the admIds list, so several ids must share that text.
     */
    private String feeIds;
    private String idCard;
    private String name;
    private String outPatientId;
    private String patientId;
    private String patientOrganId;
    private List<PayItemResVo> payItemResVoList;
    private String sex;
    private String userId;
}

/*
 * Detail of one outpatient payment order: header values, PayItemResVo lines, GuidedInfoResVO
 * guidance entries, payTime and receiptId. Both lists are null until set, and amount stays a
 * string.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;
import java.util.List;

@Data
public class OutpatientPaymentOrderDetailRespVO {
    private String admDate;
    private String admId;
    private String age;
    private String amount;
    private String cardNo;
    private String createTime;
    private String deptName;
    private String docName;
    private List<GuidedInfoResVO> guidedInfoList;
    private String outPatientId;
    private List<PayItemResVo> payItemResVoList;
    private String payTime;

    private String name;
    private String receiptId;
    private String sex;
}

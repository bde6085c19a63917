package com.tormeria.wisdommedical.pojo.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 待缴费明细
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestCostDetailVo {
    /**
     * 卡号
     */
    private String cardNo;

    /**
     * 门诊号
     */
    private String clinicNo;

    /**
     * 卡号类型
     */
    private String cardId;

    /**
     * 日期
     */
    private String regDate;

    /**
     * 科室名称
     */
    private String deptName;

    /**
     * 医生姓名
     */
    private String doctorName;
}

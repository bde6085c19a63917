package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.his.pojo.vo.report.GetHistoryOutPatientDataRespVo;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * @Description: 门诊历史缴费记录响应类
 */
@Data
public class GetHistoryOutPatientRespVo {
    /**
     * 科室名称
     */
    private String deptName;
    /**
     * 医生姓名
     */
    private String docName;
    /**
     * 缴费日期
     */
    private String feeDate;
    /**
     * 缴费总金额
     */
    private BigDecimal cost;

    /**
     * 历史 门诊或者住院缴费记录
     */
    private List<GetHistoryOutPatientDataRespVo> getHistoryOutPatientDataRespVoList;
}

package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 排班请求参数
 */
@Data
public class HospitalScheduleReqVo {
    /**
     * 医院ID
     */
    private String hospitalID;

    /**
     * 医院名称
     */
    private String hospitalName;

    /**
     * 科室代码
     */
    private String departmentCode;
}

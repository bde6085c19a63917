package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 医生列表信息
 */
@Data
public class HospitalDoctorReqVo {

    /**
     * 医院ID
     */
    private String hospitalID;

    /**
     *  医院
     */
    private String hospitalName;

    /**
     * 科室代码
     */
    private String departmentCode;

    /**
     * 科室名称
     */
    private String departmentName;
}

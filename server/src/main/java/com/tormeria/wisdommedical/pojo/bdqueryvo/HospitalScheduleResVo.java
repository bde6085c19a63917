package com.tormeria.wisdommedical.pojo.bdqueryvo;

import java.util.List;

import lombok.Data;

/**
 * 科室排班信息
 */
@Data
public class HospitalScheduleResVo {
    /**
     * 院区代码
     */
    private  String areaCode;

    /**
     * 科室代码
     */
    private String departmentCode;

    /**
     * 科室名称
     */
    private String departmentName;

    /**
     * 排班信息
     */
    private List<Schedule> schedule;
}

/*
 * Groups waiting patients by department: a department name with a list of its rooms, each one a
 * WaitingDeskNameManager.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import java.util.List;

@Data
public class WaitingDepartmentManager {

    /**
     * 科室名称
     */
    private String serviceName;

    /**
     * 科室下诊室的病患信息
     */
    private List<WaitingDeskNameManager> deskNameManagerList;
}

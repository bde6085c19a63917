/*
 * Wraps a doctor's name, title, hospital and department together with the list of
 * ManageDocScheduleVo entries returned as the schedule result.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * @description: 返回结果集 医生排班主表pojo
 */
@Data
public class ManageDocScheduleVoRes {
    @ApiModelProperty(value = "医生名称")
    private String docName ;

    @ApiModelProperty(value = "医生职称 医师 主治医师 副主任医生 主任医生")
    private String regTitelName;

    @ApiModelProperty(value = "医院名称")
    private String organName;

    @ApiModelProperty(value = "科室名称")
    private String deptName;

    /**
     * Each entry carries its own doctor and department fields.
     */
    @ApiModelProperty(value = "医生排班列表")
    private List<ManageDocScheduleVo> manageDocScheduleVoList;

}

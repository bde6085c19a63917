/*
 * View object for a doctor's profile: identity and portrait, hospital, department and title,
 * free-text introduction, workplace IDs and a list of work service entries; Lombok's @Data
 * supplies accessors, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class GetDoctorPositionInfoVo {
    @ApiModelProperty("医生id")
    private String doctorId;
    @ApiModelProperty("医生姓名")
    private String doctorName;
    @ApiModelProperty("医生头像地址")
    private String portrait;
    @ApiModelProperty("医院id")
    private String organId;
    @ApiModelProperty("医院名称")
    private String organName;
    private String stdFirstDeptId;
    private String stdSecondDeptId;
    @ApiModelProperty("科室id")
    private String deptId;
    @ApiModelProperty("科室名称")
    private String deptName;
    @ApiModelProperty("医生职称")
    private String docTitle;
    @ApiModelProperty("医生介绍")
    private String profession;
    private String introduction;
    private String workPlaceId;
    private String workOrganId;
    /**
     * WorkServiceInfoList is not imported, so Java resolves it from this same package.
     */
    private List<WorkServiceInfoList> workServiceInfoList;

}

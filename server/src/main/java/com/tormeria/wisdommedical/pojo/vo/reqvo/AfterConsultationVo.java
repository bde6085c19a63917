/*
 * Swagger-described parameters: the target userId, the patient, department and doctor names, and
 * the reminder content. No field has a validation annotation, so blank values pass through.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("诊后消息推送参数")
public class AfterConsultationVo {

    @ApiModelProperty("用户ID")
    private String userId;

    @ApiModelProperty("就诊人")
    private String patientName;

    @ApiModelProperty("就诊科室")
    private String deptName;

    @ApiModelProperty("医生姓名")
    private String docName;

    @ApiModelProperty("诊后提醒内容")
    private String content;
}

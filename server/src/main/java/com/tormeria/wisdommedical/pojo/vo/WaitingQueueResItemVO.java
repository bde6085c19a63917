/*
 * Describes one patient's place in a clinic waiting queue: the patient, the department and doctor,
 * and where the queue stands. Every field is a string, and Lombok generates the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class WaitingQueueResItemVO {

    @ApiModelProperty(value = "就诊卡号")
    private String cardNo;

    @ApiModelProperty(value = "患者id")
    private String patientId;

    @ApiModelProperty(value = "患者姓名")
    private String patientName;

    @ApiModelProperty(value = "就诊流水号")
    private String clinicNo;

    @ApiModelProperty(value = "科室名称")
    private String deptName;

    @ApiModelProperty(value = "科室地址")
    private String deptAddress;

    @ApiModelProperty(value = "医生姓名")
    private String doctorName;

    @ApiModelProperty(value = "医生职称")
    private String doctorTitle;

    @ApiModelProperty(value = "排队序号")
    private String seqNo;

    @ApiModelProperty(value = "呼叫编号")
    private String callSeqNo;

    @ApiModelProperty(value = "当前叫号号码")
    private String currentCallNo;

    @ApiModelProperty(value = "排队人数")
    private String queueNumber;

    /**
     * Status is the text "1" for waiting, "2" for in consultation or "3" for seen, so any
     * comparison must be against these strings, not numbers.
     */
    @ApiModelProperty(value = "状态：1等候中，2就诊中，3已就诊")
    private String status;

    @ApiModelProperty(value = "预约时间")
    private String appointmentTime;
}

/*
 * Carries the request body for creating a flow-investigation record, with Swagger metadata and
 * Bean Validation constraints on it. The NotBlank checks run only where the receiving endpoint
 * validates the object; they reject null, empty or whitespace-only strings with the given
 * messages. The survey list, the result code, id, createTime and userId have no constraints, so
 * null values pass validation.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.wisdommedical.utils.CidUtils;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotBlank;

@Data
public class FlowModulationCreateVo {

    /**
     * Has no constraint, so a create request may leave it null.
     */
    private Long id;

    @ApiModelProperty(value = "用户ID",required = true)
    @NotBlank(message = "用户id不能为空")
    private String fmUserId;

    /**
     * Has both NotBlank and the CidUtils annotation, so a value has to pass both checks; the
     * example value appears only in the API docs.
     */
    @ApiModelProperty(value = "用户身份证号",required = true,example = "654")
    @NotBlank(message = "用户用户身份证号不能为空")
    @CidUtils
    private String fmId;

    @ApiModelProperty(value = "用户姓名",required = true)
    @NotBlank(message = "用户姓名不能为空")
    private String fmName;

    @ApiModelProperty(value = "用户手机号码",required = true)
    @NotBlank(message = "用户手机号不能为空")
    private String fmPhone;

    @ApiModelProperty(value = "用户家庭住址，详细到门牌号",required = true)
    @NotBlank(message = "用户家庭住址不能为空")
    private String fmAddress;

    /**
     * 用户调研内容
     */
    @ApiModelProperty(value = "用户调研内容",required = true)
    private  List<FlowModulationInvestigationDto> fmFmodn;

    @ApiModelProperty(value = "业务模块",required = true)
    @NotBlank(message = "业务模块不能为空")
    private String fmBmodule;

    @ApiModelProperty(value = "预约科室名称",required = true)
    @NotBlank(message = "预约科室不能为空")
    private String fmDeptName;

    @ApiModelProperty(value = "预约项目/医生名称",required = true)
    @NotBlank(message = "预约项目/医生名称不能为空")
    private String fmItemName;

    /**
     * Nullable Byte with no constraint, so an omitted result code is accepted.
     */
    @ApiModelProperty(value = "流调结果 前端wu'tian")
    private Byte fmFres;

    /**
     * Jackson reads and writes this field as text in the given pattern, interpreted in GMT+8
     * rather than the server's default zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @ApiModelProperty("创建时间")
    private Date createTime;

    /**
     * Not documented or validated, and separate from the required fmUserId above.
     */
    private String userId;


}

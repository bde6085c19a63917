/*
 * Carries one doctor's schedule entry: hospital area, doctor and department codes and names,
 * title, source level and its time-slot items. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.wisdommedical.pojo.vo.reqvo.ManageDocScheduleTimeArrangeItemVo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * @description: 医生排班主表pojo
 **/
@Data
public class ManageDocScheduleVo {

    @ApiModelProperty(value = "院区名称")
    private String hospitalAreaName;

    /**
     * required = true only marks the field in the Swagger docs. No validation annotation here
     * enforces it.
     */
    @ApiModelProperty(value = "医生代码", required = true)
    private String docCode;


    @ApiModelProperty(value = "医生名字", required = true)
    private String docName;

    @ApiModelProperty(value = "科室代码", required = true)
    private String locCode;

    @ApiModelProperty(value = "科室名称", required = true)
    private String locName;

    @ApiModelProperty(value = "医生职称名称 医师 主治医师 副主任医生 主任医生")
    private String regTitleName;

    @ApiModelProperty(value = "号源级别名称  副教授、教授、一级专家、二级专家", required = true)
    private String scheduleLevelName;

    /**
     * This is null until set, because nothing initialises the list.
     */
    @ApiModelProperty(value = "号源时段信息")
    private List<ManageDocScheduleTimeArrangeItemVo> timeArrangeItemVoList;
}

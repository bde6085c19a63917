/*
 * Holds one drug line of a prescription that the HIS pushes through the platform, as an element of
 * the prescription's drug list. Quantities, packing counts, dose and prices all arrive as strings,
 * and drugDay is the only numeric field. Only drugCode, drugWholePackingUnitNum and drugNum carry
 * @NotBlank, so any other field may be null or empty.
 */
package com.tormeria.wisdommedical.pojo.vo.push;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import javax.validation.constraints.NotBlank;

@ApiModel("HIS通过平台提供文档传入的药品对象")
@Getter
@Setter
public class PlatformPushMainDrugListRequestVO {


    /**
     * 药品id
     */
    @ApiModelProperty("药品id")
    private String drugDetailId;


    /**
     * 药品code
     */
    @ApiModelProperty("药品code")
    @NotBlank(message = "[drugCode]药品code为空")
    private String drugCode;

    /**
     * 整包装数量
     */
    @ApiModelProperty("整包装单位数量")
    @NotBlank(message = "[drugWholePackingUnitNum]整包装数量为空")
    private String drugWholePackingUnitNum;

    /**
     * 药品名称
     */
    @ApiModelProperty("药品名称")
    private String drugName;

    /**
     * 药品数量
     */
    @ApiModelProperty("药品数量")
    @NotBlank(message = "[drugNum]购买的药品数量不能为空")
    private String drugNum;

    /**
     * 药品整包装数量单位
     */
    @ApiModelProperty("药品整包装数量单位")
    private String drugNumUnit;

    /**
     * 每次用量单位
     */
    @ApiModelProperty("每次用量单位")
    private String doseUnit;

    /**
     * 每次用量
     */
    @ApiModelProperty("每次用量")
    private String doseNoce;

    /**
     * 天数
     */
    @ApiModelProperty("药品用药天数")
    private Integer drugDay;

    /**
     * 服药方式
     */
    @ApiModelProperty("服用方式名称")
    private String drugUse;

    /**
     * 用药频次
     */
    @ApiModelProperty("频次")
    private String drugFrequency;

    /**
     * 药物规格
     */
    @ApiModelProperty("药品规格")
    private String drugSpec;

    /**
     * 总价格
     */
    @ApiModelProperty("总价格")
    private String totalPrice;

    /**
     * 单价
     */
    @ApiModelProperty("单价")
    private String unitPrice;

    /**
     * 剂型
     */
    @ApiModelProperty("剂型")
    private String drugFormDes;

    /**
     * 药品备注
     */
    @ApiModelProperty("用药备注")
    private String drugRemark;
}

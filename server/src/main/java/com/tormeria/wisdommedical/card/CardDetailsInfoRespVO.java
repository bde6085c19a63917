/*
 * Response body describing one visit card, with its holder's identity, credential and demographic
 * data and the institution it belongs to. Lombok @Data generates the getters, setters,
 * equals/hashCode and toString. The Swagger annotations only document each field's label and
 * example for the API docs.
 */
package com.tormeria.wisdommedical.card;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class CardDetailsInfoRespVO {
    @ApiModelProperty(value = "就诊卡ID",example = "1")
    private String cardId;

    @ApiModelProperty(value = "联系电话",example = "13800000000")
    private String tel;

    @ApiModelProperty(value = "民族名称",example = "汉族")
    private String nationName;

    @ApiModelProperty(value = "民族编码",example = "01")
    private String nationCode;

    @ApiModelProperty(value = "就诊卡卡号",example = "110101199001010000")
    private String cardNo;

    @ApiModelProperty(value = "就诊卡类型编码",example = "JKCard")
    private String cardTypeCode;

    @ApiModelProperty(value = "就诊卡类型名称",example = "电子健康卡")
    private String cardTypeName;

    @ApiModelProperty(value = "患者ID",example = "123456")
    private String patientId;

    /**
     * Kept as a numeric code. The readable text for the same status travels separately in
     * cardStatusDesc, so a client needs both to show it.
     */
    @ApiModelProperty(value = "就诊卡状态",example = "1")
    private Short cardStatus;

    @ApiModelProperty(value = "就诊卡状态描述",example = "1")
    private String cardStatusDesc;

    @ApiModelProperty(value = "证件号",example = "110101199001010000")
    private String credNo;

    @ApiModelProperty(value = "证件类型",example = "110101199001010000")
    private String credTypeCode;

    @ApiModelProperty(value = "证件名称",example = "身份证")
    private String credTypeName;

    @ApiModelProperty(value = "患者姓名",example = "张三")
    private String patientName;

    /**
     * Numeric code; the documented example gives 1 for male and 2 for female.
     */
    @ApiModelProperty(value = "性别",example = "男1女2")
    private Short gender;

    @ApiModelProperty(value = "机构PMI",example = "12456")
    private String organPmi;

    @ApiModelProperty(value = "机构编码",example = "HID0101")
    private String organCode;

    @ApiModelProperty(value = "机构名称",example = "某医院")
    private String organName;

    /**
     * Both birth and age are plain strings, so nothing here parses or range-checks them. The
     * example shows the yyyy-MM-dd form.
     */
    @ApiModelProperty(value = "出生日期",example = "1993-01-23")
    private String birth;

    @ApiModelProperty(value = "年龄",example = "12")
    private String age;

}

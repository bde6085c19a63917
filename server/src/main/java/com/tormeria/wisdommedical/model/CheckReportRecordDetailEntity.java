/*
 * Holds one result line of a lab test report. It links a hospital and a report barcode number to
 * one test item and that item's result, unit, reference range and critical-value flag, all kept as
 * strings. Lombok @Data generates the accessors, equals, hashCode and toString, and the Swagger
 * annotations describe the fields in the API docs.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

/**
 * <p>检验报告明细</p>
 */
@ApiModel("检验报告明细")
@Data
public class CheckReportRecordDetailEntity {

    private Long id;

    @ApiModelProperty(value = "医院id")
    private String hospitalId;

    @ApiModelProperty(value = "报告编号（条码号）")
    private String reportNo;

    @ApiModelProperty(value = "检验项CODE")
    private String itmCode;

    @ApiModelProperty(value = "检验项英文缩写")
    private String itmEng;

    @ApiModelProperty(value = "检验项名称")
    private String itmName;

    /**
     * The code letter is stored as given, and nothing in this class checks that itmRes matches it.
     */
    @ApiModelProperty(value = "结果类型,(N-数字, X-文本, S-标准备注, V-微生物)")
    private String itmType;

    @ApiModelProperty(value = "结果")
    private String itmRes;

    @ApiModelProperty(value = "结果单位")
    private String itmUnit;

    @ApiModelProperty(value = "结果参考范围")
    private String itmRanges;

    @ApiModelProperty(value = "危机值提醒 （偏高/偏低/）正常则留空")
    private String itmCrises;

    @ApiModelProperty(value = "创建时间")
    private Date createTime;

    @ApiModelProperty(value = "修改时间")
    private Date updateTime;

    @ApiModelProperty(value = "状态  0 失效  1 正常")
    private Byte status;
}

/*
 * Holds the bill date and application code for a bill download request, with each field described
 * for Swagger.
 */
package com.tormeria.wisdommedical.alipay.request;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class AliPayownLoadRequest {

    /**
     * 账单时间：日账单格式为yyyy-MM-dd，最早可下载2016年1月1日开始的日账单。
     * 不支持下载当日账单，只能下载前一日24点前的账单数据（T+1），当日数据一般于次日9点前生成，特殊情况可能延迟。
     * *月账单格式为yyyy-MM，最早可下载2016年1月开始的月账单。
     * 不支持下载当月账单，只能下载上一月账单数据，当月账单一般在次月3日生成，特殊情况可能延迟
     */
    @ApiModelProperty(value = "账单时间：日账单格式为yyyy-MM-dd，最早可下载2016年1月1日开始的日账单。" +
            "不支持下载当日账单，只能下载前一日24点前的账单数据（T+1），当日数据一般于次日9点前生成，特殊情况可能延迟。" +
            "*月账单格式为yyyy-MM，最早可下载2016年1月开始的月账单。" +
            "不支持下载当月账单，只能下载上一月账单数据，当月账单一般在次月3日生成，特殊情况可能延迟")
    private String billDate;

    /**
     * 应用code
     */
    @ApiModelProperty(value = "应用code")
    private String applyCode;
}

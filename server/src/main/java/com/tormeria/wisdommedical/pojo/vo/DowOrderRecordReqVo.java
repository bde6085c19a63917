/*
 * Request body for downloading order records: two required codes pick the platform and hospital,
 * while optional ranges, status and search text narrow rows and fieldList picks columns.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

import javax.validation.constraints.NotNull;

@Data
public class DowOrderRecordReqVo {

    @NotNull(message = "诊疗平台code不能为空")
    @ApiModelProperty(value = "诊疗平台code",required = true)
    private String appCode;

    @NotNull(message = "具体医院code不能为空")
    @ApiModelProperty(value = "具体医院code",required = true)
    private String hospitalCode;

    /**
     * Dates stay plain strings, with no format check here.
     */
    @ApiModelProperty(value = "开始时间")
    private String startDate;

    @ApiModelProperty(value = "结束时间")
    private String endDate;

    @ApiModelProperty(value = "")
    private String channelCode;

    @ApiModelProperty(value = "预约时间-开始")
    private String appointStartDate;
    @ApiModelProperty(value = "预约时间-结束")
    private String appointEndDate;
    @ApiModelProperty(value = "订单状态")
    private String orderStatus;
    @ApiModelProperty(value = "搜索参数")
    private String searchParam;

    @ApiModelProperty(value = "选择下载的字段")
    private List<String> fieldList;

}

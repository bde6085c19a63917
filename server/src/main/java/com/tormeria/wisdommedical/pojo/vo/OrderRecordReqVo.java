/*
 * Holds the query for a paged list of order records. Platform code, hospital code, page size and
 * page number are required, while the date ranges, status and search text are optional filters.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class OrderRecordReqVo {

    @NotNull(message = "诊疗平台code不能为空")
    @ApiModelProperty(value = "诊疗平台code", required = true)
    private String appCode;

    @NotNull(message = "具体医院code不能为空")
    @ApiModelProperty(value = "具体医院code", required = true)
    private String hospitalCode;

    @ApiModelProperty(value = "分页大小", required = true)
    @NotNull(message = "分页大小不能为空")
    private Integer pageSize;

    @ApiModelProperty(value = "页码", required = true)
    @NotNull(message = "页码不能为空,并且不能大于总页数")
    private Integer pageNum;

    /**
     * Dates are plain strings, and nothing here checks their format or that start comes before
     * end.
     */
    @ApiModelProperty(value = "开始时间")
    private String startDate;

    @ApiModelProperty(value = "结束时间")
    private String endDate;

    @ApiModelProperty(value = "预约时间-开始")
    private String appointStartDate;

    @ApiModelProperty(value = "预约时间-结束")
    private String appointEndDate;

    @ApiModelProperty(value = "订单状态")
    private String orderStatus;

    @ApiModelProperty(value = "搜索参数")
    private String searchParam;

}

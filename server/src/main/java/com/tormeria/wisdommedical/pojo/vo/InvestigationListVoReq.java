/*
 * Carries a paged list query for one hospital. Hospital code, page size and page number are marked
 * @NotNull, but those checks run only when Bean Validation is applied to the object. @NotNull
 * still lets through 0 or negative values, and nothing here enforces the total-page bound that the
 * page-number message mentions. The date range and patient type are optional unchecked strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class InvestigationListVoReq {

    /**
     * 医院code
     */
    @NotNull(message = "具体医院code不能为空")
    @ApiModelProperty(value = "具体医院code",required = true)
    private String hospitalCode;

    /**
     * 分页大小
     */
    @ApiModelProperty(value = "分页大小",required = true)
    @NotNull(message = "分页大小不能为空")
    private Integer pageSize;

    /**
     * 页码
     */
    @ApiModelProperty(value = "页码",required = true)
    @NotNull(message = "页码不能为空,并且不能大于总页数")
    private Integer pageNum;

    /***
     * 开始时间
     */
    @ApiModelProperty("开始时间")
    private String startDate;

    /**
     * 结束时间
     */
    @ApiModelProperty("结束时间")
    private String endDate;

    // 患者分类
    @ApiModelProperty("订单状态")
    private String patientType;

    /**
     * Optional free-text filter; it has no validation, so null or empty values pass through.
     */
    @ApiModelProperty("搜索参数")
    private String searchParam;  // 搜索参数
}

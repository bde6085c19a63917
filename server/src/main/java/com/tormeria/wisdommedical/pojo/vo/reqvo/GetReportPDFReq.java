/*
 * Request body carrying a single report URL, for fetching an inspection or test report PDF.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(description = "获取检查或检验报告pdf")
public class GetReportPDFReq {
    @ApiModelProperty(value = "报告url")
    private String reportUrl;
}

/*
 * Request holder for an invoice number and an admission id, whose Swagger annotations only
 * describe the fields in generated API docs.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class GetPayRecordDetailReqDTO {
    /**
     * 发票号
     */
    @ApiModelProperty("发票号")
    private String invoiceNo;

    /**
     * 就诊id/挂号单据号
     */
    @ApiModelProperty("就诊id/挂号单据号")
    private String admId;

}

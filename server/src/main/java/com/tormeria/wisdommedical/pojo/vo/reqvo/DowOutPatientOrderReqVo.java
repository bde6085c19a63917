/*
 * Holds the filter criteria for an outpatient order query: platform and hospital codes, order and
 * payment time windows, order status, a search term and a list of field names, with
 * Lombok-generated accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import java.util.List;
import lombok.Data;

@Data
public class DowOutPatientOrderReqVo {
    @ApiModelProperty(value = "诊疗平台code",required = true)
    private String appCode;
    @ApiModelProperty(value = "具体医院code",required = true)
    private String hospitalCode;
    /**
     * All four time bounds are plain strings, and nothing in this class checks their format or
     * that a start precedes its end.
     */
    @ApiModelProperty(value = "开始时间")
    private String startDate;
    @ApiModelProperty(value = "结束时间")
    private String endDate;
    @ApiModelProperty(value = "支付开始时间")
    private String payStartDate;
    @ApiModelProperty(value = "支付结束时间")
    private String payEndDate;
    @ApiModelProperty(value = "订单状态")
    private String orderStatus;
    @ApiModelProperty(value = "搜索参数")
    private String searchParam;


    private List<String> fieldList;
}

/*
 * Request body for paged order-list queries, carrying status and exclusion filters, an organ-ID
 * list, a time window, search text and the caller's WeChat open ID as Lombok-accessed fields.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalAppointment;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * @Description: 订单列表入参
 */
@Data
@Api("订单列表入参")
public class MedicalAppointmentInfoReq {

    @ApiModelProperty("机构id")
    private List<String> organIds;

    /**
     * Status codes are Strings, so "1" to "7" are compared as text, not as numbers.
     */
    @ApiModelProperty("订单状态 1:待审核  2:待支付  3:待发货  4:待自提  5:已完成  6:已取消  7:审核未通过")
    private String orderStatus;

    @ApiModelProperty("开始时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private String startingTime;

    /**
     * Holds one status code to leave out, the inverse of the orderStatus filter.
     */
    @ApiModelProperty("传入排除的订单状态 比如传入待支付订单状态 则查询除了待支付以外的订单")
    private String otherOrders;

    @ApiModelProperty("结束时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private String endTime;

    @ApiModelProperty("搜索条件")
    private String search;

    @ApiModelProperty("微信唯一id")
    private String openId;

    /**
     * Boxed Long values stay null when the client omits them.
     */
    @ApiModelProperty("页码")
    private Long pageNumber;

    @ApiModelProperty("页面大小")
    private Long pageSize;
}

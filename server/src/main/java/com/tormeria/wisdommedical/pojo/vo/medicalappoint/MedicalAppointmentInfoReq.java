/*
 * Request body for listing medical appointment orders, held in a Lombok @Data class whose getters
 * and setters are generated. It carries the filters for status, excluded status, time range,
 * free-text search, WeChat user, appointment method and hospital, plus the paging values.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalappoint;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@Api("订单列表入参")
public class MedicalAppointmentInfoReq {

    @ApiModelProperty("订单状态 1:待审核  2:待支付  3:待发货  4:待自提  5:已完成  6:已取消  7:审核未通过")
    private String orderStatus;

    @ApiModelProperty("开始时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private String startingTime;

    @ApiModelProperty("传入排除的订单状态 比如传入待支付订单状态 则查询除了待支付以外的订单")
    private String otherOrders;

    @ApiModelProperty(value = "结束时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private String endTime;

    @ApiModelProperty(value = "搜索条件")
    private String search;


    @ApiModelProperty("微信唯一id")
    private String openId;

    /**
     * This is a boxed Long, so it stays null when the client leaves it out.
     */
    @ApiModelProperty("页码")
    private Long pageNumber;

    @ApiModelProperty("页面大小")
    private Long pageSize;

    @ApiModelProperty("预约方式")
    private String appointmentMethod;

    @ApiModelProperty("帅选医院 传空或null查全部")
    private String hospitalName;
}

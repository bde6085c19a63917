/*
 * Holds the filter fields for querying a user's registrations, with the date range kept as plain
 * strings and two separate status values; Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("我的挂号查询DTO")
@Data
public class RegisterationQueryParamsDTO {
//    开始时间
    @ApiModelProperty("诊断时间-开始条件")
    private String admDateStart;
//    结束时间
    @ApiModelProperty("诊断时间-结束条件")
    private String admDateEnd;
//    用户id
    @ApiModelProperty("用户id")
    private String userId;
//     状态
    @ApiModelProperty("状态")
    private Integer appointStatus;
//     或者状态
    @ApiModelProperty("或者状态")
    private Integer appointStatusOr;

    @ApiModelProperty("医院编号")
    private String hospitalCode;

    @ApiModelProperty("卡id")
    private String cardId;

    /**
     * Boxed Integer, so it is null when the caller leaves it unset.
     */
    @ApiModelProperty("订单类型 1-预约 2-挂号")
    private Integer appointmentType;
}

/*
 * Paged filter for listing hospitals, extending PageDTO with optional criteria that the caller may
 * leave null; Lombok supplies the accessors.
 */
package com.garretro.api.pojo.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * @description 查询医院列表
 */
@ApiModel(value = "查询医院列表")
@Data
public class OrganInfoListDTO extends PageDTO {
    @ApiModelProperty(value = "平台code")
    private String appCode;
    @ApiModelProperty(value = "医院等级")
    private String level;
    @ApiModelProperty(value = "医院id集合")
    private List<String> organIds;
    @ApiModelProperty(value = "医院编号或名称")
    private String organIdOrName;
    /**
     * A list, so one request can match several status values at once.
     */
    @ApiModelProperty(value = "上线和下线")
    private List<Integer> statusArr;
    /**
     * Hidden from the Swagger docs and preset to 1, so a request that never sets it still carries
     * 1.
     */
    @ApiModelProperty(value = "医院type类型",hidden = true)
    private Integer organType = 1;
}

/*
 * Plain filter for finding hospitals by id, code, name, one or several service codes, city or app
 * code. Lombok supplies the accessors.
 */
package com.garretro.api.pojo.dto.organization;

import lombok.Data;

import java.util.List;

/**
 * @description 根据条件信息查询医院列表
 */
@Data
public class OrganizationByParamDTO {

    private String organId;
    private String organCode;
    private String organName;
    private String servCode;
    private List<String> servCodes;
    private String cityCode;
    private String appCode;
    /**
     * Preset to 1 when unset, like organType in OrganInfoListDTO.
     */
    private Integer organType = 1;
}

/*
 * Lombok @Data query input holding a configuration type and an appCode.
 */
package com.garretro.api.pojo.dto;

import lombok.Data;

/**
 * 查询配置入参
 */
@Data
public class UcConfigurationDTO {
    private String type;
    private String appCode;
}

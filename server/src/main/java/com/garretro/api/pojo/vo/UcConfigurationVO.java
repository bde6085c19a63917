/*
 * Lombok @Data result exposing a single clientCode string from a configuration.
 */
package com.garretro.api.pojo.vo;

import lombok.Data;

/**
 * 配置详情
 */
@Data
public class UcConfigurationVO {
    private String clientCode;
}

/*
 * Lombok @Data request body holding a single organCode string field.
 */
package com.garretro.api.pojo.base.dto;

import lombok.Data;

/**
 * 医院编码入参
 */
@Data
public class OrganCodeReq {
    private String organCode;
}

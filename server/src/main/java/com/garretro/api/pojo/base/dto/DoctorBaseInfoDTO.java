/*
 * Lombok @Data bean with five doctor fields; accessors, equals, hashCode and toString are
 * generated.
 */
package com.garretro.api.pojo.base.dto;

import lombok.Data;

/**
 * 医生基础信息
 */
@Data
public class DoctorBaseInfoDTO {
    private Long xId;
    private String portrait;
    private String profession;
    private String introduction;
    private Integer gender;
}

/*
 * Bundles department, doctor, noon-period, date, channel and hospital values; Swagger documents
 * deptCode, noonCode and bookingDate as required.
 */
package com.tormeria.wisdommedical.model.VO;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; Swagger's required flags document the
 * API but validate nothing.
 */
@Data
public class GetDeptDoctorInfoVo {
    /**
     * 科室编码
     */
   @ApiModelProperty(value = "科室编码", required = true)
    private String deptCode;

    /**
     * 医生编码
     */
    @ApiModelProperty(value = "医生编码")
    private String docCode;

    /**
     * 午别编码1上午2下午,3夜班（AAAA代表全部）
     */
    @ApiModelProperty(value = "午别编码1上午2下午,3夜班（AAAA代表全部）", required = true)
    private String noonCode;

    /**
     * 排班日期(2021-08-25)
     */
    @ApiModelProperty(value = "排班日期(2021-08-25)", required = true)
    private String bookingDate;

    /**
     * 渠道名称
     */
    @ApiModelProperty(value = "渠道名称")
    private String channelName;

    /**
     * 医院Id
     */
    @ApiModelProperty(value = "医院Id")
    private String organId;
}

/*
 * Request value object with six string fields for patient ID, ID number, name, phone, LIS number
 * and application number, with Lombok-generated accessors, builder and constructors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestLisResultVo {
    /**
     * 病人ID
     */
    private String personID;

    /**
     * idno
     */
    private String idno;

    /**
     * 姓名
     */
    private String name;

    /**
     * 电话
     */
    private String phone;

    /**
     * LIS 单号
     */
    private String LIS_NO;

    /**
     * APPLY_NO 申请单号
     */
    private String APPLY_NO;
}

/*
 * Request pairing a category with a hospitalCode.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class GetHospitalTitleVo {
    private String category;
    private String hospitalCode;
}

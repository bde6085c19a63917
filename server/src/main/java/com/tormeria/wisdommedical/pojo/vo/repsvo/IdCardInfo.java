/*
 * Province, city and district-area names, each a separate string.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class IdCardInfo {
    private String cityAreaName;
    private String cityName;
    private String provinceName;
}

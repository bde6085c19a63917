/*
 * redPoint is a boxed Boolean, so it can be null as well as true or false.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class ZbGuideRedPointResVo {

    /**
     * 是否显示小红点
     */
    private Boolean redPoint;
}

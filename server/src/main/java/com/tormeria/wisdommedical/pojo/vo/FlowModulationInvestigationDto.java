/*
 * Pairs content text with a boxed Boolean result that may be null.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class FlowModulationInvestigationDto {
    private String content;
    private Boolean result;
}

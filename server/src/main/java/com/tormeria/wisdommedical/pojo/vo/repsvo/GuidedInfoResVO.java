/*
 * A guidance item with its description text.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class GuidedInfoResVO {
    private String guidedDesc;
    private String guidedItem;
}

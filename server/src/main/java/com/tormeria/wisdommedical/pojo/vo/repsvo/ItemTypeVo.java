/*
 * Wraps one payItem string; @Data supplies its accessor and equality.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class ItemTypeVo {
    private String payItem;
}

/*
 * Holds a path and its query string as separate fields.
 */
package com.tormeria.wisdommedical.pojo.vo.wx;

import lombok.Data;

@Data
public class jumpWxa {
    private String path;
    private String query;
}

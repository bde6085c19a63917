/*
 * Page number and size for listing applications, both nullable Integers.
 */
package com.tormeria.wisdommedical.pojo.vo.escortcert;

import lombok.Data;

@Data
public class ApplyOrderPageReqVo {
    private Integer pageNum;
    private Integer pageSize;
}

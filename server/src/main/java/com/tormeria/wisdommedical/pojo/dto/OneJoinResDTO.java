/*
 * Holds a creation time, an integer isEmpower value and a swanId string.
 */
package com.tormeria.wisdommedical.pojo.dto;

import java.util.Date;
import lombok.Data;

@Data
public class OneJoinResDTO {
    private Date createTime;

    private Integer isEmpower;

    private String swanId;

}

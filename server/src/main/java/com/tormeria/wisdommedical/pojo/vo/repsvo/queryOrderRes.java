/*
 * Holds an Integer named i and a payNo string.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class queryOrderRes {
    private Integer i;
    private String payNo;
}

/*
 * Examination form of strings, with temperature kept as text and type as an Integer code.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ExamineVo {
    private String address;
    private String cardId;
    private String examine;
    private String idNo;
    private String name;
    private String phone;
    private String reason;
    private String temperature;
    private Integer type;
    private String userId;
}

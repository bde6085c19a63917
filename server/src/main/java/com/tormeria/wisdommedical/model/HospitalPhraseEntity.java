/*
 * Holds one phrase row: a Long id plus type and content Strings.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

/**
 * 住院预约常用语表
 */
@Data
public class HospitalPhraseEntity {
    private Long id;
    /**
     * 常用语类型
     */
    private String type;
    /**
     * 常用语内容
     */
    private String content;
}

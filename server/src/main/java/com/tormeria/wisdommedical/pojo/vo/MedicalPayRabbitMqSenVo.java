/*
 * Serializable without a declared serialVersionUID, so the JVM derives one from the class shape,
 * and changing fields breaks deserializing instances written earlier.
 */
package com.tormeria.wisdommedical.pojo.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class MedicalPayRabbitMqSenVo implements Serializable {
    private Integer bizType;
    private Long delayTime;
    private String param;
    private Integer times;
    private Integer type;
}

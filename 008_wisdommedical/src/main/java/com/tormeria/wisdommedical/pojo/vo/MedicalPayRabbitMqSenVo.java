package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class MedicalPayRabbitMqSenVo {
    private Integer bizType;
    private Long delayTime;
    private String param;
    private Integer times;
    private Integer type;
}

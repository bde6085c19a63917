package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ReponseRegDoctVo {
    private String doctor;
    private String result;
}

package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class IdCardResVo {
    private Integer code;
    private String data;
}

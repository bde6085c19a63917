package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ReponseRegVo {
    private String err;
    private String result;
    private String seeAddress;
    private String seeNO;
}

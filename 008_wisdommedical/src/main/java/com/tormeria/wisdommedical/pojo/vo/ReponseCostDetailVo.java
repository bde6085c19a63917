package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ReponseCostDetailVo {
    private String costDetailList;
}

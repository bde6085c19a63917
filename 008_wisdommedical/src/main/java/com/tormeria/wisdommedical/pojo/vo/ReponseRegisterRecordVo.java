package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ReponseRegisterRecordVo {
    private String regRecordList;
}

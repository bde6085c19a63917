package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class GetHistoryReqVo {
    private String endTime;
}

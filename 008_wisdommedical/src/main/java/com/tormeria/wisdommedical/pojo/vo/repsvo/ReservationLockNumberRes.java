package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class ReservationLockNumberRes {
    private String err;
    private String mark;
    private String result;
}

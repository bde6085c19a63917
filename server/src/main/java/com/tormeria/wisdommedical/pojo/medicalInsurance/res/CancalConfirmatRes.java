package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import lombok.Data;

/**
* @description： 取消订单
*/
@Data
public class CancalConfirmatRes {
}

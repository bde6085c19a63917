package com.garretro.api.pojo.vo;

import lombok.Data;

/**
 * 银行卡四要素校验
 */
@Data
public class BankCardVO {
}

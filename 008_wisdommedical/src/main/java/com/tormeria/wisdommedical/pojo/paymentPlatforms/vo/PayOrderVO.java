package com.tormeria.wisdommedical.pojo.paymentPlatforms.vo;

import lombok.Data;

@Data
public class PayOrderVO {
}

package com.tormeria.wisdommedical.pojo.icbc;

import lombok.Data;

@Data
public class IcbcPaymentConversion {
}

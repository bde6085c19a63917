package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * TC订单收件人信息
 */
@Data
public class TcReceiveDTO {
}

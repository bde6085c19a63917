package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * 变更后的收件人数据
 */
@Data
public class NewDestAddressReqDTO {
}

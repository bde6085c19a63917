/*
 * Order lookup result; status is an Integer while payAmount stays a string, so amounts need
 * parsing.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class GetBaiduOrderResVo {
    private String mchIdMd5;
    private String payAmount;
    private String payChannel;
    private Integer status;
    private String tpOrderId;
    private String tradeNo;
}

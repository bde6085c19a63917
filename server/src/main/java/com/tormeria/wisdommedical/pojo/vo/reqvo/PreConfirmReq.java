/*
 * Pre-confirmation request carrying an order id, an authorization code, an openId and a
 * longitude,latitude string, and unlike the refund request, no field is marked required.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class PreConfirmReq {
    @ApiModelProperty("门诊缴费/当日挂号订单号")
    private String outPatientId;

    @ApiModelProperty("支付授权码")
    private String payAuthNo;

    @ApiModelProperty("经纬度 格式:经度,纬度如：118.096435,24.485407定位失败情况下传：0,0")
    private String uldLatlnt;

    @ApiModelProperty("openId")
    private String openId;
}

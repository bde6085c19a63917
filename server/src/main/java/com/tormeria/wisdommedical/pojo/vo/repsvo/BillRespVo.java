package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 *  返回给对账平台的账单实体
 * </p>
 *
 */
@ApiModel("返回给对账平台的vo对象")
@Data
public class BillRespVo {

    /**
     * 支付渠道流水号
     */
    @ApiModelProperty("支付渠道流水号")
    private String payBillNo;

    /**
     * HIS结算唯一标识
     */
    @ApiModelProperty("HIS结算唯一标识")
    private String receiptId;

    /**
     * 业务类型
     */
    @ApiModelProperty("业务类型1挂号，2门诊缴费，3住院缴费")
    private String businessType;


}

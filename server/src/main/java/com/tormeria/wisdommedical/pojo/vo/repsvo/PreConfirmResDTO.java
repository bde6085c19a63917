/*
 * Holds the result of an outpatient pre-settlement as one Lombok-generated bean. It carries the
 * order and authorization identifiers, the fee breakdown as BigDecimal amounts, and the response
 * objects from the insurance registration, patient lookup and pre-settlement calls. It can be
 * filled fluently through the builder, or through setters after the no-arg constructor.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import com.tormeria.his.pojo.vo.yb.YbPatientResponseBody;
import com.tormeria.his.pojo.vo.yb.YbRegistResData;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * 门诊预结算返回结果
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PreConfirmResDTO {


    @ApiModelProperty(value = "门诊缴费订单号", required = true)
    private String outPatientId;

    @ApiModelProperty(value = "支付授权码", required = true)
    private String payAuthNo;

    @ApiModelProperty("经纬度 格式:经度,纬度如：118.096435,24.485407定位失败情况下传：0,0")
    private String uldLatlnt;

    @ApiModelProperty("订单状态")
    private String ordStas;

    /**
     * Nothing here checks that the parts add up to this total, and any amount the builder leaves
     * unset stays null.
     */
    @ApiModelProperty("费用总额")
    private BigDecimal feeSumamt;

    @ApiModelProperty(value = "现金支付", example = "0.01")
    private BigDecimal ownPayAmt;

    @ApiModelProperty(value = "个人账户支出", example = "0.01")
    private BigDecimal psnAcctPay;

    @ApiModelProperty("医保基金支付")
    private BigDecimal fundPay;

    /**
     * The stated cap against cash payable is not enforced by this class.
     */
    @ApiModelProperty("住院押金 根据下单传入计算，最大值不超过自费现金需要支付金额")
    private BigDecimal deposit;

    @ApiModelProperty("其他支付金额 如医院负担金额")
    private BigDecimal othFeeAmt;

    @ApiModelProperty("医院负担金额 订单存在医院负担金额时有值")
    private BigDecimal hospPartAmt;

    /**
     * Each response is held as its own object.
     */
    @ApiModelProperty("医保登记2201接口返回数据")
    private YbRegistResData ybRegistResData;

    @ApiModelProperty("患者医保信息1101接口返回数据")
    private YbPatientResponseBody ybPatientBaseInfo;

    @ApiModelProperty("6202预结算返回数据")
    private CreatePayMedicalOrderResponse createPayMedicalOrderResponse;


}

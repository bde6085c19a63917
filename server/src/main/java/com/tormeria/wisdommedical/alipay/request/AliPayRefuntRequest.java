/*
 * Carries the parameters of an Alipay refund request as a Lombok data class, with a Swagger
 * annotation describing each field. It holds an internal organization code, the order identifiers,
 * the refund amount and reason, the operator, store and terminal identifiers, and a nested
 * extension object for medical-insurance refund options. The snake_case field names carry through
 * to the generated accessors, as in getOut_trade_no and setRefund_amount. refund_amount is kept as
 * a String, so a value such as "200.12" stays as text and is not converted to a floating-point
 * number in this class.
 */
package com.tormeria.wisdommedical.alipay.request;

import com.tormeria.wisdommedical.pojo.YB.AliPayRefuntExtendParamsEntrty;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@ApiModel(description = "支付宝退款入参")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AliPayRefuntRequest {

    /**
     * 机构编码
     */
    @ApiModelProperty(value = "机构编码内部")
    private String organCode;

    /**
     * 订单支付时传入的商户订单号,不能和 trade_no同时为空
     * 20150320010101001
     */
    @ApiModelProperty(value = "订单支付时传入的商户订单号,不能和 trade_no"+"同时为空"+"20150320010101001")
    private String out_trade_no;

    /**
     * 支付宝交易号，和商户订单号不能同时为空
     */
    @ApiModelProperty(value = "支付宝交易号，和商户订单号不能同时为空")
    private String trade_no;

    /**
     * 需要退款的金额，该金额不能大于订单金额,单位为元，支持两位小数
     * 200.12
     */
    @ApiModelProperty(value = "需要退款的金额，该金额不能大于订单金额,单位为元，支持两位小数"+"200.12")
    private String refund_amount;

    /**
     * 退款的原因说明
     */
    @ApiModelProperty(value = "退款的原因说明")
    private String refund_reason;

    /**
     * 标识一次退款请求，同一笔交易多次退款需要保证唯一，如需部分退款，则此参数必传。
     */
    @ApiModelProperty(value = "标识一次退款请求，同一笔交易多次退款需要保证唯一，如需部分退款，则此参数必传。")
    private String out_request_no;

    /**
     * 商户的操作员编号
     */
    @ApiModelProperty(value = "商户的操作员编号")
    private String operator_id;

    /**
     * 商户的门店编号
     */
    @ApiModelProperty(value = "商户的门店编号")
    private String store_id;

    /**
     * 商户的终端编号
     */
    @ApiModelProperty(value = "商户的终端编号")
    private String terminal_id;

    /**
     * 商户传入业务信息，具体值要和支付宝约定，格式为json格式。
     * 医保退款场景下，DESIGNATED_REFUND_ASSET为INNER_ASSET表示只退自费部分，
     * DESIGNATED_REFUND_ASSET为OUTSIDE_ASSET表示只退医保部分，
     * 医保部分不支持部分退。退医保资金必须传cancel_bill_no和cancel_serial_no。
     */
    @ApiModelProperty(value = "商户传入业务信息，具体值要和支付宝约定，格式为json格式。"
            + " 医保退款场景下，DESIGNATED_REFUND_ASSET为INNER_ASSET表示只退自费部分，"
            + " DESIGNATED_REFUND_ASSET为OUTSIDE_ASSET表示只退医保部分，"+
            " 医保部分不支持部分退。退医保资金必须传cancel_bill_no和cancel_serial_no。")
    private AliPayRefuntExtendParamsEntrty extend_params;

}

/*
 * Order-creation payload whose snake_case fields keep wire names, with extend_params nesting the
 * extension parameters.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class AliPayCreateOrderRequest {
    private AliPayExtendParamsEntrty extend_params;
    private String notifyUrl;
    private String product_code;
    private String subject;
    private String time_expire;

    private String organCode;
    private String out_trade_no;
    /**
     * total_amount is BigDecimal, so decimal amounts stay exact.
     */
    private BigDecimal total_amount;
}

// Stand-in for ICBC's payment SDK (not served by any registry): only the members this program calls.
package com.icbc.api.response;

import lombok.Data;

/**
 * return_code 为 0 表示成功
 */
@Data
public class CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 {
    private int returnCode;
    private String returnMsg;
    private String pay_status;
    private String order_id;
    private String out_trade_no;
    private String total_amt;
    private String pay_time;
    private String mer_id;
    private String third_trade_no;

    public boolean isSuccess() {
        return returnCode == 0;
    }
}

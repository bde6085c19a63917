// Stand-in for ICBC's payment SDK (not served by any registry): only the members this program calls.
package com.icbc.api.response;

import lombok.Data;

/**
 * return_code 为 0 表示成功
 */
@Data
public class CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 {
    private int returnCode;
    private String returnMsg;
    private String wx_data_package;

    public boolean isSuccess() {
        return returnCode == 0;
    }
}

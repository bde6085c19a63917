// Stand-in for ICBC's payment SDK (not served by any registry): only the members this program calls.
package com.icbc.api.request;

import lombok.Data;

@Data
public class CardbusinessAggregatepayB2cOnlineOrderqryRequestV1 {
    private String serviceUrl;
    private CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz bizContent;

    @Data
    public static class CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz {
        private String mer_id;
        private String out_trade_no;
        private String order_id;
        private String deal_flag;
        private String icbc_appid;
    }
}

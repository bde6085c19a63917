// Stand-in for ICBC's payment SDK (not served by any registry): only the members this program calls.
package com.icbc.api.request;

import lombok.Data;

/**
 * Plain bean here; in the ICBC SDK it extends AbstractIcbcRequest, which names the response class.
 */
@Data
public class CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 {
    private String serviceUrl;
    private CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz bizContent;

    @Data
    public static class CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz {
        private String mer_id;
        private String out_trade_no;
        private String pay_mode;
        private String access_type;
        private String mer_prtcl_no;
        private String orig_date_time;
        private String decive_info;
        private String body;
        private String fee_type;
        private String spbill_create_ip;
        private String total_fee;
        private String mer_url;
        private String pay_limit;
        private String shop_appid;
        private String icbc_appid;
        private String open_id;
        private String attach;
        private String notify_type;
        private String result_type;
    }
}

// Stand-in for ICBC's payment SDK (not served by any registry): only the members this program calls.
package com.icbc.api.request;

import lombok.Data;

@Data
public class CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 {
    private String serviceUrl;
    private CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz bizContent;

    @Data
    public static class CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz {
        private String mer_id;
        private String outtrx_serial_no;
        private String out_trade_no;
        private String ret_total_amt;
        private String trnsc_ccy;
        private String icbc_appid;
        private String mer_prtcl_no;
    }
}

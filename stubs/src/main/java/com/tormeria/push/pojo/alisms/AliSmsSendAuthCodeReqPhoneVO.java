// Stand-in for the push service model library (not served by any registry): only the members this program calls.
package com.tormeria.push.pojo.alisms;

import java.util.Map;
import lombok.Data;

@Data
public class AliSmsSendAuthCodeReqPhoneVO {
    private String phone;
    private String smsAppCode;
    private String signCode;
    private String templateCode;
    private Map<String, String> params;
}

package com.tormeria.wisdommedical.util.wx;

import lombok.Data;

/**
 * 微信支付通知的应答参数
 */
@Data
public class NotifyRequest {

    /** 返回状态码 SUCCESS/FAIL */
    private String return_code;

    /** 业务结果 SUCCESS/FAIL */
    private String result_code;

    /** 随机字符串 */
    private String nonce_str;
}

/*
 * Nested as TencentCreadOrderRequest.request_content: payAuthNo, payOrdId and setlLatlnt strings.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class RequestContent {
    private String payAuthNo;
    private String payOrdId;
    private String setlLatlnt;
}

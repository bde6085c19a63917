/*
 * Nested as TencentRefundRequest.request_content: a payOrdId plus ref_reason.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class RefundRequestContent {
    private String payOrdId;
    private String ref_reason;
}

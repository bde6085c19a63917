/*
 * Audit action on an order: type, operator, order id and remark strings.
 */
package com.tormeria.wisdommedical.pojo.vo.escortcert;

import lombok.Data;

@Data
public class AuditApplyReq {
    private String auditType;
    private String operator;
    private String orderId;
    private String remark;
}

/*
 * A name, a health card id and the QR code content as text.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class ActiveQrCodeResVO {
    private String name;
    private String healthCardId;
    private String qrCodeText;
}

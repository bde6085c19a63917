// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.card;

import lombok.Data;

@Data
public class QueryActiveQrCodeResVO {
    private String name;
    private String healthCardId;
    private String qrCodeText;
}

/*
 * Order-creation result carrying extData and feeSumamt, both kept as strings.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class CreatePayMedicalOrderResponse {
    private String extData;
    private String feeSumamt;
}
